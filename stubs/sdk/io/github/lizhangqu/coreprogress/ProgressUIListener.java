/*
 * Stand-in for coreprogress' ProgressUIListener (io.github.lizhangqu.coreprogress): a
 * ProgressListener that hands the start, the steps and the finish to the main thread. Steps come
 * at most every 100 ms, except the last one (all bytes done), which always comes; the finish comes
 * after it.
 */
package io.github.lizhangqu.coreprogress;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public abstract class ProgressUIListener extends ProgressListener {

    private static final long STEP_INTERVAL_MS = 100;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastStepAt = -1;

    public void onUIProgressStart(long totalBytes) {
    }

    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onUIProgressFinish() {
    }

    @Override
    public final void onProgressStart(final long totalBytes) {
        lastStepAt = -1;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressStart(totalBytes);
            }
        });
    }

    @Override
    public final void onProgressChanged(final long numBytes, final long totalBytes, final float percent, final float speed) {
        long now = SystemClock.uptimeMillis();
        boolean last = totalBytes > 0 && numBytes >= totalBytes;
        if (!last && lastStepAt >= 0 && now - lastStepAt < STEP_INTERVAL_MS) {
            return;
        }
        lastStepAt = now;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressChanged(numBytes, totalBytes, percent, speed);
            }
        });
    }

    @Override
    public final void onProgressFinish() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUIProgressFinish();
            }
        });
    }
}
