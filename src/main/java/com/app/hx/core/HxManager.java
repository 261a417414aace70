package com.app.hx.core;

import android.content.Context;

import com.app.hx.chat.HxChatManager;
import com.app.model.RuntimeData;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * 环信 IM 的入口：用用户 id 和 im_password 登录、登出、退出账号时释放；登录期间收到的新消息交给
 * 通知器（HxNotifier）在通知栏提醒，语音消息的播放方式由 HxVoiceSettings 保存。
 * com.app.hx.manager 和 com.app.hx.helper 里的 HxManager 是它的别名子类，三处调用的是同一个单例。
 */
public class HxManager {

    private static HxManager instance;

    private final HxNotifier notifier = new HxNotifier();
    private final HxVoiceSettings voiceSettings = new HxVoiceSettings();
    /** 登录后挂在聊天管理器上，把新消息交给通知器 */
    private final EMMessageListener messageListener = new EMMessageListener() {
        @Override
        public void onMessageReceived(List<EMMessage> messages) {
            notifier.onNewMessages(messages);
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRead(List<EMMessage> messages) {
        }

        @Override
        public void onMessageDelivered(List<EMMessage> messages) {
        }

        @Override
        public void onMessageRecalled(List<EMMessage> messages) {
        }

        @Override
        public void onMessageChanged(EMMessage message, Object change) {
        }
    };
    private boolean listening;

    protected HxManager() {
    }

    public static synchronized HxManager getInstance() {
        if (instance == null) {
            instance = new HxManager();
        }
        // 上次登录的会话被自动恢复（没有经过 login）时，也要为新消息发通知
        if (EMClient.getInstance().isLoggedInBefore()) {
            instance.startListening();
        }
        return instance;
    }

    public HxNotifier getNotifier() {
        return notifier;
    }

    public HxVoiceSettings getVoiceSettings() {
        return voiceSettings;
    }

    /**
     * 登录 IM：id 是用户 id，password 是服务器给的 im_password。成功后开始为新消息发通知；
     * 结果在主线程交给 callback（可为 null）。
     */
    public void login(String id, String password, final EMCallBack callback) {
        EMClient.getInstance().login(id, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                startListening();
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String error) {
                if (callback != null) {
                    callback.onError(code, error);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }

    /**
     * 登出 IM：不再发新消息通知，清掉已发的通知；unbindToken 为 true 时登出失败也报给 callback。
     */
    public void logout(boolean unbindToken, EMCallBack callback) {
        stopListening();
        notifier.reset();
        EMClient.getInstance().logout(unbindToken, callback);
    }

    /**
     * 退出账号时的清理：停止语音播放、恢复扬声器外放、清掉通知并登出 IM。
     */
    public void release() {
        Context context = RuntimeData.getInstance().getContext();
        if (context != null) {
            HxChatManager.getInstance(context).stopPlaying();
        }
        voiceSettings.setEarpieceMode(false);
        if (EMClient.getInstance().isLoggedInBefore()) {
            logout(true, null);
        } else {
            stopListening();
            notifier.reset();
        }
    }

    private synchronized void startListening() {
        if (!listening) {
            EMClient.getInstance().chatManager().addMessageListener(messageListener);
            listening = true;
        }
    }

    private synchronized void stopListening() {
        if (listening) {
            EMClient.getInstance().chatManager().removeMessageListener(messageListener);
            listening = false;
        }
    }
}
