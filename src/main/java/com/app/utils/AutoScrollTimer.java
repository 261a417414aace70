/*
 * A Runnable that re-posts itself on a main-looper Handler. start posts tick after the delay; each
 * tick reports the position, advances it modulo total and posts itself again after period. The
 * running flag and removeCallbacks together end the loop. A tick also stops the timer when the
 * activity is finishing.
 */
package com.app.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 轮播计时器：在主线程按固定间隔报告当前位置 (current, total)，位置从 start 起每次加一，
 * 到 total 后回到 0。页面关闭后自动停下
 */
public class AutoScrollTimer {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int total;
    private final Activity activity;
    private final TickListener listener;
    private int current;
    private long period;
    private boolean running = false;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Covers a tick that was already taken off the queue when stop ran.
            if (!running) {
                return;
            }
            if (activity != null && activity.isFinishing()) {
                stop();
                return;
            }
            if (listener != null) {
                listener.onTick(current, total);
            }
            // e.g. with total 3 and start 1 the reports go 1, 2, 0, 1 and so on.
            current = total > 0 ? (current + 1) % total : 0;
            handler.postDelayed(this, period);
        }
    };

    /**
     * @param start    第一次报告的位置
     * @param total    位置的个数，报告的位置总在 [0, total) 里
     * @param activity 所在页面，页面结束后不再报告
     */
    public AutoScrollTimer(int start, int total, Activity activity, TickListener listener) {
        this.total = total;
        // A negative start becomes 0, and a start past the end wraps, e.g. start 5 with total 3
        // begins at 2.
        this.current = total > 0 ? Math.max(start, 0) % total : 0;
        this.activity = activity;
        this.listener = listener;
    }

    /** delay 毫秒后第一次报告，之后每 period 毫秒一次；已在运行时重新开始计时 */
    public void start(long delay, long period) {
        // With no positions, start does nothing and no tick is ever posted.
        if (total <= 0) {
            return;
        }
        // A period of 0 or less becomes 1 ms.
        this.period = Math.max(period, 1);
        // Removing the pending tick first keeps a restart from leaving two tick chains running.
        handler.removeCallbacks(tick);
        running = true;
        handler.postDelayed(tick, Math.max(delay, 0));
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public void cancel() {
        stop();
    }

    public interface TickListener {
        void onTick(int current, int total);
    }
}
