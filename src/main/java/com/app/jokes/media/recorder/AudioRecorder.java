/*
 * start deletes the target and begins a segment; pause and stop end the segment and append it to
 * the target; resume begins another; complete ends any live segment and posts the saved path. Each
 * segment owns a fresh MediaRecorder, released when the segment ends. Failures in setup, in the
 * recorder itself or in a short append go through fail, which frees the microphone and falls back
 * to paused or idle depending on whether the target already holds data. Callbacks are posted to
 * the main thread and go to whichever of listener or view a constructor supplied.
 */
package com.app.jokes.media.recorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.app.util.FileUtils;
import com.app.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 录音：用 MediaRecorder 把话筒录成 AAC（ADTS 流）写进 start 给的文件，可以暂停再接着录。
 * 每一段（start 或 resume 到 pause/stop）先录进旁边的临时文件，段落结束时接到目标文件末尾；
 * ADTS 帧各自成帧，所以接起来的文件可以直接播放，暂停时读得出已录的时长。
 * 状态：0 空闲，1 正在录，2 暂停，3 录完（complete 之后）
 */
public class AudioRecorder {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 1;
    public static final int STATE_PAUSED = 2;
    public static final int STATE_COMPLETED = 3;

    /** MediaRecorder 打不开话筒等没有错误码的失败 */
    public static final int ERROR_START = -1;

    /**
     * Posting through the main looper delivers every callback on the main thread, after the
     * current call returns.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AudioRecordListener listener;
    private CourseWaresView view;
    private MediaRecorder recorder;
    private String targetPath;
    private File segment;
    private int state = STATE_IDLE;

    public AudioRecorder(AudioRecordListener listener) {
        this.listener = listener;
    }

    /**
     * With this constructor, listener stays null, so onRecorderReady goes nowhere and results
     * reach only the view.
     */
    public AudioRecorder(CourseWaresView view) {
        this.view = view;
    }

    public int getState() {
        return state;
    }

