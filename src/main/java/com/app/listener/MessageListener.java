/*
 * Single-method callback interface for incoming channel messages.
 */
package com.app.listener;

/**
 * 频道消息的监听者：语音频道里有人发来一条消息
 */
public interface MessageListener {
    /**
     * Receives the channel id, the sender's account and the message text.
     */
    void onChannelMessage(String channelId, String account, String message);
}
