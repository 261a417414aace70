/*
 * Declares the events a call page can receive from AgoraManager, all with empty default bodies.
 * Several events come in groups that fire together for one signaling event, so a page that
 * implements several members of a group handles that event once per member.
 */
package com.io.agoralib;

/**
 * 通话页面接收的信令事件。AgoraManager 把信令 SDK 的每个事件同时转成“邀请”和“通话”两套说法
 * （例如对方接受了邀请：onInviteAccepted 和 onCallAccepted），页面只实现自己用到的那些，
 * 其余默认不处理。事件在主线程上到达。
 */
public interface AgoraCallback {

    // ---------------------------------------------------------------- 对方的在线状态（查询的结果）

    /** status "1" 在线，"0" 不在线 */
    default void onUserStatus(String userId, String status) {
    }

    /**
     * Fired together with onUserStatus and onUserOnlineChanged, with the same arguments, for each
     * status query result.
     */
    default void onUserOnlineStatus(String uid, String status) {
    }

    default void onUserOnlineChanged(String uid, String status) {
    }

    // ---------------------------------------------------------------- 我发出的邀请

    /** 邀请已送到对方 */
    default void onInviteDelivered(String channelName, String account, int uid) {
    }

    /**
     * Fired together with onInviteDelivered and a ringing onCallStatus when my invite reaches the
     * peer.
     */
    default void onCallPending(String channel, String account, int uid) {
    }

    /** 通话状态：CALL_STATUS_RINGING 对方响铃中，CALL_STATUS_CONNECTED 已接通 */
    default void onCallStatus(String channel, String uid, int status) {
    }

    /**
     * Fired with onCallAccepted, onCallInvite and a connected onCallStatus; extra is what the peer
     * attached when accepting.
     */
    default void onInviteAccepted(String channelName, String account, int uid, String extra) {
    }

    /** 对方接受，msg 是对方接受时带的内容 */
    default void onCallAccepted(String channel, String uid, int reason, String msg) {
    }

    default void onInviteRefused(String channelName, String account, int uid, String extra) {
    }

    /**
     * AgoraManager passes the peer's uid as reason and the refusal extra as err.
     */
    default void onCallRejected(String channel, String uid, int reason, String err) {
    }

    default void onInviteFailed(String channelName, String account, int uid, int code, String extra) {
    }

    /**
     * AgoraManager passes the same failure code as both errorCode and vendorCode.
     */
    default void onCallFailed(String channel, String uid, int errorCode, int vendorCode, String err) {
    }

    /** 邀请送到后对方一直没有回应 */
    default void onCallNoAnswer(String channel, String account, int uid) {
    }

    default void onPeerBusy(String channel, String uid, int status) {
    }

    /** 对方接受了我的视频邀请，formJson 是对方接受时带的通话信息（VideoChatReadyActivity 据此接通） */
    default void onCallInvite(String channel, String account, int uid, String formJson) {
    }

    // ---------------------------------------------------------------- 通话结束

    default void onInviteEndedByPeer(String channelName, String account, int uid, String extra) {
    }

    /**
     * Fired after onInviteEndedByPeer and before the four-argument onCallEnded, and only for the
     * first end event of a call.
     */
    default void onCallHangUp(String channel, String account, int uid, String extra) {
    }

    /** 接通后对方离开了通话频道 */
    default void onCallEnded(String channelName) {
    }

    /** 对方结束了通话（结束邀请或离开频道） */
    default void onCallEnded(String channel, String uid, int reason, String msg) {
    }

    /**
     * Fired just before the onCallEnded overload that carries the duration.
     */
    default void onInviteEndedBySelf(String channelName, String account, int uid) {
    }

    /** 我结束了通话；duration 是从接通算起的秒数（没接通为 0） */
    default void onCallEnded(String channel, String account, int uid, int duration, String reason) {
    }

    /** 我离开了频道 */
    default void onChannelLeft(String channel) {
    }

    default void onLoginSuccess(String account) {
    }

    // ---------------------------------------------------------------- 频道消息

    default void onChannelMessage(String channel, String account, String message) {
    }

    /**
     * Fired together with onChannelMessage and onMessageReceived, with the same arguments.
     */
    default void onMessage(String channelName, String account, String message) {
    }

    default void onMessageReceived(String channel, String uid, String msg) {
    }
}
