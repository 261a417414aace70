/*
 * Declares a listener that is handed an int id once available.
 */
package com.app.yuewangame.chatMessage.videoChat.callback;

public interface IdCallback {
    void onIdReady(int id);
}
