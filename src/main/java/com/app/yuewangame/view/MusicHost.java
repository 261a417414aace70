package com.app.yuewangame.view;

/**
 * 音乐库页面：热门音乐列表（HotMusicFragment）通过它通知所在的页面
 */
public interface MusicHost {
    /** 显示播放条 */
    void onPlayerStopped();
}
