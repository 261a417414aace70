/*
 * Records a voice clip, lets the user pause, resume, redo and preview it, and returns the finished
 * file to the caller. Setup creates the recorder, registers with the shared audio player and calls
 * prepare(); onRecorderReady then checks the record permission. The record button switches between
 * startRecording or resumeRecording and stopRecording, while a Chronometer tracks the length. Its
 * tick listener starts a five-second countdown near 420 seconds and saves automatically at 420.
 * Saving sets uploading and completes the recorder, and onAudioFileSaved checks that the clip
 * reaches 10 seconds before returning it with result code 19001.
 */
package com.app.jokes.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.core.BasePresenter;
import com.app.core.ImageLoader;
import com.app.jokes.media.recorder.AudioRecordListener;
import com.app.jokes.media.recorder.AudioRecorder;
import com.app.jokes.feed2.ChatPresenter;
import com.app.jokes.protocol.model.CourseWaresB;
import com.app.jokes.view.CourseWaresView;
import com.app.model.FRuntimeData;
import com.app.service.AudioPlayManager;
import com.app.ui.DialogClickListener;
import com.app.util.FileUtils;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.example.funnyjokeprojects.R;

import java.io.File;

import pl.droidsonroids.gif.GifImageView;

/**
 * 录制音频界面
 *
 */
public class RecorderActivity extends YWBaseActivity implements View.OnClickListener, CourseWaresView, AudioRecordListener, AudioPlayManager.AudioLinstener {
    /**
     * Used by the permission request, the settings intents and the 450 case in
     * onRequestPermissionsResult, so these values must stay equal.
     */
    protected final int requestCode = 450;
    private ChatPresenter presenter = null;
    /**
     * Created in onCreateContent, then cancelled and set to null in onDestroy.
     */
    private AudioRecorder recorder;
    private ImageView recordButton;
    private ImageView remakeImage;
    private ImageView auditionImage;
    /**
     * 是否正在上传
     */
    private boolean uploading = false;

    private TextView auditionText;
    private Chronometer chronometer;
    /**
     * 录音停止  开始按钮上的文本
     */
    private TextView recordStateText;
    /**
     * 暂停计时时的时间
     */
    private long pauseTime;
    /**
     * 音频路径
     */
    private String audioPath = null;
    /**
     * Shared player obtained in onCreateContent; this activity registers as its listener there and
     * unregisters in onDestroy.
     */
    private AudioPlayManager audioPlayManager;
    /**
     * 播放音频动画
     */
    private ImageView recordVoiceImage;
    private View remakeLayout;
    private View auditionLayout;
    /**
     * Read from recordVoiceImage's background on each start, so stopVoiceAnimation does nothing
     * until a recording has started once.
     */
    AnimationDrawable voiceAnimation;
    GifImageView gifView = null;
    private ImageLoader imageLoader = new ImageLoader(-1);
    /**
     * Set by showCourseWares; when there is no local clip, its audio_url drives the audition
     * button and the preview.
     */
    private CourseWaresB courseWares = null;
    /**
     * 倒计时
     */
    private TextView timerText;
    /**
     * Keeps the tick listener from starting the countdown more than once; cleared again when the
     * countdown finishes.
     */
    private boolean countdownStarted = false;
    private ImageView coverImage;
    private ImageView imageView;

    /**
     * 开启播放音频动画
     */
    private void startVoiceAnimation() {
        // The background must be an AnimationDrawable, or this cast throws.
        voiceAnimation = (AnimationDrawable) recordVoiceImage.getBackground();
        if (!CommonUtils.isEmpty(voiceAnimation)) {
            voiceAnimation.start();
        }
    }

