/*
 * Runs onStart at once on the caller's thread, then posts to a main-looper Handler that chooses
 * between onCancel and onFinish when the delay has passed.
 */
package com.app.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 延时任务：马上回调 onStart，过 delay 毫秒后在主线程回调 onFinish；到时页面已关闭则改为
 * 回调 onCancel
 */
public class TaskUtils {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void delay(final Activity activity, long delayMillis, final TaskCallback callback) {
        if (callback == null) {
            return;
        }
        callback.onStart();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null activity is never treated as closed, so onFinish always runs. Negative
                // delays are clamped to zero below.
                if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                    callback.onCancel();
                } else {
                    callback.onFinish();
                }
            }
        }, Math.max(delayMillis, 0));
    }

    public interface TaskCallback {
        void onStart();

        void onCancel();

        void onFinish();
    }
}
