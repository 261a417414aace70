/*
 * Stand-in for PLDroidPlayer's com.pili.pldroid.player.PLMediaPlayer (not published on a Maven
 * registry; its decoder is native code). It plays through android.media.MediaPlayer onto the
 * SurfaceHolder given to setDisplay, keeps the PLMediaPlayer states, applies the AVOptions it can
 * (see AVOptions), and reports prepared, info, buffering, video size, completion and error to the
 * listeners set on it, on the thread that made it (the main thread in the app).
 */
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

public class PLMediaPlayer {

    private static final String TAG = "PLMediaPlayer";

    private enum State { IDLE, INITIALIZED, PREPARING, PREPARED, STARTED, PAUSED, COMPLETED, STOPPED, ERROR, RELEASED }

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler;
    private final int retryTimes;
    private final int timeoutMs;
    private final boolean accurateSeek;

    private State state = State.IDLE;
    private String dataSource;
    private int retriesLeft;
    private long prepareStart;

    private PLOnPreparedListener preparedListener;
    private PLOnInfoListener infoListener;
    private PLOnErrorListener errorListener;
    private PLOnCompletionListener completionListener;
    private PLOnBufferingUpdateListener bufferingUpdateListener;
    private PLOnVideoSizeChangedListener videoSizeChangedListener;

    /** Opening took longer than the "timeout" option. */
    private final Runnable openTimeout = new Runnable() {
        @Override
        public void run() {
            if (state == State.PREPARING) {
                openFailed(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_TIMED_OUT);
            }
        }
    };

