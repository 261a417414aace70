/*
 * Stand-in for coreprogress' ProgressListener (io.github.lizhangqu.coreprogress): what a body
 * wrapped by ProgressHelper reports, on the thread that writes or reads it: the start with the
 * total size, each step with the bytes done so far, the total (-1 when unknown), the share done
 * (0 to 1, -1 when the total is unknown) and the speed in bytes per second, and the finish.
 */
package io.github.lizhangqu.coreprogress;

public abstract class ProgressListener {

    public void onProgressStart(long totalBytes) {
    }

    public abstract void onProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onProgressFinish() {
    }

    /** Works out the share and the speed of a step and reports it. */
    void report(long numBytes, long totalBytes, long startNanos) {
        float percent = totalBytes > 0 ? Math.min(1f, numBytes / (float) totalBytes) : -1f;
        long elapsed = Math.max(1L, System.nanoTime() - startNanos);
        float speed = numBytes * 1e9f / elapsed;
        onProgressChanged(numBytes, totalBytes, percent, speed);
    }
}
