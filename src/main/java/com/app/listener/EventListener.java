package com.app.listener;

import com.app.model.protocol.bean.Music;

/**
 * 音乐下载事件的监听者，由 EventBus2 通知
 */
public interface EventListener {
    /** 下载状态或进度变了，列表需要刷新 */
    default void onUpdate() {
    }

    /** 一首音乐下载完成 */
    default void onDownloadFinish(Music music) {
    }
}
