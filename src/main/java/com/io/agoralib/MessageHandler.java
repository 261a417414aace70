/*
 * Turns each signalling-channel message string into an AgroaMsg with Gson and posts it on the
 * default EventBus; empty strings, malformed JSON and messages without an action are dropped
 * silently.
 */
package com.io.agoralib;

import android.text.TextUtils;

import com.app.model.protocol.bean.AgroaMsg;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import org.greenrobot.eventbus.EventBus;

/**
 * 房间信令频道里的消息（AgroaMsg 的 JSON）：解析后在 EventBus 上发出，房间页面按 action 处理；
 * 不是 AgroaMsg 或没有 action 的消息丢掉。
 */
public class MessageHandler {

    private static MessageHandler instance;

    private final Gson gson = new Gson();

    private MessageHandler() {
    }

    public static synchronized MessageHandler getInstance() {
        if (instance == null) {
            instance = new MessageHandler();
        }
        return instance;
    }

    public void handleMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        AgroaMsg agroaMsg;
        try {
            agroaMsg = gson.fromJson(msg, AgroaMsg.class);
        } catch (JsonSyntaxException | IllegalStateException e) {
            return;
        }
        if (agroaMsg == null || TextUtils.isEmpty(agroaMsg.action)) {
            return;
        }
        EventBus.getDefault().post(agroaMsg);
    }
}
