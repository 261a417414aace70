/*
 * Connects a local broadcast to the notification bar and to a normal broadcast. start creates the
 * channel and registers noticeReceiver with LocalBroadcastManager; after that, each local
 * ACTION_NOTIFY_RECEIVED runs onNotice. onNotice posts a notification under a new id whose tap
 * fires ACTION_NOTIFY_CLICKED, then re-sends the notice as a package-limited normal broadcast.
 * Nothing happens until start succeeds, and start needs RuntimeData to hold a context.
 */
package com.app.msg;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.app.model.RuntimeData;
import com.app.receiver.NoticeMessageReceiver;

/**
 * 通知消息（推送）的管理，进程里只有一份。start 之后，应用里发出的一条通知（本地广播
 * NoticeMessageReceiver.ACTION_NOTIFY_RECEIVED，带 NotifyForm 和标题、正文）会显示在通知栏，
 * 并转给应用登记的通知接收器（NoticeMessageReceiver 的子类）；点开通知栏里的这条通知时，
 * 接收器收到 ACTION_NOTIFY_CLICKED
 */
public class MessageManager {
    private static final String CHANNEL_ID = "notice";
    private static MessageManager instance = null;

    private boolean started = false;
    /**
     * Incremented before each use, so the first notice gets id 1. Because every notice gets its
     * own id, a new one does not replace an earlier one in the bar.
     */
    private int notifyId = 0;

    private final BroadcastReceiver noticeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNotice(context.getApplicationContext(), intent);
        }
    };

    private MessageManager() {
    }

    public static synchronized MessageManager getInstance() {
        if (instance == null) {
            instance = new MessageManager();
        }
        return instance;
    }

    /** 开始接收通知；再次调用不重复登记 */
    public synchronized void start() {
        Context context = RuntimeData.getInstance().getContext();
        // A null context leaves started false, so a later call can still start once RuntimeData
        // has a context.
        if (started || context == null) {
            return;
        }
        context = context.getApplicationContext();
        createChannel(context);
        LocalBroadcastManager.getInstance(context).registerReceiver(noticeReceiver,
                new IntentFilter(NoticeMessageReceiver.ACTION_NOTIFY_RECEIVED));
        started = true;
    }

    private void createChannel(Context context) {
        // Channels exist only from Android O; below that the builder ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "通知",
                        NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /** 一条通知：显示在通知栏，并交给应用的通知接收器 */
    private void onNotice(Context context, Intent notice) {
        String title = notice.getStringExtra(NoticeMessageReceiver.EXTRA_TITLE);
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        String content = notice.getStringExtra(NoticeMessageReceiver.EXTRA_CONTENT);

        Intent clicked = new Intent(NoticeMessageReceiver.ACTION_NOTIFY_CLICKED);
        // setPackage makes the Intent explicit to this app, so only receivers in this package get
        // it, and manifest receivers still get it from Android O on.
        clicked.setPackage(context.getPackageName());
        if (notice.getExtras() != null) {
            clicked.putExtras(notice.getExtras());
        }
        // Serves as both the notification id and the PendingIntent request code. Intents that
        // differ only in extras count as equal, so with one shared code FLAG_UPDATE_CURRENT would
        // overwrite the extras of earlier notices; a fresh code keeps each tap's data.
        int id = ++notifyId;
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23. Recent Android releases reject a PendingIntent
            // without a mutability flag, so getBroadcast would throw there for apps that target
            // them.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, id, clicked, flags);

        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(id, builder.build());
        }

        Intent received = new Intent(NoticeMessageReceiver.ACTION_NOTIFY_RECEIVED);
        received.setPackage(context.getPackageName());
        if (notice.getExtras() != null) {
            received.putExtras(notice.getExtras());
        }
        // This is a normal broadcast, not a LocalBroadcastManager one, so noticeReceiver does not
        // receive it again and no loop forms.
        context.sendBroadcast(received);
    }
}
