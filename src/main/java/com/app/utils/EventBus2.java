/*
 * Holds a static, duplicate-free listener list and delivers update and download-finished events on
 * the main thread, whatever thread posts them. Each post queues a Runnable on a main-looper
 * Handler, and when that Runnable runs it calls every listener registered at that moment.
 */
package com.app.utils;

import android.os.Handler;
import android.os.Looper;

import com.app.listener.EventListener;
import com.app.model.protocol.bean.Music;

import java.util.ArrayList;
import java.util.List;

/**
 * 音乐下载的事件总线：注册的监听者在主线程收到更新和下载完成的通知
 */
public class EventBus2 {
    private static final List<EventListener> listeners = new ArrayList<>();
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized void register(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static synchronized void unregister(EventListener listener) {
        listeners.remove(listener);
    }

    public static void postUpdate() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : snapshot()) {
                    listener.onUpdate();
                }
            }
        });
    }

    public static void postDownloadFinish(final Music music) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (EventListener listener : snapshot()) {
                    listener.onDownloadFinish(music);
                }
            }
        });
    }

    /**
     * The copy is taken under the same class lock as register and unregister, so a listener may
     * unregister itself inside its callback without breaking the dispatch loop.
     */
    private static synchronized List<EventListener> snapshot() {
        return new ArrayList<>(listeners);
    }
}
