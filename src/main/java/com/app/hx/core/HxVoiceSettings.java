package com.app.hx.core;

/**
 * 语音消息的播放方式：听筒模式（聊天页打开时）或扬声器外放。HxChatManager 播放时按它选择
 * 音频流和声音的去向。
 */
public class HxVoiceSettings {

    private volatile boolean earpieceMode;

    /** true：语音消息从听筒播放；false：从扬声器外放 */
    public void setEarpieceMode(boolean earpieceMode) {
        this.earpieceMode = earpieceMode;
    }

    public boolean isEarpieceMode() {
        return earpieceMode;
    }
}
