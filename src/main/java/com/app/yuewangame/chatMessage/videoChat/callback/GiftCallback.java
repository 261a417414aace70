/*
 * Declares a listener that receives a selected GiftB instance.
 */
package com.app.yuewangame.chatMessage.videoChat.callback;

import com.app.model.protocol.bean.GiftB;

public interface GiftCallback {
    void onGiftSelected(GiftB gift);
}
