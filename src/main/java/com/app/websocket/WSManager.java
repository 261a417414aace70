/*
 * Keeps one process-wide WebSocket. init marks the manager active and fetches the endpoint over
 * HTTP. A usable url is connected with the runtime headers; a null result or network error
 * schedules a retry; any other answer makes the manager inactive until init runs again. Public
 * calls and every OkHttp callback pass through runOnMain, so webSocket, active, open, pending and
 * retryDelay change only on the main thread. Callbacks from a socket that is no longer the current
 * one are ignored.
 */
package com.app.websocket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.model.APIDefineConst;
import com.app.model.RuntimeData;
import com.app.model.WebSocketMsgForm;
import com.app.model.net.HTTPCaller;
import com.app.model.net.Header;
import com.app.model.protocol.BaseProtocol;
import com.app.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * 应用的长连接（WebSocket），进程里只有一份。init 向接口服务器要长连接的地址
 * （APIDefineConst.API_SOFTS_SOCKET_SERVER，结果的 url 字段），用 OkHttp 的 WebSocket 连上（请求头带 sid），
 * 断了就隔一会儿重连，disConnect 断开且不再重连。
 * 服务器推来的每条消息是一个 WebSocketMsgForm 的 JSON，收到后在主线程交给收听者：
 * - 在 EventBus 上发出这个 WebSocketMsgForm（首页、群聊等页面订阅它）；
 * - 作为本地广播发出，WebSocketMsgForm 放在 "parcel" 里，广播的 action 按消息的 action 定：
 *   match_notice、unread_message_notice 等用消息的 action 本身，game_user_match（游戏邀请的后续：
 *   同意、拒绝、取消、离开）用 "action.game.websorcket.msg"，hang_up / hand_up（对方挂断）用 "websocket hand up"。
 * reportAgoraAction 把语音信令的状态报给服务器（{"action":…,"user_id":…,"status":…}），还没连上时先排队，连上后发出
 */
public class WSManager {
    private static final String TAG = "WSManager";
    /** 游戏邀请后续通知的本地广播 */
    public static final String BROADCAST_GAME_MSG = "action.game.websorcket.msg";
    /** 对方挂断的本地广播 */
    public static final String BROADCAST_HAND_UP = "websocket hand up";
    /** 本地广播里放消息的 extra */
    public static final String EXTRA_PARCEL = "parcel";

    /**
     * scheduleRetry waits retryDelay and then doubles it: 5 s, 10 s, 20 s, and so on, capped at
     * 300 s. init and a successful open set it back to RETRY_MIN_MS.
     */
    private static final long RETRY_MIN_MS = 5000;
    private static final long RETRY_MAX_MS = 5 * 60 * 1000;

    private static WSManager instance = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * A read timeout of 0 means none, so a quiet connection is not dropped; the 30 s ping checks
     * the link instead.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(0, TimeUnit.MILLISECONDS)
            .pingInterval(30, TimeUnit.SECONDS)
            .build();
    /** 连上之前要发的消息 */
    private final List<String> pending = new ArrayList<>();

