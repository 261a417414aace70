package com.app.hx.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.app.model.RuntimeData;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.List;

/**
 * 新 IM 消息的通知栏提醒：登录期间收到的消息累计条数，通知栏显示“N条新消息”和最后一条的
 * 发送人与内容，点开回到应用；reset 在用户回到首页或聊天页时清掉通知和计数。
 */
public class HxNotifier {

    private static final String CHANNEL_ID = "hx_messages";
    private static final int NOTIFY_ID = 0x4858;

    private int unreadCount;

    /** 一批新消息：累计条数并更新通知 */
    public synchronized void onNewMessages(List<EMMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return;
        }
        Context context = RuntimeData.getInstance().getContext();
        if (context == null) {
            return;
        }
        unreadCount += messages.size();
        EMMessage last = messages.get(messages.size() - 1);
        String sender = last.getStringAttribute("chat_from_nick_name", "");
        if (TextUtils.isEmpty(sender)) {
            sender = last.getFrom();
        }
        String title = unreadCount + "条新消息";
        String text = sender + ": " + describe(last);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26 && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setNumber(unreadCount)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            builder.setContentIntent(PendingIntent.getActivity(context, NOTIFY_ID, launch,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        manager.notify(NOTIFY_ID, builder.build());
    }

    /** 清掉通知栏里的消息提醒，计数归零 */
    public synchronized void reset() {
        unreadCount = 0;
        Context context = RuntimeData.getInstance().getContext();
        if (context == null) {
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFY_ID);
        }
    }

    /** 通知里显示的消息内容 */
    private static String describe(EMMessage message) {
        switch (message.getType()) {
            case TXT:
                if (!TextUtils.isEmpty(message.getStringAttribute("gift_name", ""))) {
                    return "[礼物]";
                }
                return ((EMTextMessageBody) message.getBody()).getMessage();
            case IMAGE:
                return "[图片]";
            case VOICE:
                return "[语音]";
            default:
                return "[消息]";
        }
    }
}
