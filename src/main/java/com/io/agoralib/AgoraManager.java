/*
 * Turns signaling callbacks into per-call state and page callbacks. Four maps keyed by call
 * channel track the peer, the connection time, whether the end was already reported, and a pending
 * no-answer timer. startCall resets a channel and finishCall marks it ended, and the end handlers
 * check that mark so only the first end is reported. A timer is posted on the main looper when an
 * invite is delivered, and it is cancelled by each later event for that channel or by
 * clearCallback.
 */
package com.io.agoralib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.form.CallInfoForm;
import com.app.listener.MessageListener;
import com.app.model.RuntimeData;
import com.app.model.protocol.UserDetailP;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 信令事件的分发者：AgoraHelper 把信令 SDK 的邀请、频道消息、在线查询结果交给它，收到的邀请打开来电页面，
 * 其它转给当前通话页面的 AgoraCallback（同一事件的“邀请”和“通话”两种回调都调），频道消息还转给登记的
 * MessageListener。它记着每个通话的对方和接通时间：邀请送达后 60 秒没有回应报 onCallNoAnswer，
 * 同一个通话的结束只报一次（先到的那个事件）：对方结束邀请报 onInviteEndedByPeer / onCallHangUp，
 * 接通后对方离开频道报 onCallEnded(channel)，我结束报 onInviteEndedBySelf 和带时长的 onCallEnded。
 */
public class AgoraManager {

    /**
     * Status values passed to AgoraCallback.onCallStatus: ringing on delivery, connected on
     * acceptance.
     */
    public static final int CALL_STATUS_RINGING = 1;
    public static final int CALL_STATUS_CONNECTED = 2;

    /** 邀请送达后等对方回应的时长 */
    private static final long NO_ANSWER_MS = 60 * 1000L;

    private static AgoraManager instance;

    /**
     * No-answer timers are posted here, so they run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MessageListener> listeners = new ArrayList<>();
    /**
     * Each event reads this once into a local, so every callback of one event goes to the same
     * page even if the callback is replaced meanwhile.
     */
    private AgoraCallback callback;

    /** 通话频道 -> 对方账号 */
    private final Map<String, String> peers = new HashMap<>();
    /** 通话频道 -> 接通时刻（elapsedRealtime） */
    private final Map<String, Long> connectedAt = new HashMap<>();
    /** 已报过结束的通话频道 */
    private final Set<String> ended = new HashSet<>();
    /** 通话频道 -> 等待对方回应的计时 */
    private final Map<String, Runnable> noAnswerTimers = new HashMap<>();

    private AgoraManager() {
    }

    public static synchronized AgoraManager getInstance() {
        if (instance == null) {
            instance = new AgoraManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------- 登记

    /** 当前通话页面的回调；新的替换旧的 */
    public void setCallback(AgoraCallback callback) {
        this.callback = callback;
    }

    /** 页面关掉时去掉回调，并停掉等待回应的计时 */
    public void clearCallback() {
        this.callback = null;
        // Stops every pending no-answer wait, not only the current page's call, so no
        // onCallNoAnswer arrives after the page is gone.
        for (Runnable timer : noAnswerTimers.values()) {
            handler.removeCallbacks(timer);
        }
        noAnswerTimers.clear();
    }

    public void removeCallback() {
        clearCallback();
    }

    /** 登记频道消息的收听者 */
    public void addListener(MessageListener listener) {
        // Duplicates are detected with equals.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** 去掉所有频道消息的收听者 */
    public void clearListener() {
        listeners.clear();
    }

    // ---------------------------------------------------------------- 频道

    /** 频道 channel 里 account 发来的消息 */
    public void onChannelMessage(String channel, String account, String message) {
        AgoraCallback cb = callback;
        if (cb != null) {
            cb.onChannelMessage(channel, account, message);
            cb.onMessage(channel, account, message);
            cb.onMessageReceived(channel, account, message);
        }
        // Iterates a copy, so a listener that adds or clears listeners during dispatch does not
        // break the loop.
        for (MessageListener listener : new ArrayList<>(listeners)) {
            listener.onChannelMessage(channel, account, message);
        }
    }

    /** account 离开了所在的信令频道：是我自己就报 onChannelLeft，是通话的对方就算对方结束通话 */
    public void onUserLeft(String account) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        UserDetailP me = AppController.getInstance().getCurrentUser();
        String channel = signalChannel();
        // My account is my user id as a string, e.g. id 1001 matches "1001"; when getCurrentUser
        // is null, every leaver is treated as a possible peer.
        if (me != null && account.equals(String.valueOf(me.getId()))) {
            AgoraCallback cb = callback;
            if (cb != null) {
                cb.onChannelLeft(channel);
            }
            return;
        }
        // Iterates a copy of peers because finishCall removes entries inside the loop.
        for (Map.Entry<String, String> entry : new HashMap<>(peers).entrySet()) {
            String callChannel = entry.getKey();
            // Only a connected call that has not yet been ended is closed; a peer who leaves while
            // it is still ringing changes nothing.
            if (account.equals(entry.getValue()) && connectedAt.containsKey(callChannel)
                    && !ended.contains(callChannel)) {
                cancelNoAnswer(callChannel);
                finishCall(callChannel);
                AgoraCallback cb = callback;
                if (cb != null) {
                    cb.onCallEnded(callChannel);
                    cb.onCallEnded(callChannel, account, 0, "left");
                }
            }
        }
    }

    // ---------------------------------------------------------------- 邀请

    /** 收到对方的通话邀请：extra 是对方的通话信息，由路由打开来电页面 */
    public void onInviteReceived(String channel, String account, int uid, String extra) {
        startCall(channel, account);
        // Gson returns null for a null or empty extra, and then no page opens; malformed JSON
        // throws out of this method.
        CallInfoForm form = new Gson().fromJson(extra, CallInfoForm.class);
        if (form != null) {
            form.iscoming = true;
            AppController.getFunctionRouter().openCall(form);
        }
    }

    /** 我的邀请已送到对方：开始等对方回应 */
    public void onInviteReceivedByPeer(final String channel, final String account, final int uid) {
        // Resets the channel's ended and connected records, so a reused channel is reported
        // afresh.
        startCall(channel, account);
        AgoraCallback cb = callback;
        if (cb != null) {
            cb.onInviteDelivered(channel, account, uid);
            cb.onCallPending(channel, account, uid);
            cb.onCallStatus(channel, account, CALL_STATUS_RINGING);
        }
        // A repeated delivery on the same channel restarts the 60 s wait instead of leaving two
        // timers running.
        cancelNoAnswer(channel);
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                // Removes itself first, then reports only if the call was neither accepted nor
                // ended within the wait, and only to the page present at that moment.
                noAnswerTimers.remove(channel);
                if (!connectedAt.containsKey(channel) && !ended.contains(channel)) {
                    AgoraCallback current = callback;
                    if (current != null) {
                        current.onCallNoAnswer(channel, account, uid);
                    }
                }
            }
        };
        noAnswerTimers.put(channel, timer);
        handler.postDelayed(timer, NO_ANSWER_MS);
    }