    /**
     * The current socket, set from connect until the socket is lost or disconnected. Every
     * listener callback compares against it.
     */
    private WebSocket webSocket;
    /** 正在要地址或正在连接、已连上 */
    private boolean active = false;
    /**
     * Set only in onOpen, and reportAgoraAction sends directly only while it is true.
     */
    private boolean open = false;
    private long retryDelay = RETRY_MIN_MS;

    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            // Stops a retry that fires after disConnect, or once a socket exists.
            if (active && webSocket == null) {
                requestEndPoint();
            }
        }
    };

    /** 长连接地址的接口结果 */
    public static class EndPointP extends BaseProtocol {
        private String url;

        public String getUrl() {
            return url;
        }
    }

    private WSManager() {
    }

    public static synchronized WSManager instance() {
        if (instance == null) {
            instance = new WSManager();
        }
        return instance;
    }

    /** 建立长连接；已经在连或连着时什么也不做 */
    public void init() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // A second init during a request, connection or waiting retry does nothing, so
                // only one endpoint chain runs at a time.
                if (active) {
                    return;
                }
                active = true;
                retryDelay = RETRY_MIN_MS;
                requestEndPoint();
            }
        });
    }

    /** 断开长连接，不再重连；排队的消息丢掉 */
    public void disConnect() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                active = false;
                open = false;
                // Drops a waiting retry so it cannot reconnect after the disconnect.
                handler.removeCallbacks(retry);
                pending.clear();
                if (webSocket != null) {
                    WebSocket old = webSocket;
                    // Cleared before close, so the old socket's onClosed fails the identity check
                    // in lost and schedules no retry.
                    webSocket = null;
                    old.close(1000, "disconnect");
                }
            }
        });
    }

    /**
     * 报告用户在语音信令里的状态
     *
     * @param action 如 room_signal_status_report（信令登录）、room_channel_status_report（信令频道）
     * @param status 1 进入 / 登录，2 离开 / 登出
     */
    public void reportAgoraAction(int userId, String action, int status) {
        JsonObject json = new JsonObject();
        json.addProperty("action", action);
        json.addProperty("user_id", userId);
        json.addProperty("status", status);
        // The JSON is built on the calling thread; only the choice between sending and queueing
        // runs on the main thread.
        final String text = json.toString();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // If OkHttp will not take the message, for example once the socket is closing, it
                // is queued for the next open.
                if (open && webSocket != null && webSocket.send(text)) {
                    return;
                }
                pending.add(text);
            }
        });
    }

    // ------------------------------------------------------------------ 连接

    private void requestEndPoint() {
        String url = RuntimeData.getInstance().getURL(APIDefineConst.API_SOFTS_SOCKET_SERVER);
        HTTPCaller.Instance().get(EndPointP.class, url, new DataCallback<EndPointP>() {
            @Override
            public void dataCallback(EndPointP result) {
                // The answer may arrive after disConnect or after a socket already exists; either
                // way it is dropped.
                if (!active || webSocket != null) {
                    return;
                }
                if (result != null && result.isErrorNone() && !TextUtils.isEmpty(result.getUrl())) {
                    connect(result.getUrl());
                } else if (result != null && result.getError() != HTTPCaller.ERROR_NETWORK) {
                    // 服务器回答了但没有给长连接地址：这次不连
                    LogUtil.e(TAG, "no websocket end point: " + result.getError_reason());
                    // No retry is scheduled here; only a later init starts over.
                    active = false;
                } else {
                    // Reached for a null result or a network error.
                    scheduleRetry();
                }
            }
        });
    }

    private void connect(String url) {
        Request.Builder builder;
        try {
            // OkHttp's url() throws IllegalArgumentException for a url it cannot use. That case is
            // treated like a missing endpoint and is not retried.
            builder = new Request.Builder().url(url);
        } catch (IllegalArgumentException e) {
            LogUtil.e(TAG, "bad websocket url: " + url);
            active = false;
            return;
        }
        Header[] headers = RuntimeData.getInstance().getHeaders();
        if (headers != null) {
            for (Header header : headers) {
                if (header.value != null) {
                    builder.header(header.name, header.value);
                }
            }
        }
        // Assigned at once, before onOpen, so this socket's callbacks pass the identity check and
        // a late endpoint answer is ignored.
        webSocket = client.newWebSocket(builder.build(), new SocketListener());
    }

    private void scheduleRetry() {
        // Removing first keeps at most one retry waiting.
        handler.removeCallbacks(retry);
        if (!active) {
            return;
        }
        handler.postDelayed(retry, retryDelay);
        retryDelay = Math.min(retryDelay * 2, RETRY_MAX_MS);
    }

    /** OkHttp 的回调在它自己的线程上，这里都转到主线程 */
    private class SocketListener extends WebSocketListener {

        @Override
        public void onOpen(final WebSocket socket, Response response) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (socket != webSocket) {
                        return;
                    }
                    open = true;
                    retryDelay = RETRY_MIN_MS;
                    // Copied and cleared before sending, so failed sends are re-queued without
                    // being looped over again.
                    List<String> queued = new ArrayList<>(pending);
                    pending.clear();
                    for (String text : queued) {
                        if (!socket.send(text)) {
                            pending.add(text);
                        }
                    }
                }
            });
        }

        @Override
        public void onMessage(final WebSocket socket, final String text) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (socket == webSocket) {
                        dispatch(text);
                    }
                }
            });
        }

        @Override
        public void onClosing(WebSocket socket, int code, String reason) {
            // Answers the peer's close; the onClosed that follows goes through lost and reconnects
            // while active.
            socket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket socket, int code, String reason) {
            // Any close, even a normal one, counts as a lost connection.
            lost(socket);
        }

        @Override
        public void onFailure(WebSocket socket, Throwable t, Response response) {
            LogUtil.e(TAG, "websocket failure: " + t);
            lost(socket);
        }

        private void lost(final WebSocket socket) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (socket != webSocket) {
                        return;
                    }
                    webSocket = null;
                    open = false;
                    // scheduleRetry does nothing if disConnect has already run.
                    scheduleRetry();
                }
            });
        }
    }

    // ------------------------------------------------------------------ 收到的消息

    /** 一条服务器消息交给收听者：EventBus 和本地广播 */
    private void dispatch(String text) {
        WebSocketMsgForm msg;
        try {
            msg = gson.fromJson(text, WebSocketMsgForm.class);
        } catch (JsonSyntaxException | IllegalStateException e) {
            LogUtil.e(TAG, "bad websocket message: " + text);
            return;
        }
        // Gson returns null for empty text. A message without an action has nowhere to be routed,
        // so both are dropped before either channel sees them.
        if (msg == null || TextUtils.isEmpty(msg.getAction())) {
            return;
        }
        // EventBus gets every message whatever its action. The local broadcast also needs a
        // context; without one, only EventBus is used.
        EventBus.getDefault().post(msg);
        Context context = RuntimeData.getInstance().getContext();
        if (context != null) {
            Intent intent = new Intent(broadcastAction(msg.getAction()));
            intent.putExtra(EXTRA_PARCEL, msg);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /** 消息的 action 对应的本地广播 */
    private static String broadcastAction(String action) {
        // Example: hand_up goes out as "websocket hand up", while match_notice keeps its own name
        // as the action.
        if (WebSocketMsgForm.ACTION_GAME_USER_MATCH.equals(action)) {
            return BROADCAST_GAME_MSG;
        }
        if ("hang_up".equals(action) || "hand_up".equals(action)) {
            return BROADCAST_HAND_UP;
        }
        return action;
    }

    private void runOnMain(Runnable runnable) {
        // Runs inline on the main thread, so a main-thread caller sees the effect before the call
        // returns. From other threads the work is posted in order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
