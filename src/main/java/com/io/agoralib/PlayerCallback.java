/*
 * Callbacks that ChannelManager delivers on the UI thread to the current activity.
 */
package com.io.agoralib;

import com.app.model.protocol.bean.Music;

/**
 * 房间背景音乐播放器（ChannelManager）的状态变化；当前页面实现了它就会收到通知。
 */
public interface PlayerCallback {

    /** 开始加载一首音乐 */
    void onLoadStart();

    /** 播放器放掉了（停止播放、清空） */
    void onPlayerReleased();

    /** 换了一首在放的音乐 */
    void onMusicChanged(Music music);

    /**
     * Sent when a playing track is paused.
     */
    void onPlayPause();

    /**
     * Sent when a paused track resumes.
     */
    void onPlayResume();

    /** 播放列表里已下载到本地的音乐数量 */
    void onLocalMusicCount(int localMusicCount);

    /** 播放、暂停、停止等状态变了 */
    void onPlayStateChanged();
}
