/*
 * Parses peer-to-peer signalling messages as JSON and, for the im_account action with non-empty id
 * and im_password, passes both values to every registered ImAccountListener. Each listener is
 * registered once, and release removes all of them together. Any other action, any JSON that is
 * not an object and any parse failure is ignored.
 */
package com.io.agoralib;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 信令点对点消息（instant message）的接收者：服务器用它下发 IM 账号，消息是 JSON
 * {"action":"im_account","id":用户 id,"im_password":IM 密码}；收到时通知登记的 ImAccountListener
 * 去登录 IM。其它点对点消息不在这里处理。
 */
public class MessageManager {

    public static final String ACTION_IM_ACCOUNT = "im_account";

    private static MessageManager instance;

    private final List<ImAccountListener> listeners = new ArrayList<>();

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    public synchronized void addListener(ImAccountListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** 退出首页时去掉所有收听者 */
    public synchronized void release() {
        listeners.clear();
    }

    /** account 发来的点对点消息 */
    public void onInstantMessage(String account, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        JsonObject json;
        try {
            JsonElement element = JsonParser.parseString(msg);
            if (!element.isJsonObject()) {
                return;
            }
            json = element.getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        if (!ACTION_IM_ACCOUNT.equals(string(json, "action"))) {
            return;
        }
        String id = string(json, "id");
        String password = string(json, "im_password");
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(password)) {
            return;
        }
        List<ImAccountListener> copy;
        synchronized (this) {
            // Takes a snapshot under the lock so the callbacks run without holding it and may add
            // listeners or call release while they run.
            copy = new ArrayList<>(listeners);
        }
        for (ImAccountListener listener : copy) {
            listener.onImAccount(id, password);
        }
    }

    private static String string(JsonObject json, String name) {
        // A missing or JSON null field becomes an empty string; a numeric id such as 1001 becomes
        // the text "1001".
        return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : "";
    }
}
