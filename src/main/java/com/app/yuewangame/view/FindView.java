package com.app.yuewangame.view;

/**
 * 发现页（FindFragment），由 MenuPresenter 驱动
 */
public interface FindView extends com.app.yuewangame.iview.FindView {
}
