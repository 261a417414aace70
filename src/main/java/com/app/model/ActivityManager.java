/*
 * Keeps a process-wide list of weak references to activities and can finish them all. addActivity
 * skips null and already-listed activities. finishAllActivity finishes each live activity that is
 * not already finishing, then empties the list. Both methods lock on the single instance.
 */
package com.app.model;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 登记过的页面：addActivity 登记，finishAllActivity 把登记的页面都关掉（比如完善资料、退出登录时清掉旧页面）。
 * 只弱引用页面，已销毁的自动不算
 */
public class ActivityManager {
    private static ActivityManager instance = null;
    private final List<WeakReference<Activity>> activities = new ArrayList<WeakReference<Activity>>();

    public static synchronized ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        for (WeakReference<Activity> ref : activities) {
            // Compared by identity; an entry whose activity has been collected returns null and
            // never matches.
            if (ref.get() == activity) {
                return;
            }
        }
        activities.add(new WeakReference<Activity>(activity));
    }

    public synchronized void finishAllActivity() {
        for (WeakReference<Activity> ref : activities) {
            Activity activity = ref.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        // Every entry is removed, dead references too, so a later finishAllActivity only sees
        // activities added after this call.
        activities.clear();
    }
}
