package com.app.yuewangame.view;

/**
 * 首页的房间列表和搜索（HomeItemFragment），由 SearchRoomPresenter 驱动
 */
public interface SearchView extends com.app.yuewangame.iview.SearchView {
}
