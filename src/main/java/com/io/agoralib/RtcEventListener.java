package com.io.agoralib;

/**
 * 视频通话页面接收的音视频引擎事件：远端视频第一帧、远端用户离开、网络质量、远端用户上线计费。
 * AgoraHelper 转来前两种，页面不需要时可以不处理。
 */
public interface RtcEventListener {

    /** 远端用户 uid 的第一帧视频已解码，width x height，距加入 elapsed 毫秒 */
    default void onFirstRemoteVideoDecoded(int uid, int width, int height, int elapsed) {
    }

    /** 远端用户 uid 离开了频道，reason 是引擎给的原因 */
    default void onUserOffline(int uid, int reason) {
    }

    /** 本端上行、下行的网络质量 */
    void onNetworkQuality(int txQuality, int rxQuality);

    /** 远端用户上线：距加入 elapsed 秒，uid，可聊时长 duration，每分钟费用 fee */
    void onRemoteUserOnline(int elapsed, int uid, int duration, int fee);
}
