/*
 * Keeps the latest list of speaking user ids and fans each update out to registered HelperListener
 * objects on the main thread. updateSpeakers swaps the list and copies the listeners under the
 * instance lock, then notifies outside the lock, running at once when already on the main looper
 * and posting through a main-looper Handler otherwise. getSpeakers and isSpeaking read the latest
 * list under the same lock.
 */
package com.app.controller;

import android.os.Handler;
import android.os.Looper;

import com.app.listener.HelperListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 房间里正在说话的人：AgoraHelper 按声网的音量报告调 updateSpeakers，这里记下说话人的用户 id，
 * 并在主线程通知登记的监听者（onAudioVolumeIndication）
 */
public class SpeakerController {
    private static SpeakerController instance = null;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<HelperListener> listeners = new ArrayList<>();
    private List<Integer> speakers = new ArrayList<>();

    public static synchronized SpeakerController getInstance() {
        if (instance == null) {
            instance = new SpeakerController();
        }
        return instance;
    }

    public synchronized void addListener(HelperListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** 去掉全部监听者 */
    public synchronized void removeListener() {
        listeners.clear();
    }

    /** 换成这一批正在说话的用户 id，再通知监听者 */
    public void updateSpeakers(List<Integer> userIds) {
        // The caller's list is copied, so later changes to it do not alter the stored speakers;
        // null becomes an empty list, so listeners still receive a call meaning nobody is
        // speaking.
        final List<Integer> current = userIds == null ? new ArrayList<Integer>() : new ArrayList<>(userIds);
        final List<HelperListener> targets;
        synchronized (this) {
            speakers = current;
            // The listeners are copied inside the lock, so an addListener or removeListener
            // running during notification cannot change the list being iterated.
            targets = new ArrayList<>(listeners);
        }
        if (targets.isEmpty()) {
            return;
        }
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                for (HelperListener listener : targets) {
                    listener.onAudioVolumeIndication(current);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            handler.post(notify);
        }
    }

    /** 最近一次报告里正在说话的用户 id */
    public synchronized List<Integer> getSpeakers() {
        return Collections.unmodifiableList(speakers);
    }

    public synchronized boolean isSpeaking(int userId) {
        return speakers.contains(userId);
    }
}
