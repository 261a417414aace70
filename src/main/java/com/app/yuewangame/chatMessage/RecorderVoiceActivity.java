/*
 * Records a voice clip with a running timer, lets the user audition or discard it, then either
 * returns it to the caller or writes it into the user's profile. initData reads an InfoForm
 * parameter to pick match mode, where the start view calls uploadRecording and the presenter, or
 * save mode, where it calls submitRecording and returns the local path and duration through
 * setResult. toggleRecording moves the AudioRecorder through start, stop and resume, and the
 * Chronometer tick listener unlocks the start view after ten seconds, shows a five-second
 * countdown near seven minutes and ends the recording at seven minutes. voicePath, pausedAt,
 * hasSavedVoice and matchMode are shared state read by most handlers, and a null voicePath means
 * no local recording exists yet.
 */
package com.app.yuewangame.chatMessage;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.CommonActivity;
import com.app.controller.web.UserManager;
import com.app.core.BasePresenter;
import com.app.core.ImageLoader;
import com.app.form.InfoForm;
import com.app.jokes.feed2.UserDetailPresenter;
import com.app.jokes.media.recorder.AudioRecorder;
import com.app.jokes.media.recorder.CourseWaresView;
import com.app.jokes.protocol.model.CourseWaresB;
import com.app.jokes.view.CourseWaresListView;
import com.app.model.FRuntimeData;
import com.app.model.protocol.UserDetailP;
import com.app.service.AudioPlayManager;
import com.app.ui.DialogClickListener;
import com.app.util.FileUtils;
import com.app.util.LogUtil;
import com.app.util.ScreenUtil;
import com.app.utils.CommonUtils;
import com.app.yy.message.R;

import java.io.File;

/**
 * 录制音频
 */

