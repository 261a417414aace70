/*
 * Pre-call screen shown to both sides of a one-to-one video call. It then carries on into the call
 * through the base class. The role is fixed once in onCreateContent: if the call's account equals
 * the current user, this side is the caller. The caller starts a 60-second timeout, queries the
 * callee's online status and sends the invite from onUserOnlineStatus. The callee hears the
 * ringtone and accepts by loading user info, which showUserInfo sends back with acceptInvite
 * before joining the channel. Signalling callbacks move to the UI thread to accept, close or defer
 * closing. A local "websocket hand up" broadcast also ends the screen, and onDestroy undoes the
 * audio changes, the receiver, the global join flag and the signal channel.
 */
package com.app.yuewangame.chatMessage.videoChat.views;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.CallInfoForm;
import com.app.image.ImageLoader;
import com.app.model.FRuntimeData;
import com.app.model.WebSocketMsgForm;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.VideoUserInfoP;
import com.app.model.protocol.bean.VChatMessage;
import com.app.util.LogUtil;
import com.app.utils.ChatRecordStore;
import com.app.widget.CircleImageView;
import com.app.yy.message.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.io.agoralib.AgoraCallback;
import com.io.agoralib.AgoraHelper;
import com.io.agoralib.AgoraManager;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class VideoChatReadyActivity extends RTCVideoWithFUActivity implements AgoraCallback {
    private View waitView;
    private View baseLayout;
    private CountDownTimer timeoutTimer;
    private TextView cancelText;
    private AudioManager audioManager;
    private Ringtone ringtone; //用于播放视频聊天邀请铃声
    private boolean isCaller;
    private View otherEventLayout;
    private CircleImageView otherAvatarView;
    private TextView fromNameText;
    private TextView tipText;
    private ImageView backgroundView;
    private ImageLoader avatarLoader = new ImageLoader(0);
    private UserDetailP currentUser;

    private HandUpReceiver handUpReceiver; //对方挂断接受广播
    LocalBroadcastManager broadcastManager;
    public static String LOG_TAG = "wzc";

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        // This activity receives the manager's call events until onDestroy clears the callback.
        AgoraManager.getInstance().setCallback(this);
        currentUser = AppController.getInstance().getCurrentUser();
        waitView = findViewById(R.id.layout_wait_view);
        baseLayout = findViewById(R.id.layout_activity_base);
        cancelText = (TextView) findViewById(R.id.txt_me_cancle);
        otherEventLayout = findViewById(R.id.layout_other_event);
        otherAvatarView = (CircleImageView) findViewById(R.id.img_other_avatar);
        fromNameText = (TextView) findViewById(R.id.txt_from_name);
        tipText = (TextView) findViewById(R.id.txt_tip);
        backgroundView = (ImageView) findViewById(R.id.img_all_bg);

        // callInfo is an inherited field; it is replaced only when getCallInfo returns something,
        // so a null result keeps the inherited value.
        if (getCallInfo() != null) {
            callInfo = getCallInfo();
        }

        LogUtil.d(LOG_TAG, "onCreateContent()-form:" + new Gson().toJson(callInfo));
        // account is a numeric string; Integer.valueOf throws NumberFormatException if it is not
        // numeric. A match means the current user started the call.
        if (Integer.valueOf(callInfo.account) == currentUser.getId()) {
            isCaller = true;
            // Only the caller gets the timeout timer; the callee only starts ringing.
            initViews();

        } else {
            //播放被呼叫铃声
            startGiftQueue();
        }

        // sessionId must parse as an int, or parseInt throws here before any views are set up.
        presenter.setVideoId(Integer.parseInt(callInfo.sessionId));
        initEffectViews();

        // For the caller, this starts the online-status query whose answer arrives in
        // onUserOnlineStatus and leads to the invite.
        showExitDialog();
        handUpReceiver = new HandUpReceiver();   //监听挂断广播
        // The action string must match both the sender's broadcast and the check in
        // HandUpReceiver.
        IntentFilter intentFilter = new IntentFilter("websocket hand up");   //挂断广播标识
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(handUpReceiver, intentFilter);   //注册广播
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus goes to the wait view whenever the window regains focus; acceptCall drops this
        // once the call starts.
        if (hasFocus) {
            waitView.setFocusable(true);
            waitView.requestFocus();
        }
    }

    /**
     * The audio mode and speakerphone change even when no default ringtone exists; in that case
     * nothing plays and ringtone stays null.
     */
    private void startGiftQueue() {
        Uri videoChatUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        audioManager.setSpeakerphoneOn(true);   //打开扬声器
        if (videoChatUri != null) {
            ringtone = RingtoneManager.getRingtone(this, videoChatUri);
            ringtone.play();
        }
    }

    void initViews() {
        //设置超时时间为60s
        timeoutTimer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                cancelText.performClick();
            }
        }.start();
    }

    void initEffectViews() {
        // Stays empty when no avatar is found, and that empty string is still passed to Glide for
        // the background.
        String imageUrl = "";
        // The callee sees the inviter's avatar and nickname and falls back to the current user's
        // own when the call data lacks them.
        if (!isCaller) {
            otherEventLayout.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(callInfo.from_avatar)) {
                imageUrl = callInfo.from_avatar;
                avatarLoader.loadImage(callInfo.from_avatar, otherAvatarView, R.drawable.avatar_default_round);
            } else if (!TextUtils.isEmpty(currentUser.getAvatar_file())) {
                imageUrl = currentUser.getAvatar_file();
                avatarLoader.loadImage(currentUser.getAvatar_file(), otherAvatarView, R.drawable.avatar_default_round);
            }

            if (!TextUtils.isEmpty(callInfo.from_nickname)) {
                fromNameText.setText(callInfo.from_nickname);
            } else if (!TextUtils.isEmpty(currentUser.getNickname())) {
                fromNameText.setText(currentUser.getNickname());
            }
            tipText.setText("发来视频通话邀请..");
        } else {
            // The caller sees the callee's avatar and nickname, with no fallback.
            otherEventLayout.setVisibility(View.GONE);
            cancelText.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(callInfo.to_avatar)) {
                imageUrl = callInfo.to_avatar;
                avatarLoader.loadImage(callInfo.to_avatar, otherAvatarView, R.drawable.avatar_default_round);
            }
            fromNameText.setText(TextUtils.isEmpty(callInfo.to_nickname) ? "" : callInfo.to_nickname);
            tipText.setText("正在等待对方接受视频邀请..");
        }
        // A failure while loading the blurred background is printed and ignored so it cannot stop
        // screen setup.
        try {
            //加载背景
            Glide.with(this).load(imageUrl)
                    .bitmapTransform(new Transformation[]{
                            new BlurTransformation(this, 40),
                            new CenterCrop(this)
                    })
                    .into(backgroundView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void showExitDialog() {
        if (isCaller) {
            if (callInfo.videoCallP != null) {
                AgoraHelper.getInstance(this).queryUserStatus(callInfo.to_user_id + "");
            }
        }
    }

    @Override
    protected void acceptVideo() {
        int currentRoomId = FRuntimeData.getInstance().getCurrentRoomId();
        // A positive room id means the user is in a live room, which is asked to close before the
        // call is accepted.
        if (currentRoomId > 0) {
            presenter.getController().sendAction("action.finish.liveroom");
        }

        if (callInfo != null) {
            presenter.loadVideoUserInfo();
        }
    }

    @Override
    protected void cancelVideo() {
        showToast("聊天已取消!");
        presenter.loadVideoResult();
        // Tells the callee, addressed by to_user_id, that the invite was withdrawn, then closes
        // the screen through stopGiftQueue.
        AgoraHelper.getInstance(this).endInvite(callInfo.videoCallP.channel_name, String.valueOf(callInfo.to_user_id));   //发送邀请取消信息
        stopGiftQueue();
    }

    /**
     * Marks the stored chat record as "talent_over" only when the call has a message id, but sets
     * RESULT_OK in every case.
     */
    private void reportTalentOver() {
        if (!TextUtils.isEmpty(callInfo.getMsgId())) {
            new ChatRecordStore().updateStatus("talent_over", callInfo.getMsgId());
        }
        setResult(Activity.RESULT_OK);
        LogUtil.e("XX", "才艺邀请消息状态改变:" + callInfo.getMsgId());
    }

    @Override
    protected void refuseVideo() {
        // The ringtone is stopped and cleared only while it is playing.
        if (ringtone != null) {
            if (ringtone.isPlaying()) {
                ringtone.stop();
                ringtone = null;
            }
        }
        presenter.loadGeneralResult();
        showToast("已拒绝，聊天结束!");
        // The refusal is addressed to callInfo.account, which is the caller's id.
        AgoraHelper.getInstance(this).refuseInvite(callInfo.videoCallP.channel_name, String.valueOf(callInfo.account), "");
        stopGiftQueue();
    }


    @Override
    public void showUserInfo(VideoUserInfoP userInfo) {
        if (ringtone != null) {
            if (ringtone.isPlaying()) {
                ringtone.stop();
            }
        }
        // onCallHangUp later reads remain_time from this userInfo.
        callInfo.userInfo = userInfo;
        LogUtil.d(LOG_TAG, "connectSuccess:" + new Gson().toJson(callInfo));

        // The whole callInfo, now including userInfo, is sent as the accept payload; the caller's
        // onCallInvite parses it into a CallInfoForm.
        AgoraHelper.getInstance(this).acceptInvite(callInfo.videoCallP.channel_name, callInfo.account, new Gson().toJson(callInfo));// 第一个uid为频道名,第二个uid为用户uid
        acceptCall(callInfo);
    }

    /**
     * Shared by both roles: the callee reaches it from showUserInfo, and the caller from
     * onCallInvite with the form the callee sent.
     */
    void acceptCall(CallInfoForm form) {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        // Focus is taken away before the wait view is hidden, so onWindowFocusChanged no longer
        // keeps it focused.
        waitView.setFocusable(false);
        waitView.setFocusableInTouchMode(false);
        waitView.requestFocus();
        waitView.setVisibility(View.GONE);
        baseLayout.setVisibility(View.VISIBLE);
        // The local account joins with the sender key under its own account id; the other side
        // joins with the receiver key under to_user_id.
        if (isLocalAccount()) {
            AgoraHelper.getInstance(VideoChatReadyActivity.this).joinVideoChannel(form.videoCallP.sender_channel_key, form.videoCallP.channel_name, Integer.valueOf(form.account));
        } else {
            AgoraHelper.getInstance(VideoChatReadyActivity.this).joinVideoChannel(form.videoCallP.receiver_channel_key, form.videoCallP.channel_name, form.to_user_id);
        }
        // A global flag that onDestroy resets to false.
        FRuntimeData.getInstance().setJoinVChat(true);
        initVideoChat(form);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Ringing restarts for the callee, not yet chatting, only when the ringtone or audio
        // manager is missing, for example after onDestroy-style cleanup.
        if (!isVideoChatting && !isLocalAccount()) {
            if (ringtone == null || audioManager == null) {
                Uri videoChatUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                // Unlike startGiftQueue, the mode changes only when the speakerphone was off.
                if (audioManager.isSpeakerphoneOn() == false) {
                    audioManager.setSpeakerphoneOn(true);
                    audioManager.setMode(AudioManager.MODE_RINGTONE);
                }
                if (videoChatUri != null) {
                    ringtone = RingtoneManager.getRingtone(this, videoChatUri);
                    ringtone.play();
                }
            }
        }

        // If the signalling session was lost while paused, this logs in again and rejoins the
        // call's signal channel when a channel name exists.
        if (!AgoraHelper.getInstance(this).isLoggedIn()) {
            AgoraHelper.getInstance(this).loginIfNeeded(String.valueOf(currentUser.getId()));
            if (callInfo.videoCallP != null && !TextUtils.isEmpty(callInfo.videoCallP.channel_name)) {
                AgoraHelper.getInstance(this).joinSignalChannel(callInfo.videoCallP.channel_name);
            }
        }
    }

    /**
     * 退出视频聊天界面，初始化相关属性
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets shared state first, so other screens stop treating the user as in a call even if
        // later cleanup steps fail.
        FRuntimeData.getInstance().setJoinVChat(false);
        presenter.onDestroy();
        AgoraManager.getInstance().clearCallback();
        isVideoChatting = false;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        // The audio manager is set only when ringing was started, so the caller's audio is left
        // untouched.
        if (audioManager != null) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }

        // The ringtone and audio manager are cleared only if the ringtone was still playing at
        // destroy time.
        if (ringtone != null) {
            if (ringtone.isPlaying()) {
                ringtone.stop();
                ringtone = null;
                audioManager = null;
            }
        }

        // Pairs with the registration in onCreateContent; a receiver left registered would keep
        // calling presenter on a finished activity.
        broadcastManager.unregisterReceiver(handUpReceiver);
        handUpReceiver = null;

        if (callInfo.videoCallP != null && !TextUtils.isEmpty(callInfo.videoCallP.channel_name)) {
            AgoraHelper.getInstance(this).leaveSignalChannel(callInfo.videoCallP.channel_name);
        }
    }

    /**
     * Closes the screen; the isFinishing check avoids a second finish when several end paths fire
     * together.
     */
    public void stopGiftQueue() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onLoginSuccess(String account) {

    }

    @Override
    public void onCallPending(String channel, String account, int i) {

    }

    @Override
    public void onCallInvite(String channel, String account, int i, final String formJson) {
        // Runs on the callback's thread, before the switch to the UI thread.
        reportTalentOver();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(formJson)) {
                    // An empty payload is ignored, which leaves the caller on the wait screen.
                    CallInfoForm form = new Gson().fromJson(formJson, CallInfoForm.class);
                    acceptCall(form);
                }
            }
        });
    }

    @Override
    public void onCallRejected(String channel, String account, int i, String s1) {
        reportTalentOver();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast("对方拒绝了你的视频邀请!");
                finish();
            }
        });
    }

    @Override
    public void onCallEnded(String channel, String account, int i, final int duration, final String reason) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                presenter.loadVideoResult();
                stopGiftQueue();
            }
        });
    }

    @Override
    public void onCallHangUp(String channel, String account, int i, String s1) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Once chatting, the choice depends on remaining time; before that, the other side
                // hung up while the invite was pending.
                if (isVideoChatting) {
                    LogUtil.d(LOG_TAG, "form:" + new Gson().toJson(callInfo));
                    // With remain_time above 0, the screen is not closed here; isFinishPending is
                    // set and the call duration is requested. userInfo is assigned in showUserInfo.
                    if (callInfo != null && callInfo.userInfo.remain_time > 0) {
                        isFinishPending = true;
                        presenter.loadVideoDuration();
                    } else {
                        showToast("对方已挂断，聊天结束!");
                        cancelCountDown();
                        finish();
                    }
                } else {
                    showToast("对方已挂断，聊天结束!");
                    stopGiftQueue();
                }
            }
        });
    }

    @Override
    public void onCallNoAnswer(String channel, String account, int i) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a toast is shown; the screen stays open, and the 60-second timer or the
                // user closes it.
                if (!isVideoChatting) {
                    showToast("超时未接听!");
                }
            }
        });
    }

    @Override
    public void onUserOnlineStatus(final String uid, final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status for any other uid is ignored. A non-numeric uid makes Integer.valueOf
                // throw here.
                if(!TextUtils.isEmpty(uid) && Integer.valueOf(uid)==callInfo.to_user_id){
                    // "0" counts as offline: the result is recorded and the screen closes. Any
                    // other value sends the invite with the serialized callInfo as payload.
                    if (status.equals("0")) {
                        showToast("对方不在线");
                        presenter.loadVideoResult();
                        stopGiftQueue();
                    } else {
                        AgoraHelper.getInstance(VideoChatReadyActivity.this).inviteUser(callInfo.videoCallP.channel_name, String.valueOf(callInfo.to_user_id),
                                new Gson().toJson(callInfo));
                    }
                }
            }
        });
    }

    @Override
    public void onChannelMessage(String channel, String account, String message) {
        LogUtil.d("wzc", "VideoChatReadyActivity:receiveChanalMsg" + message);
        // The condition is true for any non-null message, including an empty one.
        if (!TextUtils.isEmpty(message) || message != null) {
            Gson gson = new Gson();
            try {
                VChatMessage vChatMessage = gson.fromJson(message, VChatMessage.class);
                // Only IllegalStateException from parsing or handling is swallowed; other
                // exceptions still propagate.
                super.handleMessage(vChatMessage);
            } catch (java.lang.IllegalStateException e) {
            }
        }
    }

    /**
     * 监听对方挂断接受广播
     */
    class HandUpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (intent.getAction() == null) {
                return;
            }
            if ("websocket hand up".equals(action)) {
                // The form is used only as a presence check; a broadcast without the "parcel"
                // extra does not end the call.
                WebSocketMsgForm form = intent.getParcelableExtra("parcel");
                if (form == null) {
                    return;
                }
                presenter.loadVideoResult();
                finish();
            }
        }
    }
}