    public void onInviteAcceptedByPeer(String channel, String account, int uid, String extra) {
        cancelNoAnswer(channel);
        // elapsedRealtime keeps counting through sleep and ignores wall-clock changes, so the
        // later duration is the real connected time.
        connectedAt.put(channel, SystemClock.elapsedRealtime());
        AgoraCallback cb = callback;
        if (cb != null) {
            cb.onInviteAccepted(channel, account, uid, extra);
            cb.onCallAccepted(channel, account, uid, extra);
            cb.onCallInvite(channel, account, uid, extra);
            cb.onCallStatus(channel, account, CALL_STATUS_CONNECTED);
        }
    }

    public void onInviteRefusedByPeer(String channel, String account, int uid, String extra) {
        cancelNoAnswer(channel);
        // Marking the channel ended makes later end events for it, from either side, return early.
        finishCall(channel);
        AgoraCallback cb = callback;
        if (cb != null) {
            cb.onInviteRefused(channel, account, uid, extra);
            cb.onCallRejected(channel, account, uid, extra);
        }
    }

    public void onInviteFailed(String channel, String account, int uid, int code, String extra) {
        cancelNoAnswer(channel);
        finishCall(channel);
        AgoraCallback cb = callback;
        if (cb != null) {
            cb.onInviteFailed(channel, account, uid, code, extra);
            cb.onCallFailed(channel, account, code, code, extra);
        }
    }

    /** 对方结束了通话（挂断或取消邀请） */
    public void onInviteEndByPeer(String channel, String account, int uid, String extra) {
        cancelNoAnswer(channel);
        // Whichever of the peer's end, my end, or the connected peer leaving arrives first is
        // reported; the others return here or fail the ended check.
        if (ended.contains(channel)) {
            return;
        }
        finishCall(channel);
        AgoraCallback cb = callback;
        if (cb != null) {
            cb.onInviteEndedByPeer(channel, account, uid, extra);
            cb.onCallHangUp(channel, account, uid, extra);
            cb.onCallEnded(channel, account, uid, extra);
        }
    }

    /** 我结束了通话 */
    public void onInviteEndByMyself(String channel, String account, int uid) {
        cancelNoAnswer(channel);
        if (ended.contains(channel)) {
            return;
        }
        // Computed before finishCall, which deletes the connection time; a call that never
        // connected gives 0.
        int duration = duration(channel);
        finishCall(channel);
        AgoraCallback cb = callback;
        if (cb != null) {
            cb.onInviteEndedBySelf(channel, account, uid);
            cb.onCallEnded(channel, account, uid, duration, "self");
        }
    }

    // ---------------------------------------------------------------- 在线状态

    /** 查询 name 在线状态的结果：status "1" 在线，"0" 不在线 */
    public void onQueryUserStatusResult(String name, String status) {
        AgoraCallback cb = callback;
        if (cb != null) {
            cb.onUserStatus(name, status);
            cb.onUserOnlineStatus(name, status);
            cb.onUserOnlineChanged(name, status);
        }
    }

    // ---------------------------------------------------------------- 内部

    /** 一个新通话开始：记下对方，清掉这个频道以前的结束记录 */
    private void startCall(String channel, String account) {
        // A null channel leaves all the maps unchanged.
        if (channel == null) {
            return;
        }
        peers.put(channel, account);
        ended.remove(channel);
        connectedAt.remove(channel);
    }

    private void finishCall(String channel) {
        if (channel == null) {
            return;
        }
        // The ended mark stays until startCall is called for the same channel.
        ended.add(channel);
        peers.remove(channel);
        connectedAt.remove(channel);
    }

    /** 当前的信令频道；还没有 AgoraHelper 时为 null */
    private static String signalChannel() {
        Context context = RuntimeData.getInstance().getContext();
        return context == null ? null : AgoraHelper.getInstance(context).getSignalChannel();
    }

    private int duration(String channel) {
        Long start = connectedAt.get(channel);
        // Counts whole seconds, rounded down: connected at 10000 ms and ended at 75500 ms gives
        // 65500/1000 = 65.
        return start == null ? 0 : (int) ((SystemClock.elapsedRealtime() - start) / 1000);
    }

    private void cancelNoAnswer(String channel) {
        Runnable timer = noAnswerTimers.remove(channel);
        if (timer != null) {
            handler.removeCallbacks(timer);
        }
    }
}