    /**
     * 回到空闲；录音的目录写不进去时报 onRequestFailed
     */
    public void init() {
        // false discards a segment still being recorded instead of appending it.
        releaseRecorder(false);
        state = STATE_IDLE;
        targetPath = null;
        File dir = new File(FileUtils.getRecordDir());
        // Only the view hears about an unusable directory; the state is idle either way.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            if (view != null) {
                view.onRequestFailed();
            }
        }
    }

    /**
     * init 之后报 onRecorderReady（主线程，稍后）
     */
    public void prepare() {
        init();
        // Posted even when init reported a failure.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecorderReady();
                }
            }
        });
    }

    /**
     * 开始一次新录音，写进 path（原有的文件被覆盖）
     */
    public void start(String path) {
        // Calling start while paused is allowed and throws away the paused take.
        if (TextUtils.isEmpty(path) || state == STATE_RECORDING) {
            return;
        }
        releaseRecorder(false);
        targetPath = path;
        File target = new File(path);
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        // The target must start empty because every segment is appended to it.
        target.delete();
        beginSegment();
    }

    /**
     * 暂停：这一段接到文件末尾
     */
    public void pause() {
        if (state == STATE_RECORDING) {
            endSegment(true);
            state = STATE_PAUSED;
        }
    }

    /**
     * 停下（可以 resume 接着录）；和 pause 一样，录下的都已在文件里
     */
    public void stop() {
        pause();
    }

    /**
     * 暂停之后接着录进同一个文件
     */
    public void resume() {
        if (state == STATE_PAUSED && targetPath != null) {
            beginSegment();
        }
    }

    /**
     * 录完：结束正在录的一段，文件定稿，报 onAudioFileSaved / onVoiceUploaded
     */
    public void complete() {
        if (targetPath == null) {
            return;
        }
        if (state == STATE_RECORDING) {
            endSegment(true);
            // endSegment leaves the state at recording unless its length check called fail, which
            // moves it to paused or idle; in that case nothing is reported.
            if (state != STATE_RECORDING) {
                return;
            }
        }
        // From paused, complete comes straight here, since the recorded audio is already in the
        // file.
        state = STATE_COMPLETED;
        final String path = targetPath;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAudioFileSaved(path);
                }
                if (view != null) {
                    view.onVoiceUploaded(path);
                }
            }
        });
    }

    /**
     * 不要这次录音：停下并删掉录下的文件，回到空闲；complete 之后文件已交出去（录音页关掉时也会
     * cancel），留着它
     */
    public void cancel() {
        releaseRecorder(false);
        // A completed take has already been handed to the listener or view, so only unfinished
        // recordings are deleted.
        if (targetPath != null && state != STATE_COMPLETED) {
            new File(targetPath).delete();
        }
        targetPath = null;
        state = STATE_IDLE;
    }

    /**
     * 放掉话筒，回到空闲；已录下的文件留着
     */
    public void release() {
        // true appends a live segment before the microphone is released.
        releaseRecorder(true);
        targetPath = null;
        state = STATE_IDLE;
    }

    private void beginSegment() {
        segment = new File(targetPath + ".part");
        // Removes a leftover .part file so MediaRecorder writes into an empty one.
        segment.delete();
        recorder = new MediaRecorder();
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // Errors from a recorder that has since been released or replaced are ignored,
                // since recorder is then null or another object.
                if (mr == recorder) {
                    fail(what);
                }
            }
        });
        try {
            // MediaRecorder requires this order: source, output format, encoder and its settings,
            // output file, prepare, start. Other orders throw IllegalStateException, which is
            // caught below.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioChannels(1);
            recorder.setAudioSamplingRate(44100);
            recorder.setAudioEncodingBitRate(64000);
            recorder.setOutputFile(segment.getAbsolutePath());
            recorder.prepare();
            recorder.start();
            // State changes only after start succeeds, so a setup failure never leaves the
            // recorder marked as recording.
            state = STATE_RECORDING;
        } catch (IOException | RuntimeException e) {
            LogUtil.e("AudioRecorder", "start: " + e);
            fail(ERROR_START);
        }
    }

    /** 录音出错：放掉话筒（已录的留下），退回暂停或空闲，报 onRecordError */
    private void fail(final int errorCode) {
        releaseRecorder(true);
        // If the target already holds audio from earlier segments, the state becomes paused, so
        // resume and complete still work; with nothing recorded yet (length 0, also for a missing
        // file), it becomes idle.
        state = targetPath != null && new File(targetPath).length() > 0 ? STATE_PAUSED : STATE_IDLE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRecordError(errorCode);
                }
                if (view != null) {
                    view.onRecordError(errorCode);
                }
            }
        });
    }

    /** 停下这一段；keep 时把它接到目标文件末尾 */
    private void endSegment(boolean keep) {
        if (recorder == null) {
            return;
        }
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // 刚开始就停：这一段没有数据
            recorded = false;
        }
        // release runs whether or not stop succeeded.
        recorder.release();
        recorder = null;
        if (keep && recorded && segment != null && targetPath != null) {
            File target = new File(targetPath);
            // The length check catches a short append, because append only logs its IOException:
            // with 1000 bytes in the target and a 500-byte segment, any length other than 1500
            // afterwards calls fail. Re-entering through fail is harmless because recorder is
            // already null.
            long expected = target.length() + segment.length();
            append(segment, target);
            if (target.length() != expected) {
                fail(ERROR_START);
            }
        }
        // The segment file is removed whether it was appended or discarded.
        if (segment != null) {
            segment.delete();
            segment = null;
        }
    }

    private void releaseRecorder(boolean keep) {
        // Only a live segment needs stopping; otherwise a leftover recorder object, if there is
        // one, is just released.
        if (state == STATE_RECORDING) {
            endSegment(keep);
        } else if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private static void append(File from, File to) {
        if (!from.isFile()) {
            return;
        }
        byte[] buffer = new byte[8192];
        // true opens the target in append mode, creating it on the first segment.
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to, true)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            LogUtil.e("AudioRecorder", "append: " + e);
        }
    }
}
