/*
 * Stand-in for the legacy signalling SDK's io.agora.IAgoraAPI: here only its callback interface, ICallBack,
 * whose methods AgoraAPIOnlySignal calls on the main thread. Every one is a default that does nothing, so
 * an implementation names just those it wants.
 */
package io.agora;

/**
 * Groups the signalling callbacks by concern (login and connection, channels, invites, messages,
 * queries and attributes, debugging and errors), each carrying only strings, ints and arrays, with
 * codes such as ecode left as raw numbers.
 */
public interface IAgoraAPI {

    interface ICallBack {
        // login and connection
        default void onReconnecting(int nretry) {
        }

        default void onReconnected(int fd) {
        }

        default void onLoginSuccess(int uid, int fd) {
        }

        default void onLoginFailed(int ecode) {
        }

        /** ecode: 101 logout called, 102 network gone, 103 the account logged in elsewhere. */
        default void onLogout(int ecode) {
        }

        // channels
        default void onChannelJoined(String channelID) {
        }

        default void onChannelJoinFailed(String channelID, int ecode) {
        }

        default void onChannelLeaved(String channelID, int ecode) {
        }

        default void onChannelUserJoined(String account, int uid) {
        }

        default void onChannelUserLeaved(String account, int uid) {
        }

        default void onChannelUserList(String[] accounts, int[] uids) {
        }

        default void onChannelQueryUserNumResult(String channelID, int ecode, int num) {
        }

        default void onChannelQueryUserIsIn(String channelID, String account, int isIn) {
        }

        default void onChannelAttrUpdated(String channelID, String name, String value, String type) {
        }

        // invites
        default void onInviteReceived(String channelID, String account, int uid, String extra) {
        }

        default void onInviteReceivedByPeer(String channelID, String account, int uid) {
        }

        default void onInviteAcceptedByPeer(String channelID, String account, int uid, String extra) {
        }

        default void onInviteRefusedByPeer(String channelID, String account, int uid, String extra) {
        }

        default void onInviteFailed(String channelID, String account, int uid, int ecode, String extra) {
        }

        default void onInviteEndByPeer(String channelID, String account, int uid, String extra) {
        }

        default void onInviteEndByMyself(String channelID, String account, int uid) {
        }

        default void onInviteMsg(String channelID, String account, int uid, String msgType, String msgData, String extra) {
        }

        // messages
        default void onMessageSendError(String messageID, int ecode) {
        }

        default void onMessageSendProgress(String account, String messageID, String type, String info) {
        }

        default void onMessageSendSuccess(String messageID) {
        }

        default void onMessageAppReceived(String msg) {
        }

        default void onMessageInstantReceive(String account, int uid, String msg) {
        }

        default void onMessageChannelReceive(String channelID, String account, int uid, String msg) {
        }

        default void onMsg(String from, String t, String msg) {
        }

        // queries and attributes
        /** status: "1" logged in, "0" not. */
        default void onQueryUserStatusResult(String name, String status) {
        }

        default void onUserAttrResult(String account, String name, String value) {
        }

        default void onUserAttrAllResult(String account, String value) {
        }

        default void onInvokeRet(String callID, String err, String resp) {
        }

        // debugging and errors
        default void onBCCall_result(String reason, String json_ret, String callID) {
        }

        default void onError(String name, int ecode, String desc) {
        }

        default void onLog(String txt) {
        }

        default void onDbg(String a, byte[] b) {
        }
    }
}