    public PLMediaPlayer(Context context, AVOptions options) {
        AVOptions o = options != null ? options : new AVOptions();
        retryTimes = Math.max(0, o.getInteger("open-retry-times", 0));
        timeoutMs = Math.max(0, o.getInteger("timeout", 0));
        accurateSeek = o.getInteger("accurate-seek", 0) == 1;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());

        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (state != State.PREPARING) {
                    return;
                }
                handler.removeCallbacks(openTimeout);
                state = State.PREPARED;
                if (preparedListener != null) {
                    preparedListener.onPrepared((int) (SystemClock.uptimeMillis() - prepareStart));
                }
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (infoListener != null) {
                    infoListener.onInfo(what, extra);
                }
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(percent);
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(width, height);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (state != State.ERROR) {
                    state = State.COMPLETED;
                }
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Handled here in every case: reportError calls the completion listener itself
                // when the error listener leaves the error unhandled.
                if (state == State.PREPARING) {
                    openFailed(what, extra);
                } else {
                    state = State.ERROR;
                    reportError(what, extra);
                }
                return true;
            }
        });
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        infoListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        errorListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        bufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        videoSizeChangedListener = listener;
    }

    public void setWakeMode(Context context, int mode) {
        if (state != State.RELEASED) {
            player.setWakeMode(context, mode);
        }
    }

    /**
     * Sets the URL or file path to play. A source that can't be opened throws IOException, and a
     * later prepareAsync reports the error to the error listener.
     */
    public void setDataSource(String path) throws IOException {
        if (state == State.RELEASED) {
            throw new IllegalStateException("player released");
        }
        dataSource = null;
        if (state != State.IDLE) {
            handler.removeCallbacks(openTimeout);
            player.reset();
            state = State.IDLE;
        }
        try {
            player.setDataSource(path);
        } catch (IllegalArgumentException | SecurityException e) {
            throw new IOException("cannot open " + path, e);
        }
        dataSource = path;
        state = State.INITIALIZED;
    }

    public void setDisplay(SurfaceHolder holder) {
        if (state != State.RELEASED) {
            player.setDisplay(holder);
        }
    }

    /**
     * Opens the source in the background; the prepared listener hears when it is ready, the error
     * listener when it could not be opened (after the "open-retry-times" retries).
     */
    public void prepareAsync() {
        if (state == State.RELEASED || state == State.PREPARING || isPrepared()) {
            return;
        }
        if (dataSource == null) {
            state = State.ERROR;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
                }
            });
            return;
        }
        retriesLeft = retryTimes;
        if (state == State.IDLE || state == State.ERROR) {
            // Stopped while opening, or failed: the source is set again.
            if (!reopen()) {
                return;
            }
        }
        beginPrepare();
    }

    public void start() {
        if (isPrepared()) {
            player.start();
            state = State.STARTED;
        } else {
            Log.w(TAG, "start() ignored in state " + state);
        }
    }

    public void pause() {
        if (state == State.STARTED) {
            player.pause();
            state = State.PAUSED;
        }
    }

    public void stop() {
        if (isPrepared()) {
            player.stop();
            state = State.STOPPED;
        } else if (state == State.PREPARING) {
            handler.removeCallbacks(openTimeout);
            player.reset();
            state = State.IDLE;
        }
    }

    public void release() {
        if (state == State.RELEASED) {
            return;
        }
        handler.removeCallbacksAndMessages(null);
        player.release();
        state = State.RELEASED;
        preparedListener = null;
        infoListener = null;
        errorListener = null;
        completionListener = null;
        bufferingUpdateListener = null;
        videoSizeChangedListener = null;
    }

    /**
     * Moves to the given time in ms: to the exact frame with the "accurate-seek" option, else to
     * the key frame before it.
     */
    public void seekTo(long msec) {
        if (!isPrepared()) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) {
            player.seekTo(msec, accurateSeek ? MediaPlayer.SEEK_CLOSEST : MediaPlayer.SEEK_PREVIOUS_SYNC);
        } else {
            player.seekTo((int) msec);
        }
    }

    public boolean isPlaying() {
        return state == State.STARTED && player.isPlaying();
    }

    /** In ms; 0 before the source is open. */
    public long getCurrentPosition() {
        return isPrepared() || state == State.STOPPED ? player.getCurrentPosition() : 0;
    }

    /** In ms; 0 before the source is open. */
    public long getDuration() {
        if (!isPrepared() && state != State.STOPPED) {
            return 0;
        }
        int duration = player.getDuration();
        return duration > 0 ? duration : 0;
    }

    private boolean isPrepared() {
        return state == State.PREPARED || state == State.STARTED || state == State.PAUSED
                || state == State.COMPLETED;
    }

    private void beginPrepare() {
        state = State.PREPARING;
        prepareStart = SystemClock.uptimeMillis();
        player.prepareAsync();
        if (timeoutMs > 0) {
            handler.postDelayed(openTimeout, timeoutMs);
        }
    }

    /** Sets the data source again after a reset; false (error reported) if it can't be opened. */
    private boolean reopen() {
        player.reset();
        state = State.IDLE;
        try {
            player.setDataSource(dataSource);
            state = State.INITIALIZED;
            return true;
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            Log.w(TAG, "cannot open " + dataSource + ": " + e);
            state = State.ERROR;
            reportError(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return false;
        }
    }

    /** Opening failed: retries while "open-retry-times" allows, then reports the error. */
    private void openFailed(int what, int extra) {
        handler.removeCallbacks(openTimeout);
        if (retriesLeft > 0) {
            retriesLeft--;
            Log.i(TAG, "opening " + dataSource + " failed (" + what + "/" + extra + "), retrying");
            if (reopen()) {
                beginPrepare();
            }
            return;
        }
        player.reset();
        state = State.ERROR;
        reportError(what, extra);
    }

    /**
     * Tells the error listener; if it leaves the error unhandled, the completion listener is told
     * next, as MediaPlayer does.
     */
    private void reportError(int what, int extra) {
        int code = extra != 0 ? extra : what;
        boolean handled = errorListener != null && errorListener.onError(code);
        if (!handled && completionListener != null) {
            completionListener.onCompletion();
        }
    }
}