    /**
     * 停止播放音频动画
     */
    private void stopVoiceAnimation() {
        if (!CommonUtils.isEmpty(voiceAnimation)) {
            // Resets to frame 0 before stopping, so the icon rests on its first frame rather than
            // wherever the animation stopped.
            voiceAnimation.selectDrawable(0);
            voiceAnimation.stop();
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        LogUtil.e("XX", "RecorderActivity:开始录制");
        // Preview is disabled while recording and enabled again in stopRecording.
        findViewById(R.id.layout_audition).setEnabled(false);

        recordButton.setImageResource(R.mipmap.activity_recorder_pause);
        // A new file named by the current time in milliseconds, as <recordDir>/<millis>.mp3. A
        // non-null audioPath is what makes the next record tap resume instead of start.
        audioPath = FileUtils.getRecordDir() + File.separator
                + System.currentTimeMillis()
                + ".mp3";
        startVoiceAnimation();
        recorder.start(audioPath);
        // Resetting the base to now makes elapsed time start at zero; the tick listener measures
        // its limits from this base.
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.start();
    }

    /**
     * 继续录音
     */
    private void resumeRecording() {
        LogUtil.e("XX", "RecorderActivity:继续录制");
        findViewById(R.id.layout_audition).setEnabled(false);
        recordButton.setImageResource(R.mipmap.activity_recorder_pause);
        startVoiceAnimation();
        // Moves the base forward by the paused span so paused time is not counted. For example,
        // with base 1000, paused at 11000 (10 s shown) and resumed at 15000, the base becomes 5000
        // and the chronometer still shows 10 s. After a redo pauseTime is 0, so nothing is
        // shifted.
        if (pauseTime > 0) {
            chronometer.setBase(chronometer.getBase()
                    + (SystemClock.elapsedRealtime() - pauseTime));
        }
        recorder.resume();
        chronometer.start();
    }

    /**
     * 停止录音
     */
    private void stopRecording() {
        auditionImage.setImageResource(R.mipmap.activity_recorder_audition);
        findViewById(R.id.layout_audition).setEnabled(true);
        recordButton.setImageResource(R.mipmap.img_record);
        // This only pauses; recorder.complete in saveRecord is what finishes the file.
        recorder.pause();
        // Stored so that resumeRecording can subtract the paused span.
        pauseTime = SystemClock.elapsedRealtime();
        chronometer.stop();
        stopVoiceAnimation();
    }

    /**
     * 保存音频
     */
    private void saveRecord() {
        // There are three outcomes: a recorded clip is saved, an image-only path just shows
        // progress, and with neither the screen closes.
        if (!TextUtils.isEmpty(audioPath)) {
            showProgress("", true);
            uploading = true;
            // In recorder state 3 the path goes straight to onAudioFileSaved. Otherwise the clip
            // is checked, paused and completed, and uploading stays true so that a later
            // onAudioFileSaved call returns it.
            if (recorder.getState() == 3) {
                onAudioFileSaved(audioPath);
            } else {
                // A clip whose duration divided by 1000 is under 10 is rejected: the recorder is
                // paused and the progress is hidden.
                if (Math.abs(audioPlayManager.getLocalDuration(audioPath)/1000) < 10) {
                    stopRecording();
                    showToast("上传的音频不小于10秒!");
                    hideProgress();
                    return;
                }
                stopRecording();
                recorder.complete();
            }
        } else if (!TextUtils.isEmpty(imagePath)) {
            showProgress("");
            CourseWaresB waresParam = new CourseWaresB();
            waresParam.setImagePath(imagePath);
        } else {
            finish();
        }
    }

    /**
     * 更新试听按钮的状态
     */
    private void updateAuditionButton() {
        // Preview is enabled here only for a courseware with an audio URL; a local recording
        // enables it separately in stopRecording.
        if ((!CommonUtils.isEmpty(courseWares)) && (!TextUtils.isEmpty(courseWares.getAudio_url()))) {
            findViewById(R.id.layout_audition).setEnabled(true);
            auditionImage.setImageResource(R.mipmap.activity_recorder_audition);
        } else {
            findViewById(R.id.layout_audition).setEnabled(false);
        }
    }

    /**
     * 申请应用权限
     */
    protected void requestRecordPermission() {
        // 检测录音权限
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            LogUtil.e("XX", "录音已经授权");
        } else {
            // requestPermissions exists only from API 23 on; its answer comes back in
            // onRequestPermissionsResult with request code 450.
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = new String[1];
                permissions[0] = Manifest.permission.RECORD_AUDIO;
                requestPermissions(permissions, requestCode);
            } else { // 如果系统版本低于23，直接跑到应用设置界面
                showMessageDialog("录音权限未开启", "请前往应用权限设置打开权限", "去打开",
                        "不录了", this, new DialogClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                // Button 0 opens settings for a result, so returning lands in
                                // onActivityResult and the permission is checked again; the other
                                // button closes the screen.
                                if (which == 0) {
                                    if (Build.VERSION.SDK_INT > 22) {
                                        Intent mIntent = new Intent();
                                        mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        mIntent.setData(Uri.fromParts("package",
                                                getPackageName(), null));
                                        startActivityForResult(mIntent, requestCode);
                                    } else {
                                        Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                                        startActivityForResult(mIntent, requestCode);
                                    }
                                } else {
                                    finish();
                                }
                            }
                        });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the settings screen runs the check again, which shows the dialog again if
        // the permission is still denied.
        if (requestCode==this.requestCode) {
            requestRecordPermission();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 450:
                // A denial shows the settings dialog and breaks to the super call. A grant returns
                // early without calling super, and an empty result array falls through to super.
                if (grantResults.length > 0) {
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                        showMessageDialog("录音权限未开启", "请前往应用权限设置打开权限", "去打开",
                                "不录了", this, new DialogClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialogInterface, int which) {
                                        dialogInterface.dismiss();
                                        if (which == 0) {
                                            if (Build.VERSION.SDK_INT > 22) {
                                                Intent mIntent = new Intent();
                                                mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                mIntent.setData(Uri.fromParts("package",
                                                        getPackageName(), null));
                                                // Inside this listener, requestCode is the method
                                                // parameter, which is 450 in this case.
                                                startActivityForResult(mIntent, requestCode);
                                            } else {
                                                Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                                                startActivityForResult(mIntent, requestCode);
                                            }
                                        }else{
                                            finish();
                                        }
                                    }
                                });
                        break;
                    }
                    return;
                }
                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showCourseWares(CourseWaresB wares) {
        courseWares = wares;
        // A local image path takes priority over the remote URL; with neither, the cover stays
        // unchanged.
        if (!TextUtils.isEmpty(wares.getImagePath())) {
            coverImage.setImageURI(Uri.fromFile(new File(wares.getImagePath())));
        } else if (!TextUtils.isEmpty(wares.getImage_url())) {
            imageLoader.display(wares.getImage_url(), coverImage);
        }
        if (courseWares.getAudio_time() > 0) {
            // audio_time is divided by 1000 before formatting, and the chronometer shows this
            // stored length until a recording resets its base.
            chronometer.setText(CommonUtils.formatTime(courseWares.getAudio_time() / 1000));
        }
        updateAuditionButton();
    }

    @Override
    public void showCourseWaresDetail(CourseWaresB wares) {
        // The toast appears only when there is no error reason, but RESULT_OK is set and the
        // screen closes either way.
        if (TextUtils.isEmpty(wares.getError_reason())) {
            showToast("保存成功");
        }
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected BasePresenter getPresenter() {
        // Created on the first call and reused afterwards.
        if (presenter == null) {
            presenter = new ChatPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onClick(View v) {
        // This is not an else-if, so the id checks below still run after back is handled; none of
        // them match this id.
        if (v.getId() == R.id.view_top_left) {
            onBackPressed();
        }
        int id = v.getId();
        if (id == R.id.imgView_record) {
            // Recording is refused while the current room id is above 0.
            if (FRuntimeData.getInstance().getCurrentRoomId() > 0) {
                showToast("请先退出房间，再使用录音功能！");
            } else {
                remakeLayout.setVisibility(View.VISIBLE);
                auditionLayout.setVisibility(View.VISIBLE);
                // The permission request does not block; the code below starts or pauses recording
                // whatever its outcome.
                requestRecordPermission();
                // Recorder state 1 leads to a pause. Any other state stops the preview and then
                // starts a new clip when there is no path, or resumes the current one.
                if (recorder.getState() == 1) {
                    stopRecording();
                } else {
                    audioPlayManager.stop();
                    auditionText.setText("试听");
                    if (TextUtils.isEmpty(audioPath)) {
                        startRecording();
                    } else {
                        resumeRecording();
                    }
                }
            }
        } else if (id == R.id.layout_remake) {
            // Redo: stopRecording stores pauseTime, so it is cleared afterwards. cancel() together
            // with a null audioPath makes the next record tap start a fresh file.
            uploading = false;
            updateAuditionButton();
            stopRecording();
            pauseTime = 0;
            chronometer.setBase(SystemClock.elapsedRealtime());
            recorder.cancel();
            audioPath = null;
            remakeLayout.setVisibility(View.INVISIBLE);
            auditionLayout.setVisibility(View.INVISIBLE);
        } else if (id == R.id.layout_audition) {
            if (audioPlayManager == null) {
                showToast("音频播放服务错误!");
            }
            // The label text is the play state: "正在试听" means a preview is playing, so this tap
            // stops it.
            if (auditionText.getText().equals("正在试听")) {
                audioPlayManager.stop();
                auditionText.setText("试听");
            } else {
                // Without a local clip, the courseware URL is streamed with progress shown until
                // onStartPlay hides it; otherwise the local file plays.
                if (TextUtils.isEmpty(audioPath)) {
                    if (!CommonUtils.isEmpty(courseWares) && !TextUtils.isEmpty(courseWares.getAudio_url())) {
                        auditionText.setText("正在试听");
                        showProgress("");
                        audioPlayManager.playNewUrl(courseWares.getAudio_url());
                    } else {
                        showToast("请先录制语音");
                    }
                } else {
                    auditionText.setText("正在试听");
                    audioPlayManager.playLocal(audioPath);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any unsaved recording, and undoes the listener registration made in
        // onCreateContent.
        if (!CommonUtils.isEmpty(recorder)) {
            recorder.cancel();
            recorder = null;
        }
        if (!CommonUtils.isEmpty(audioPlayManager)) {
            audioPlayManager.unRegLinstener(this);
            audioPlayManager.stop();
        }
        if (!CommonUtils.isEmpty(chronometer)) {
            chronometer.stop();
        }
        if (!CommonUtils.isEmpty(countdownTimer)) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    @Override
    public void onAudioFileSaved(String audioPath) {
        LogUtil.e("XX", "音频文件路径:" + audioPath);
        // Acts only after saveRecord has set uploading; any other call just hides the progress.
        if (uploading) {
            CourseWaresB wares = new CourseWaresB();
            if (!TextUtils.isEmpty(imagePath)) {
                wares.setImagePath(imagePath);
            }

            wares.setAudio_time(audioPlayManager.getLocalDuration(audioPath)/1000);
            LogUtil.e("XX", "音频文件时长:" + wares.getAudio_time());
            wares.setAudio_url(audioPath);
            if (!TextUtils.isEmpty(audioPath) && audioPlayManager != null) {
                // The same 10-second floor as in saveRecord, checked again on the finished file.
                if (Math.abs(audioPlayManager.getLocalDuration(audioPath)/1000) < 10) {
                    showToast("上传的音频不小于10秒!");
                    hideProgress();
                    return;
                }
                // The caller gets the path in voice_path and the duration divided by 1000 in
                // voice_duration, under result code 19001.
                Intent intent=new Intent();
                intent.putExtra("voice_path",audioPath);
                intent.putExtra("voice_duration",Math.abs(audioPlayManager.getLocalDuration(audioPath)/1000));
                setResult(19001,intent);
                finish();
            }
        }
        hideProgress();
    }

    @Override
    public void onRecordError(final int resId) {
        // Posted to the UI thread because it changes views and shows a dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopRecording();
                showMessageDialog("录音失败", "请检查应用权限设置", "去检查", "取消", RecorderActivity.this, new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // Unlike the permission dialogs, the other button here only dismisses the
                        // dialog and leaves the screen open.
                        if (which == 0) {
                            if (Build.VERSION.SDK_INT > 22) {
                                Intent mIntent = new Intent();
                                mIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                mIntent.setData(Uri.fromParts("package",
                                        getPackageName(), null));
                                startActivityForResult(mIntent, requestCode);
                            } else {
                                Intent mIntent = new Intent(Settings.ACTION_SETTINGS);
                                startActivityForResult(mIntent, requestCode);
                            }
                        }
                    }
                });
            }
        });

    }

    /**
     * 录音器准备完成后申请录音权限
     */
    @Override
    public void onRecorderReady() {
        // Hides the progress shown in onCreateContent while the recorder was being prepared.
        hideProgress();
        requestRecordPermission();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout is set before the base setup and before every lookup below.
        setContentView(R.layout.activity_recorder);
        super.onCreateContent(savedInstanceState);
        remakeImage = (ImageView) findViewById(R.id.imgView_remake);
        recordButton = (ImageView) findViewById(R.id.imgView_record);
        recordStateText = (TextView) findViewById(R.id.txt_record_state);
        auditionImage = (ImageView) findViewById(R.id.imgView_audition);
        auditionText = (TextView) findViewById(R.id.txt_audition);
        findViewById(R.id.layout_audition).setEnabled(false);
        recorder = new AudioRecorder(this);
        chronometer = (Chronometer) findViewById(R.id.txt_time);
        recordVoiceImage = (ImageView) findViewById(R.id.img_record_voice);
        recordVoiceImage.setOnClickListener(this);
        auditionLayout = findViewById(R.id.layout_audition);
        remakeLayout = findViewById(R.id.layout_remake);
        timerText = (TextView) findViewById(R.id.txt_timer);
        coverImage = (ImageView) findViewById(R.id.img_cover);
        showProgress("");
        audioPlayManager = AudioPlayManager.instance();
        // Without the shared player the screen cannot preview or measure clips, so it closes.
        if (audioPlayManager == null) {
            LogUtil.d("XX", "RecorderActivity:audioPlayManager==null");
            finish();
        } else {
            audioPlayManager.regLinstener(this); // 注册监听事件
        }
        showProgress("");
        // prepare() leads to onRecorderReady, which hides this progress and checks the permission.
        recorder.prepare();
        // The tick listener enforces the length limit for every recording timed on this
        // chronometer.
        chronometer.setOnChronometerTickListener(tickListener);
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        // The title-bar save button runs saveRecord; the left icon closes without setting a
        // result.
        setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveRecord();
            }
        });
        setTitle("录制音频");
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recordButton.setOnClickListener(this);
        remakeLayout.setOnClickListener(this);
        auditionLayout.setOnClickListener(this);
    }

    @Override
    public void onStartPlay(String audioPath) {
        // Hides the progress shown when a remote preview was requested.
        hideProgress();
    }

    @Override
    public void onError(int resId) {

    }

    @Override
    public void onCompletion() {
        // Resets the label so that the next audition tap starts playback again.
        auditionText.setText("试听");
        showToast("试听完成");
        stopVoiceAnimation();
        hideProgress();
    }

    private Chronometer.OnChronometerTickListener tickListener = new Chronometer.OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer chronometer) {

            // Seconds left before 420000 ms (420 s). At 5 seconds left, which is 415 s elapsed,
            // the countdown is shown and started once.
            double left20S = Math.floor((420000L - (SystemClock.elapsedRealtime() - chronometer.getBase())) / 1000);
            if (left20S == 5 && !countdownStarted) {
                timerText.setVisibility(View.VISIBLE);
                countdownTimer.start();
                countdownStarted = true;
            }


            // Whole seconds elapsed since the base. At 420 the recording is paused and saved,
            // which easily passes the 10-second check.
            double left21S = Math.floor((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000);
            if (left21S == 420) {
                stopRecording();
                saveRecord();

            }

        }
    };

    /**
     * 倒计时5秒
     */
    private CountDownTimer countdownTimer = new CountDownTimer(5000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows the whole seconds left; for example, 4999 ms shows 4. The same timer object is
            // reused, so each start counts 5 s again.
            timerText.setText(millisUntilFinished / 1000 + "");
        }
        @Override
        public void onFinish() {
            // Hides the digits and clears the flag, so a later recording can trigger the countdown
            // again.
            timerText.setVisibility(View.GONE);
            countdownStarted = false;
        }
    };

    private String imagePath = null;

}
