package com.app.listener;

/**
 * 送礼结果的回调（com.app.callback.GiftSendCallback 的别名，给送礼弹框用的页面可以写这个包名）
 */
public interface GiftSendCallback extends com.app.callback.GiftSendCallback {
}