public class RecorderVoiceActivity extends CommonActivity implements View.OnClickListener,
        CourseWaresListView, CourseWaresView, AudioPlayManager.AudioLinstener {

    private ImageView recordVoiceImage;
    private ImageView recordImage;

    private AnimationDrawable recordAnimation;
    /**
     * Only cleared, by discardRecording; onVoiceUploaded builds a result only while this is true.
     */
    private boolean uploadRequested;
    private TextView timerText;
    private ImageView coverImage;
    private Chronometer timeChronometer;
    private View auditionLayout;
    private TextView auditionText;
    private View remakeLayout;
    private CourseWaresB courseWares;
    /**
     * Set once in initData from InfoForm.isMatch(); picks uploadRecording over submitRecording and
     * the start view's images.
     */
    private boolean matchMode;
    /**
     * True when the caller passed an InfoForm that already has a voice; remake and audition then
     * act on remoteVoiceUrl until a local recording exists.
     */
    private boolean hasSavedVoice;
    private View startMatchView;
    private ImageLoader imageLoader;
    private AudioRecorder recorder;
    private Dialog deleteDialog;
    private View deleteDialogView;
    /**
     * 450 is also used as a literal in onRequestPermissionsResult and is passed to both settings
     * intents, so those places must agree.
     */
    protected final int requestCode = 450;//应用权限设置
    private UserDetailPresenter presenter;
    private String remoteVoiceUrl;
    private String imagePath;
    private AudioPlayManager audioPlayManager;
    private ImageView auditionImage;
    /**
     * elapsedRealtime at the last stop; resumeRecording uses it to leave paused time out of the
     * timer, and 0 means there is nothing to compensate.
     */
    private long pausedAt;
    public static final String TEXT_AUDITIONING = "正在试听";
    public static final String TEXT_AUDITION = "试听";
    /**
     * Null until the first startRecording, which names a new timestamped .mp3 in the voice
     * directory; resuming keeps the same path, and discardRecording clears it.
     */
    private String voicePath;
    /**
     * Makes the tick listener start the countdown only once per run; the countdown's onFinish
     * resets it.
     */
    private boolean countdownStarted = false;

    @Override
    protected BasePresenter getPresenter() {
        return initPresenter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recorder_voice;
    }

    @Override
    public void initData() {
        audioPlayManager = AudioPlayManager.instance();
        if (CommonUtils.isNull(audioPlayManager)) {
            LogUtil.debug("XX", "RecorderActivity:audioPlayManager==null");
            finish();
        }
        audioPlayManager.regLinstener(this);
        titleView.setText("录制音频");
        imageLoader = new ImageLoader(-1);
        recorder = new AudioRecorder(this);
        // The audition control stays disabled until a recording is stopped.
        findViewById(R.id.layout_audition).setEnabled(false);
        recordImage = (ImageView) findViewById(R.id.imgView_record);
        auditionImage = (ImageView) findViewById(R.id.imgView_audition);
        auditionText = (TextView) findViewById(R.id.txt_audition);
        timeChronometer = (Chronometer) findViewById(R.id.txt_time);
        recordVoiceImage = (ImageView) findViewById(R.id.img_record_voice);
        auditionLayout = findViewById(R.id.layout_audition);
        remakeLayout = findViewById(R.id.layout_remake);
        timerText = (TextView) findViewById(R.id.txt_timer);
        coverImage = (ImageView) findViewById(R.id.img_cover);
        startMatchView = findViewById(R.id.v_start_match);
        recorder.init();
        timeChronometer.setOnChronometerTickListener(tickListener);
        // Runs before matchMode is read, so it first shows the enabled save image; the match
        // branch below runs it again.
        refreshStartButton();
        setLeftPic(com.app.baseProduct.R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnRight = (TextView) findViewById(R.id.btn_top_right);
        // A null InfoForm is handled as save mode with no existing voice.
        InfoForm infoForm = (InfoForm) getParam();
        if (!CommonUtils.isNull(infoForm) && infoForm.isMatch()) {
            startMatchView.setVisibility(View.VISIBLE);
            startMatchView.setBackgroundResource(R.drawable.img_unstart_match);
            matchMode = true;
            // Now that matchMode is true and no voice is saved, this disables the start view until
            // a clip of at least ten seconds exists.
            refreshStartButton();
        } else {
            matchMode = false;
            startMatchView.setVisibility(View.VISIBLE);
            startMatchView.setBackgroundResource(R.drawable.img_start_save);
            if (!CommonUtils.isNull(infoForm) && infoForm.isHaveVoice()) {
                remakeLayout.setVisibility(View.VISIBLE);
                auditionLayout.setVisibility(View.VISIBLE);
                auditionLayout.setEnabled(true);
                remakeLayout.setEnabled(true);
                remoteVoiceUrl = infoForm.getVoice_url();
                hasSavedVoice = true;
                // The caller's duration is given in seconds and shown as the starting timer text.
                timeChronometer.setText(CommonUtils.formatDuration(infoForm.getDuration()));
            }
        }
    }

    @Override
    public void initListeners() {
        recordVoiceImage.setOnClickListener(this);
        recordImage.setOnClickListener(this);
        remakeLayout.setOnClickListener(this);
        auditionLayout.setOnClickListener(this);
        startMatchView.setOnClickListener(this);
    }


    /**
     * The same frame animation is used both while recording and while auditioning; the background
     * is re-read each time it starts.
     */
    private void startRecordAnimation() {
        recordAnimation = (AnimationDrawable) recordVoiceImage.getBackground();
        if (!CommonUtils.isNull(recordAnimation)) {
            recordAnimation.start();
        }
    }

    private void stopRecordAnimation() {
        if (!CommonUtils.isNull(recordAnimation)) {
            // Going back to frame 0 before stopping leaves the image in its resting look instead
            // of a mid-animation frame.
            recordAnimation.selectDrawable(0);
            recordAnimation.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            CommonUtils.hideKeyboard(this);
        }
    }

    private void startRecording() {
        LogUtil.info("XX", "RecorderVoiceActivity:开始录制");
        findViewById(R.id.layout_audition).setEnabled(false);
        recordImage.setImageResource(R.mipmap.activity_recorder_pause);
        // The millisecond timestamp gives each fresh recording its own file, for example
        // <voiceDir>/<millis>.mp3.
        voicePath = FileUtils.getVoiceDir() + File.separator
                + System.currentTimeMillis() + ".mp3";
        startRecordAnimation();
        recorder.start(voicePath);
        // Setting the base to now makes the display count from 00:00.
        timeChronometer.setBase(SystemClock.elapsedRealtime());
        timeChronometer.start();
    }

    private void resumeRecording() {
        LogUtil.info("XX", "RecorderVoiceActivity:继续录制");
        // In match mode with no saved voice this locks the start view again; the tick listener
        // unlocks it once past ten seconds.
        refreshStartButton();
        findViewById(R.id.layout_audition).setEnabled(false);
        recordImage.setImageResource(R.mipmap.activity_recorder_pause);
        startRecordAnimation();
        // Moves the base forward by the paused gap: paused at 30000 ms and resumed at 45000 ms
        // shifts it by 15000, so the display carries on from where it stopped.
        if (pausedAt > 0)
            timeChronometer.setBase(timeChronometer.getBase() + (SystemClock.elapsedRealtime() - pausedAt));
        recorder.resume();
        timeChronometer.start();
    }

    private int getRecordedSeconds() {
        // Measured from the file, not the chronometer: a 12850 ms file gives 12 seconds.
        return (int) Math.floor(audioPlayManager.getLocalDuration(voicePath) / 1000);
    }

    private void stopRecording() {
        recorder.stop();
        // Ten seconds is the minimum length accepted across this class; shorter clips leave the
        // start view as refreshStartButton sets it.
        if (getRecordedSeconds() >= 10) {
            enableStartButton();
        } else {
            refreshStartButton();
        }
        auditionImage.setImageResource(R.mipmap.activity_recorder_audition);
        findViewById(R.id.layout_audition).setEnabled(true);
        recordImage.setImageResource(R.mipmap.img_record);
        // Recorded so a later resume can leave out the paused time.
        pausedAt = SystemClock.elapsedRealtime();
        timeChronometer.stop();
        stopRecordAnimation();
    }

    private void submitRecording() {
        // With no local recording the page closes without setting a result.
        if (CommonUtils.isEmpty(voicePath)) {
            LogUtil.log("XX测试", "未录制，直接关闭页面");
            finish();
        } else {
            LogUtil.log("XX测试", "录制时长:" + getRecordedSeconds());
            if (!CommonUtils.isEmpty(voicePath) && getRecordedSeconds() >= 10) {
                // State 1 means recording, as noted in toggleRecording; stopping first ends the
                // recording before its path is returned.
                if (recorder.getState() == 1) {
                    stopRecording();
                }
                LogUtil.log("XX测试", "录音文件:" + voicePath);
                Intent intent = new Intent();
                InfoForm form = new InfoForm();
                form.setVoice_url(voicePath);
                form.setDuration(getRecordedSeconds());
                intent.putExtra("data", form);
                // -1 is the value of Activity.RESULT_OK; the caller gets the local path and
                // whole-second duration in the "data" extra.
                setResult(-1, intent);
            } else if (!CommonUtils.isEmpty(voicePath) && getRecordedSeconds() < 10) {
                // A short clip that is still recording only shows a toast and returns, so the page
                // stays open.
                if (recorder.getState() == 1) {
                    showToast("正在录制中~~~");
                    return;
                } else {
                    LogUtil.log("XX测试", "录音时间过短或没有录音~~~");
                    showToast("录音时间过短~~~");
                    // A short stopped clip is deleted and the page then closes with no result.
                    FileUtils.deleteFile(voicePath);
                }
            } else {
                LogUtil.log("XX测试", "没有录制个人音频~~~");
            }
            finish();
        }
    }

    protected UserDetailPresenter initPresenter() {
        // Created on first use and cached, so getPresenter and later calls share one presenter.
        if (presenter == null) {
            presenter = new UserDetailPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgView_record) {
            toggleRecording();
        } else if (id == R.id.layout_remake) {
            // When only a saved remote voice exists, remake starts a new recording at once; when a
            // local recording exists it asks before discarding.
            if (hasSavedVoice && CommonUtils.isEmpty(voicePath) && !CommonUtils.isEmpty(remoteVoiceUrl)) {
                toggleRecording();
            } else if (!CommonUtils.isEmpty(voicePath)) {
                showDiscardDialog();
            }
        } else if (id == R.id.layout_audition) {
            toggleAudition();
        } else if (id == R.id.v_start_match) {
            if (matchMode) {
                uploadRecording();
            } else {
                submitRecording();
            }
        }
    }

    public void uploadRecording() {
        // Stops an active recording first so the duration check below reads the finished file.
        if (recorder.getState() == 1) {
            stopRecording();
        }
        if (!CommonUtils.isEmpty(voicePath) && getRecordedSeconds() >= 10) {
            // Writes the local path and seconds into the user detail held by UserManager and sends
            // it through the presenter; its list callback then leads to onListLoaded.
            UserDetailP userDetailP = UserManager.getInstance().getUserDetail();
            userDetailP.setVoice_file_url(voicePath);
            LogUtil.log("XX测试", "录制时长:" + getRecordedSeconds());
            LogUtil.log("XX测试", "音频文件路径:" + voicePath);
            userDetailP.setVoice_duration(getRecordedSeconds());
            presenter.updateUserDetail(userDetailP);
        } else if (!CommonUtils.isEmpty(voicePath) && getRecordedSeconds() < 10) {
            LogUtil.log("XX测试", "录音时间过短或没有录音~~~");
            showToast("录音时间过短~~~");
            FileUtils.deleteFile(voicePath);
        } else {
            LogUtil.log("XX测试", "没有录制个人音频~~~");
        }
    }

    private void enableStartButton() {
        // Match mode with no saved voice shows the start-match image; every other case shows the
        // save image.
        if (!hasSavedVoice && matchMode) {
            startMatchView.setBackgroundResource(R.drawable.img_start_match);
        } else {
            startMatchView.setBackgroundResource(R.drawable.img_start_save);
        }
        startMatchView.setClickable(true);
        startMatchView.setEnabled(true);
    }

    private void refreshStartButton() {
        // Locks the start view only in match mode without a saved voice; save mode always leaves
        // it usable.
        if (!hasSavedVoice && matchMode) {
            startMatchView.setBackgroundResource(R.drawable.img_unstart_match);
            startMatchView.setClickable(false);
            startMatchView.setEnabled(false);
        } else {
            startMatchView.setBackgroundResource(R.drawable.img_start_save);
            startMatchView.setClickable(true);
            startMatchView.setEnabled(true);
        }
    }

    private void toggleAudition() {
        if (CommonUtils.isNull(audioPlayManager)) {
            showToast("音频播放服务错误!");
        } else if (FRuntimeData.getInstance().getCurrentRoomId() > 0) {
            showToast("请先退出房间，再使用录音功能！");
        } else if (CommonUtils.isEqual(auditionText.getText(), TEXT_AUDITIONING)) {
            audioPlayManager.stop();
            stopRecordAnimation();
            auditionText.setText(TEXT_AUDITION);
        } else {
            startRecordAnimation();
            if (TextUtils.isEmpty(voicePath)) {
                if (!CommonUtils.isNull(courseWares) && !TextUtils.isEmpty(courseWares.getAudio_url())) {
                    auditionText.setText(TEXT_AUDITIONING);
                    // The progress view shown here is hidden by onStartPlay, onCompletion,
                    // onRequestFailed or onVoiceUploaded.
                    showProgress("");
                } else if (!hasSavedVoice && CommonUtils.isEmpty(voicePath)) {
                    showToast("请先录制语音");
                }
            }
            auditionText.setText(TEXT_AUDITIONING);
            // The remote URL is played only when there is no local recording and a saved voice
            // exists; otherwise the local file is played.
            if (CommonUtils.isEmpty(voicePath) && !CommonUtils.isEmpty(remoteVoiceUrl) && hasSavedVoice) {
                audioPlayManager.playNewUrl(remoteVoiceUrl);
            } else {
                audioPlayManager.playLocal(voicePath);
            }
        }
    }

    private void discardRecording() {
        uploadRequested = false;
        refreshAuditionState();
        // stopRecording sets pausedAt, so it is zeroed right after, stopping the next recording
        // from being shifted by an old pause.
        stopRecording();
        pausedAt = 0l;
        timeChronometer.setBase(SystemClock.elapsedRealtime());
        recorder.release();
        // A null path makes the next toggleRecording call startRecording with a new file instead
        // of resuming.
        voicePath = null;
        refreshStartButton();
        remakeLayout.setVisibility(View.INVISIBLE);
        auditionLayout.setVisibility(View.INVISIBLE);
    }

    private void toggleRecording() {
        if (FRuntimeData.getInstance().getCurrentRoomId() > 0) {
            showToast("请先退出房间，再使用录音功能！");
        } else {
            remakeLayout.setVisibility(View.VISIBLE);
            auditionLayout.setVisibility(View.VISIBLE);
            CommonUtils.hideKeyboard(this);
            // 状态1：正在录制
            if (recorder.getState() == 1) {
                stopRecording();
            } else {
                // Playback is stopped and the label reset so audition and recording never run
                // together.
                audioPlayManager.stop();
                auditionText.setText(TEXT_AUDITION);
                if (TextUtils.isEmpty(voicePath)) {
                    startRecording();
                } else {
                    resumeRecording();
                }
            }
        }
    }

    @Override
    public void onVoiceUploaded(String url) {
        LogUtil.info("XX测试", "音频文件路径:" + url);
        if (uploadRequested) {
            CourseWaresB course = new CourseWaresB();
            if (!TextUtils.isEmpty(imagePath)) {
                course.setImagePath(imagePath);
            }
            // Duration comes from the file in milliseconds, divided to seconds.
            course.setAudio_time(audioPlayManager.getLocalDuration(url) / 1000);
            LogUtil.info("XX测试", "音频文件时长:" + course.getAudio_time());
            course.setAudio_url(url);
            if (!TextUtils.isEmpty(url) && audioPlayManager != null) {
                // A clip of at least ten seconds is returned with result code 19001 and the
                // voice_path and voice_duration extras; shorter ones only get a toast.
                if (Math.abs(audioPlayManager.getLocalDuration(url) / 1000) >= 10) {
                    Intent intent = new Intent();
                    intent.putExtra("voice_path", url);
                    intent.putExtra("voice_duration", Math.abs(audioPlayManager.getLocalDuration(url) / 1000));
                    setResult(19001, intent);
                    finish();
                } else {
                    showToast("上传的音频不小于10秒!");
                }
            }
        }
        // Runs in every case so a progress view left by toggleAudition is closed.
        hideProgress();
    }

    @Override
    public void onRecordError(int errorCode) {
        // Recorder errors may arrive off the main thread, so view updates and the dialog are
        // posted with runOnUiThread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopRecording();
                showMessageDialog("录音失败", "请检查应用权限设置", "去检查", "取消", RecorderVoiceActivity.this, new DialogClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            // API 23 and up opens this app's details screen via a package URI;
                            // older versions open general settings, and both return to
                            // onActivityResult with code 450.
                            if (Build.VERSION.SDK_INT > 22) {
                                Intent localIntent = new Intent();
                                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivityForResult(localIntent, RecorderVoiceActivity.this.requestCode);
                            } else {
                                Intent localIntent = new Intent("android.settings.SETTINGS");
                                startActivityForResult(localIntent, RecorderVoiceActivity.this.requestCode);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRequestFailed() {
        hideProgress();
        CommonUtils.hideKeyboard(this);
    }

    @Override
    public void onStartPlay(String PlayPath) {
        // Playback has begun, so the progress view shown for courseware audio is no longer needed.
        hideProgress();
    }

    @Override
    public void onError(int errorCode) {

    }

    @Override
    public void onCompletion() {
        // Resetting the label lets the next tap start playback again instead of stopping it.
        auditionText.setText(TEXT_AUDITION);
        showToast("试听完成");
        stopRecordAnimation();
        hideProgress();
    }

    public void showDiscardDialog() {
        // The dialog and its view are built once and reused; the button listeners are set again on
        // each call.
        if (deleteDialog == null) {
            deleteDialog = new Dialog(this, com.app.baseProduct.R.style.custom_dialog2);
        }
        if (deleteDialogView == null) {
            deleteDialogView = LayoutInflater.from(this).inflate(R.layout.pop_details_delete, null, false);
        }
        deleteDialog.setContentView(deleteDialogView);
        Button cancelBtn = (Button) deleteDialogView.findViewById(R.id.btn_pop_cancel);
        Button deleteBtn = (Button) deleteDialogView.findViewById(R.id.btn_pop_define);
        TextView content = (TextView) deleteDialogView.findViewById(R.id.txt_center_content);
        content.setText("你已录制音频，是否放弃录制内容？");
        deleteBtn.setText("放弃");
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        });
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                discardRecording();
                if (deleteDialog != null) {
                    deleteDialog.dismiss();
                }
            }
        });
        deleteDialog.setCancelable(true);
        deleteDialog.show();
        // Size and gravity are applied after show(); the width is 80% of the screen, e.g. 1080 px
        // gives 864.
        WindowManager.LayoutParams params = deleteDialog.getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = (int) (0.8 * ScreenUtil.getScreenWidth(this));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        deleteDialog.getWindow().setAttributes(params);
    }

    @Override
    public void onListLoaded() {
        // After the presenter's callback, the app moves on to MatchCPActivity and deletes the
        // local file, since the recording is no longer needed.
        goTo(MatchCPActivity.class);
        requestDataFinish();
        FileUtils.deleteFile(voicePath);
        finish();
    }

    private void refreshAuditionState() {
        // Audition is enabled only when the loaded courseware has an audio URL.
        if (!CommonUtils.isNull(courseWares) && !TextUtils.isEmpty(courseWares.getAudio_url())) {
            findViewById(R.id.layout_audition).setEnabled(true);
            auditionImage.setImageResource(R.mipmap.activity_recorder_audition);
        } else {
            findViewById(R.id.layout_audition).setEnabled(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 450:
                // Only the first result is checked; an empty result array, as when the request is
                // cancelled, shows nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showMessageDialog(
                            "录音权限未开启",
                            "请前往应用权限设置打开权限",
                            "去打开", "不录了", this, new DialogClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (which == 0) {
                                        if (Build.VERSION.SDK_INT > 22) {
                                            Intent localIntent = new Intent();
                                            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                            localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                                            startActivityForResult(localIntent, RecorderVoiceActivity.this.requestCode);
                                        } else {
                                            Intent localIntent = new Intent("android.settings.SETTINGS");
                                            startActivityForResult(localIntent, RecorderVoiceActivity.this.requestCode);
                                        }
                                    } else {
                                        // Choosing not to open settings closes the recording page.
                                        finish();
                                    }
                                }
                            });
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showCourse(CourseWaresB course) {
        courseWares = course;
        // A local image path is preferred over the remote image URL.
        if (!TextUtils.isEmpty(courseWares.getImagePath())) {
            coverImage.setImageURI(Uri.fromFile(new File(courseWares.getImagePath())));
        } else if (!TextUtils.isEmpty(courseWares.getImage_url()))
            imageLoader.display(courseWares.getImage_url(), coverImage);
        // audio_time is read here as milliseconds and shown in seconds.
        if (courseWares.getAudio_time() > 0)
            timeChronometer.setText(CommonUtils.formatDuration(courseWares.getAudio_time() / 1000));
        refreshAuditionState();
    }

    @Override
    public void showCourseDetail(CourseWaresB course) {
        // The toast is skipped when there is an error reason, but RESULT_OK is still set and the
        // page closes either way.
        if (TextUtils.isEmpty(course.getError_reason())) {
            showToast("保存成功");
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    private Chronometer.OnChronometerTickListener tickListener = new Chronometer.OnChronometerTickListener() {
        @Override
        public void onChronometerTick(Chronometer chronometer) {
            //录制超过10秒后，开始/保存按钮可点击
            if ((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000 > 10) {
                enableStartButton();
            }
            // Seconds left until 420000 ms equal 5 when elapsed is just over 414000 ms up to
            // 415000 ms; with about one tick per second this starts the countdown once, near 6:55.
            if (Math.floor((7 * 60 * 1000 - (SystemClock.elapsedRealtime() - chronometer.getBase())) / 1000) == 5
                    && !countdownStarted) {
                timerText.setVisibility(View.VISIBLE);
                countdownTimer.start();
                countdownStarted = true;
            }
            // Elapsed seconds reach 420 from 420000 ms; the clip is stopped and then uploaded or
            // submitted by mode, and since the chronometer stops, this runs once.
            if (Math.floor((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000) == 7 * 60) {
                stopRecording();
                if (matchMode) {
                    uploadRecording();
                } else {
                    submitRecording();
                }
            }
        }
    };

    /**
     * Five seconds at one-second ticks to match the window the tick listener opens before the
     * seven-minute limit.
     */
    private CountDownTimer countdownTimer = new CountDownTimer(5 * 1000, 1000) {
        @Override
        public void onTick(long l) {
            // Shows whole seconds left, e.g. 3990 ms remaining shows 3.
            timerText.setText(String.valueOf(l / 1000));
        }

        @Override
        public void onFinish() {
            timerText.setVisibility(View.GONE);
            countdownStarted = false;
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releasing and nulling the recorder ends its hold on the audio input once the page is
        // gone.
        if (!CommonUtils.isNull(recorder)) {
            recorder.release();
            recorder = null;
        }
        if (!CommonUtils.isNull(audioPlayManager)) {
            // Unregistering stops playback callbacks from reaching this destroyed activity.
            audioPlayManager.unRegLinstener(this);
            audioPlayManager.stop();
        }
        if (!CommonUtils.isNull(timeChronometer)) {
            timeChronometer.stop();
        }
        if (!CommonUtils.isNull(countdownTimer)) {
            // Cancelling stops onTick and onFinish from changing views after destruction.
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
}
