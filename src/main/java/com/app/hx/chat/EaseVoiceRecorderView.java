/*
 * Panel built entirely in code: a rounded translucent box with a mic icon and a hint, hidden until
 * recording starts. The host forwards its button's touch events to onRecordTouch. DOWN starts a
 * MediaRecorder, MOVE updates the hint, and UP finishes or discards the recording. A main-thread
 * Runnable polls the volume and enforces the time cap. Every stop path passes through
 * stopRecorder, which clears the shared recorder, file and callback state, so a second stop finds
 * nothing and returns false.
 */
package com.app.hx.chat;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.util.FileUtils;

import java.io.File;

/**
 * 按住说话的录音浮层：按下开始录音（AMR 文件，放在语音目录），上滑到按钮外松开取消，松开发送；
 * 不足 1 秒算失败，满 60 秒自动结束。录音时显示话筒和随音量变化的提示，结果交给 VoiceRecorderCallback。
 */
public class EaseVoiceRecorderView extends LinearLayout {

    /** 录音的结果 */
    public interface VoiceRecorderCallback {
        void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength);

        void onRecordFailed();

        void onRecordCanceled();
    }

    private static final int MAX_SECONDS = 60;
    private static final String HINT_SLIDE = "手指上滑，取消发送";
    private static final String HINT_RELEASE = "松开手指，取消发送";

    /**
     * Main-looper handler, so volume polling and the auto-stop run on the UI thread that owns the
     * views.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageView micImage;
    private TextView hintText;
    private MediaRecorder recorder;
    private File voiceFile;
    private long startTime;
    /**
     * The callback and cancel view from the touch that started recording are kept for the
     * auto-stop, which has no touch event to take them from.
     */
    private VoiceRecorderCallback pendingCallback;
    private TextView pendingCancelView;

    /** 录音中每 200 毫秒按音量调一次话筒的透明度，到 60 秒时自动结束 */
    private final Runnable levelUpdater = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            // At the time cap, the recording finishes as if released, using the saved callback.
            if (System.currentTimeMillis() - startTime >= MAX_SECONDS * 1000L) {
                VoiceRecorderCallback callback = pendingCallback;
                finishRecording(callback, pendingCancelView);
                return;
            }
            // getMaxAmplitude can throw in some recorder states; the reading then counts as
            // silence.
            int amplitude = 0;
            try {
                amplitude = recorder.getMaxAmplitude();
            } catch (RuntimeException ignored) {
            }
            // Alpha scales from 0.4 at silence to 1.0 at amplitude 12000 or louder; for example,
            // 6000 gives 0.4 + 0.6 × 0.5 = 0.7.
            micImage.setAlpha(0.4f + 0.6f * Math.min(1f, amplitude / 12000f));
            handler.postDelayed(this, 200);
        }
    };

    public EaseVoiceRecorderView(Context context) {
        super(context);
        init(context);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseVoiceRecorderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.argb(0xAA, 0, 0, 0));
        background.setCornerRadius(dp(8));
        setBackground(background);

        micImage = new ImageView(context);
        micImage.setImageResource(android.R.drawable.ic_btn_speak_now);
        addView(micImage, new LayoutParams(dp(64), dp(64)));

        hintText = new TextView(context);
        hintText.setTextColor(Color.WHITE);
        hintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hintText.setGravity(Gravity.CENTER);
        hintText.setText(HINT_SLIDE);
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.topMargin = dp(8);
        addView(hintText, hintParams);
        setVisibility(GONE);
    }

    /**
     * 处理“按住说话”按钮 v 上的触摸：cancelView 显示上滑取消的提示，recorderView 是按钮的外观
     * （由调用方在回调里复原）。返回 true 表示这次触摸已被消费。
     */
    public boolean onRecordTouch(View v, TextView cancelView, View recorderView, MotionEvent event,
                                 VoiceRecorderCallback callback) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setPressed(true);
                // DOWN is consumed even when the start fails, so the rest of the gesture still
                // comes here. The later MOVE and UP then see no recorder and do nothing.
                if (!startRecording(callback, cancelView)) {
                    v.setPressed(false);
                    if (callback != null) {
                        callback.onRecordFailed();
                    }
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (recorder != null) {
                    // A negative y means the finger is above the button's top edge, which is the
                    // cancel zone.
                    showHint(cancelView, event.getY() < 0 ? HINT_RELEASE : HINT_SLIDE);
                }
                return true;
            case MotionEvent.ACTION_UP:
                v.setPressed(false);
                // The recording may already have ended at the 60-second cap or never started; the
                // release then has nothing to do.
                if (recorder == null) {
                    return true;
                }
                if (event.getY() < 0) {
                    discardRecording();
                    if (callback != null) {
                        callback.onRecordCanceled();
                    }
                } else {
                    finishRecording(callback, cancelView);
                }
                return true;
            default:
                // Any other action, such as a cancelled gesture, discards a running recording as
                // canceled and returns false.
                v.setPressed(false);
                if (recorder != null) {
                    discardRecording();
                    if (callback != null) {
                        callback.onRecordCanceled();
                    }
                }
                return false;
        }
    }

    private boolean startRecording(VoiceRecorderCallback callback, TextView cancelView) {
        // A leftover recording is thrown away before a new one starts.
        if (recorder != null) {
            discardRecording();
        }
        // Without the RECORD_AUDIO permission no recorder is created, and the caller reports
        // failure.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getContext(), "请先允许录音权限", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The timestamp gives each recording its own file name in the voice directory.
        voiceFile = new File(FileUtils.getVoiceDir(), "voice_" + System.currentTimeMillis() + ".amr");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            // Narrow-band AMR, mono at 8000 Hz. The order source, format, encoder, output file,
            // prepare, start is the one MediaRecorder requires.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setAudioChannels(1);
            mediaRecorder.setAudioSamplingRate(8000);
            mediaRecorder.setOutputFile(voiceFile.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            // Any setup failure releases the recorder and deletes the partial file, so none of the
            // recording state stays set.
            mediaRecorder.release();
            voiceFile.delete();
            voiceFile = null;
            Toast.makeText(getContext(), "录音失败，请重试", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Recording state is set only after start succeeded, so a non-null recorder always means a
        // recording is running.
        recorder = mediaRecorder;
        startTime = System.currentTimeMillis();
        pendingCallback = callback;
        pendingCancelView = cancelView;
        setVisibility(VISIBLE);
        showHint(cancelView, HINT_SLIDE);
        // Starts polling at once; the Runnable reposts itself every 200 ms until stopRecorder
        // removes it.
        handler.post(levelUpdater);
        return true;
    }

    /** 停止录音并交出文件；不足 1 秒时删掉文件算失败 */
    private void finishRecording(VoiceRecorderCallback callback, TextView cancelView) {
        // Elapsed time and file are read before stopRecorder clears the state.
        long millis = System.currentTimeMillis() - startTime;
        File file = voiceFile;
        boolean stopped = stopRecorder();
        hide();
        if (!stopped || millis < 1000 || file == null) {
            if (file != null) {
                file.delete();
            }
            // The too-short toast appears only when stop worked; a failed stop reports only
            // through the callback.
            if (stopped && millis < 1000) {
                Toast.makeText(getContext(), "录音时间太短", Toast.LENGTH_SHORT).show();
            }
            if (callback != null) {
                callback.onRecordFailed();
            }
            return;
        }
        // Rounds to the nearest second, kept within 1 to 60: 2499 ms gives 2, 2500 ms gives 3, and
        // 60300 ms gives 60.
        int seconds = (int) Math.min(MAX_SECONDS, Math.max(1, (millis + 500) / 1000));
        if (callback != null) {
            callback.onVoiceRecordComplete(file.getAbsolutePath(), seconds);
        }
    }

    private void discardRecording() {
        File file = voiceFile;
        stopRecorder();
        hide();
        if (file != null) {
            file.delete();
        }
    }

    /** 停掉录音机；录音太短时 stop 会失败，返回 false */
    private boolean stopRecorder() {
        // Shared state is cleared before stop is attempted, so later calls see no recording even
        // if stop throws.
        handler.removeCallbacks(levelUpdater);
        MediaRecorder mediaRecorder = recorder;
        recorder = null;
        voiceFile = null;
        pendingCallback = null;
        pendingCancelView = null;
        if (mediaRecorder == null) {
            return false;
        }
        boolean ok = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        // Release runs whether or not stop succeeded.
        mediaRecorder.release();
        return ok;
    }

    private void hide() {
        setVisibility(GONE);
        hintText.setText(HINT_SLIDE);
        hintText.setBackgroundColor(Color.TRANSPARENT);
    }

    private void showHint(TextView cancelView, String hint) {
        hintText.setText(hint);
        // The red background appears only with the release-to-cancel hint.
        hintText.setBackgroundColor(HINT_RELEASE.equals(hint) ? Color.argb(0x99, 0xE0, 0x30, 0x30) : Color.TRANSPARENT);
        if (cancelView != null) {
            cancelView.setText(hint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recording still running when the view leaves the window is discarded without any
        // callback.
        if (recorder != null) {
            discardRecording();
        }
        super.onDetachedFromWindow();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
