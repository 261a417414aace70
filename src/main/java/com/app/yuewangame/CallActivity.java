package com.app.yuewangame;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.activity.SimpleCoreActivity;
import com.app.base.BasePresenter;
import com.app.base.ImageLoader;
import com.app.controller.AppController;
import com.app.form.CallInfoForm;
import com.app.model.WebSocketMsgForm;
import com.app.model.protocol.UserDetailP;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.yuewangame.chatMessage.presenter.ChatActionPresenter;
import com.app.yuewangame.chatMessage.view.ChatBaseView;
import com.google.gson.Gson;
import com.io.agoralib.AgoraHelper;
import com.io.agoralib.AgoraCallback;
import com.io.agoralib.AgoraManager;
import com.yougeng.main.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A single voice-call screen for both roles. callInfo.iscoming chooses the callee UI and flow;
 * otherwise it is the caller. State changes are sent to the server with callInfo.call_no.
 */
public class CallActivity extends SimpleCoreActivity implements
        View.OnClickListener, ChatBaseView {
    /**
     * These are the status codes passed to submitChatAction, so changing a value changes what the
     * server receives.
     */
    public static int STATE_CALLING = 0, STATE_RINGING = 1, STATE_NO_ANSWER = 2, STATE_REFUSED = 3, STATE_CANCELLED = 4, STATE_ENDED = 5, STATE_ACCEPTED = 6;

    private CircleImageView avatarView;
    private TextView nicknameView, hintView;
    private View acceptLayout, cancelLayout, endLayout, backButton;
    private ImageView refuseButton, acceptButton, cancelButton;
    private TextView endButton;
    private Chronometer timer;
    private ImageLoader imageLoader;
    private boolean isIncoming;
    private CallInfoForm callInfo;

    private LocalBroadcastManager broadcastManager;
    private HangUpReceiver hangUpReceiver;
    private ChatActionPresenter presenter;
    private Gson gson;
    private UserDetailP currentUser;
    private boolean isConnected = false;

    @Override
    protected BasePresenter getPresenter() {
        return getCallPresenter();
    }

    protected ChatActionPresenter getCallPresenter() {
        if (presenter == null) {
            presenter = new ChatActionPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.activity_call);
        gson = new Gson();
        currentUser = AppController.getInstance().getCurrentUser();
        imageLoader = new ImageLoader(com.app.hx.R.drawable.avatar_default_round);
        backButton = findViewById(R.id.img_back);
        avatarView = (CircleImageView) findViewById(R.id.img_call_avatar);
        avatarView.setBorder(getResources().getColor(R.color.color_online_usersnums),
                8);
        nicknameView = (TextView) findViewById(R.id.txt_call_nickname);
        hintView = (TextView) findViewById(R.id.txt_call_hint);
        timer = (Chronometer) findViewById(com.app.hx.R.id.chronometer);
        timer.setFormat("计时：%s");
        acceptLayout = findViewById(R.id.ll_call_refuse_accept);
        cancelLayout = findViewById(R.id.ll_call_cancle);
        endLayout = findViewById(R.id.ll_call_end);
        refuseButton = (ImageView) findViewById(R.id.img_call_refuse);
        acceptButton = (ImageView) findViewById(R.id.img_call_accept);
        cancelButton = (ImageView) findViewById(R.id.img_call_cancle);
        endButton = (TextView) findViewById(R.id.txt_call_end);
        // getParam() must yield a CallInfoForm, because iscoming is read from it immediately.
        callInfo = (CallInfoForm) getParam();
        isIncoming = callInfo.iscoming;
        bindCallInfo(callInfo);
    }

    @Override
    protected void addViewAction() {
        refuseButton.setOnClickListener(this);
        acceptButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        agoraListener = new AgoraEventListener();
        AgoraManager.getInstance().setCallback(agoraListener);
        // The caller joins the channel straight away with channel_key. The callee joins only on
        // accept, using receiver_channel_key.
        if (callInfo != null && !callInfo.iscoming) {//主动打电话
            AgoraHelper.getInstance(this).joinSignalChannel(callInfo.chanle_name);
            AgoraHelper.getInstance(this).joinBroadcastChannel(callInfo.channel_key, callInfo.chanle_name, currentUser.getId());
            AgoraHelper.getInstance(this).setChannelProfile(0);
        } else if (callInfo != null && callInfo.iscoming) { //被动打电话
        }
        hangUpReceiver = new HangUpReceiver();
        // This action string must match the sender's exactly. HangUpReceiver checks it again.
        IntentFilter intentFilter = new IntentFilter("websocket hand up");
        broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.registerReceiver(hangUpReceiver, intentFilter);
    }

    /**
     * 1、加载用户头像；2、设置昵称；3、设置主叫被叫UI
     */
    private void bindCallInfo(CallInfoForm callInfo) {
        if (callInfo != null) {
            LogUtil.debug("sz", callInfo.toString());
            if (!isIncoming) {
                // The result arrives in onUserStatus. Status "0" closes the screen; any other
                // status sends the invite.
                AgoraHelper.getInstance(this).queryUserStatus(callInfo.to_user_id + "");
                imageLoader.displayAvatar(callInfo.to_avatar,
                        avatarView, null);
                nicknameView.setText(callInfo.to_nickname);
                hintView.setText(R.string.txt_hint_call_waiting);
                acceptLayout.setVisibility(View.GONE);
                cancelLayout.setVisibility(View.VISIBLE);
                endLayout.setVisibility(View.GONE);
            } else {
                imageLoader.displayAvatar(
                        callInfo.from_avatar, avatarView, null);
                nicknameView.setText(callInfo.from_nickname);
                hintView.setText(R.string.txt_hint_call_coming);
                acceptLayout.setVisibility(View.VISIBLE);
                cancelLayout.setVisibility(View.GONE);
                endLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // The ringtone plays for both caller and callee. It is stopped on accept, refuse, hang-up
        // and in finish().
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        audioManager.setSpeakerphoneOn(true);
        if (uri != null) {
            ringtone = RingtoneManager.getRingtone(this, uri);
            ringtone.play();
        }
        // Volume keys then adjust the voice-call stream rather than the ringer.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // Only the caller reports STATE_CALLING and arms the no-answer timeout.
        if (!isIncoming) {//主动拨打电话，告诉服务器当前正在拨打电话
            reportState(STATE_CALLING);
            timeoutTimer = new Timer();
            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // This runs on the Timer thread, so the toast, endInvite and finish() are
                    // posted to the UI thread. Once connected, the timer just cancels itself.
                    if (timeoutTimer != null && !isConnected) {
                        reportState(STATE_NO_ANSWER);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("对方无应答！");
                                AgoraHelper.getInstance(CallActivity.this).endInvite(callInfo.chanle_name, callInfo.to_user_id + "");
                                finish();
                            }
                        });
                    } else {
                        timeoutTimer.cancel();
                        timeoutTimer = null;
                    }
                }
            };
            // 60000 ms, so the call counts as unanswered after one minute.
            timeoutTimer.schedule(timeoutTask, 60000);//1分钟后仍未接通
        }

        // Runtime permission requests exist only from API 23, hence SDK_INT > 22.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT > 22) {
            // 检查权限
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 10000);
        }
    }

    @Override
    public void onClick(View view) {
        int vId = view.getId();
        if (vId == R.id.img_call_refuse) {//拒绝
            // Refuse and accept address the peer by callInfo.account. Cancel and end on the caller
            // side use to_user_id.
            AgoraHelper.getInstance(this).refuseInvite(callInfo.chanle_name,
                    callInfo.account, "");// 拒绝电话
            reportState(STATE_REFUSED);
            finish();
        } else if (vId == R.id.img_call_accept) {//接听
            // Accept order: report the state, join with the receiver key, accept the invite, then
            // switch the UI. Setting isConnected blocks back navigation.
            reportState(STATE_ACCEPTED);
            AgoraHelper.getInstance(this).joinSignalChannel(callInfo.chanle_name);
            AgoraHelper.getInstance(this).joinBroadcastChannel(callInfo.receiver_channel_key,
                    callInfo.chanle_name, currentUser.getId());
            AgoraHelper.getInstance(this).setChannelProfile(0);
            AgoraHelper.getInstance(this).acceptInvite(callInfo.chanle_name,
                    callInfo.account, "");// 接听电话
            if (ringtone != null) {
                ringtone.stop();
            }
            isConnected = true;
            acceptLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.GONE);
            endLayout.setVisibility(View.VISIBLE);
            timer.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.INVISIBLE);
            timer.start();
            // setBase right after start() resets the Chronometer so the display starts from 00:00.
            timer.setBase(SystemClock.elapsedRealtime());
        } else if (vId == R.id.img_call_cancle) {//取消
            reportState(STATE_CANCELLED);
            AgoraHelper.getInstance(this).endInvite(callInfo.chanle_name,
                    callInfo.to_user_id + "");// 取消电话
            finish();
        } else if (vId == R.id.txt_call_end) {//结束通话
            if (isIncoming) {
                AgoraHelper.getInstance(this).endInvite(callInfo.chanle_name, callInfo.account + "");
            } else {
                AgoraHelper.getInstance(this).endInvite(callInfo.chanle_name, callInfo.to_user_id + "");
            }
            timer.stop();
            finish();
        } else if (vId == R.id.img_back) {
            // Once connected, back is refused. Before that it acts as refuse (callee) or cancel
            // (caller), and each of those reports state and finishes.
            if (isConnected) {
                showToast("请先结束通话，再关闭页面！");
            } else {
                if (isIncoming) {
                    refuseButton.performClick();
                } else {
                    cancelButton.performClick();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared first so that Agora events no longer reach this activity while
        // it is being torn down.
        AgoraManager.getInstance().clearCallback();
        if (ringtone != null) {
            ringtone.stop();
        }
        ringtone = null;
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
        }
        audioManager = null;
        AgoraHelper.getInstance(this).leaveSignalChannel(callInfo.chanle_name);
        AgoraHelper.getInstance(this).leaveRtcChannel();
        if (hangUpReceiver != null) {
            broadcastManager.unregisterReceiver(hangUpReceiver);
            hangUpReceiver = null;
        }
        super.onDestroy();
    }

    /**
     * presenter is only assigned in getCallPresenter(), so that must have run before any state is
     * reported.
     */
    private void reportState(int status) {
        presenter.submitChatAction(callInfo.call_no, status);
    }

    /**
     * The timeout, ringtone and hang-up receiver are all released here, so every exit path that
     * calls finish() cleans them up. onDestroy unregisters the receiver too when the screen is
     * destroyed without finish.
     */
    @Override
    public void finish() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
        timer.stop();
        if (ringtone != null)
            ringtone.stop();
        broadcastManager.unregisterReceiver(hangUpReceiver);
        hangUpReceiver = null;
        super.finish();
    }

    class HangUpReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String receiverAction = intent.getAction();
            if (intent.getAction() != null
                    && "websocket hand up".equals(receiverAction)) {
                WebSocketMsgForm websocketMsg = intent
                        .getParcelableExtra("parcel");
                if (websocketMsg != null) {
                    // A hang-up sent by the callee (to_user_id) ends the call with to_user_id. Any
                    // other sender ends it with account.
                    if (websocketMsg.user_id == callInfo.to_user_id) {
                        AgoraHelper
                                .getInstance(context).endInvite(
                                callInfo.chanle_name,
                                callInfo.to_user_id + "");
                    } else {
                        AgoraHelper
                                .getInstance(context).endInvite(
                                callInfo.chanle_name,
                                callInfo.account + "");
                    }
                }
            }
        }
    }

    class AgoraEventListener implements AgoraCallback {
        @Override
        public void onUserStatus(String userId, String status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only status events for the callee are acted on. "0" means offline.
                    if (String.valueOf(callInfo.to_user_id).equals(userId)) {
                        if (status.equals("0")) {
                            showToast("对方不在线");
                            AgoraHelper.getInstance(CallActivity.this).leaveSignalChannel(callInfo.chanle_name);
                            AgoraHelper.getInstance(CallActivity.this).leaveRtcChannel();
                            CommonUtils.closeActivity(CallActivity.this);
                        } else {
                            // The whole callInfo is serialized with Gson as the invite's extra
                            // payload.
                            AgoraHelper.getInstance(CallActivity.this).inviteUser(callInfo.chanle_name, callInfo.to_user_id + "", gson.toJson(callInfo));
                        }
                    }
                }
            });
        }

        @Override
        public void onInviteAccepted(String channelName, String account, int uid, String extra) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The peer accepted. This mirrors the local accept UI, and isConnected stops
                    // the no-answer task from ending the call.
                    isConnected = true;
                    acceptLayout.setVisibility(View.GONE);
                    cancelLayout.setVisibility(View.GONE);
                    endLayout.setVisibility(View.VISIBLE);
                    if (ringtone != null)
                        ringtone.stop();
                    timer.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.INVISIBLE);
                    timer.start();
                    timer.setBase(SystemClock.elapsedRealtime());
                }
            });
        }

        @Override
        public void onInviteRefused(String channelName, String account, int uid, String extra) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("对方已拒绝");
                    AgoraHelper.getInstance(CallActivity.this).leaveSignalChannel(callInfo.chanle_name);
                    if (ringtone != null)
                        ringtone.stop();
                    CommonUtils.closeActivity(CallActivity.this);
                }
            });
        }

        @Override
        public void onInviteDelivered(String channelName, String account, int uid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reportState(STATE_ACCEPTED);
                }
            });
        }

        @Override
        public void onInviteEndedByPeer(String channelName, String account, int uid, String extra) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("对方已挂断");
                    AgoraHelper.getInstance(CallActivity.this).leaveSignalChannel(callInfo.chanle_name);
                    AgoraHelper.getInstance(CallActivity.this).leaveRtcChannel();
                    if (ringtone != null)
                        ringtone.stop();
                    timer.stop();
                    finish();
                }
            });
        }

        @Override
        public void onInviteEndedBySelf(String channelName, String account, int uid) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reportState(STATE_ENDED);
                    AgoraHelper.getInstance(CallActivity.this).leaveSignalChannel(callInfo.chanle_name);
                    AgoraHelper.getInstance(CallActivity.this).leaveRtcChannel();
                    if (ringtone != null)
                        ringtone.stop();
                    CommonUtils.closeActivity(CallActivity.this);
                }
            });
        }

        @Override
        public void onInviteFailed(String channelName, String account, int uid, int code, String extra) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @Override
        public void onMessage(String channelName, String account, String message) {

        }

        @Override
        public void onCallEnded(String channelName) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showToast("对方已经结束通话");
                    AgoraHelper.getInstance(CallActivity.this).leaveSignalChannel(callInfo.chanle_name);
                    AgoraHelper.getInstance(CallActivity.this).leaveRtcChannel();
                    CommonUtils.closeActivity(CallActivity.this);
                }
            });
        }
    }

    private Ringtone ringtone;
    private AudioManager audioManager;
    private AgoraEventListener agoraListener;
    private Timer timeoutTimer;
    private TimerTask timeoutTask;

	/**
	 * Same rule as the on-screen back button. Once connected, back is refused.
	 */
	@Override
	public void onBackPressed() {
		if(isConnected){
            showToast("请先结束通话，再关闭页面！");
		}else{
			if(isIncoming){
				refuseButton.performClick();
			}else{
				cancelButton.performClick();
			}
			super.onBackPressed();
		}
	}

}
