package com.app.yuewangame.iview;

import com.app.model.protocol.bean.Music;

/**
 * 音乐库页面：“我的音乐”列表（HotMusicFragment2）通过它通知所在的页面
 */
public interface MusicHost extends com.app.yuewangame.view.MusicHost {
    /** 这首音乐从我的音乐里删掉了，热门列表里它要重新可下载 */
    void onMusicSelected(Music music);

    /** 音乐状态变了，两个列表都重画 */
    void onPlaybackStopped();
}
