package com.app.yuewangame.iview;

/**
 * 礼物商城页面（GiftStoreActivity），由 GiftPresenter 驱动
 */
public interface IGiftStoreView extends GiftView {
}
