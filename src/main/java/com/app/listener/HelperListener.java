package com.app.listener;

import java.util.List;

/**
 * 语音频道助手（AgoraHelper）的监听者：频道里正在说话的人变了
 */
public interface HelperListener {
    /** 正在说话的人（频道里的用户 id） */
    void onAudioVolumeIndication(List<Integer> speakers);
}
