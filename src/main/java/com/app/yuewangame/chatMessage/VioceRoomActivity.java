/*
 * Runs a one-to-one voice call screen: it rings, shows the caller or callee card, and drives
 * invite, accept, refuse and hang-up through the AgoraHelper singleton, while a ChatPresenter
 * makes the server requests and calls back into the GiftVideoView methods here. The CallInfoForm
 * passed in decides the direction. The outgoing side queries the peer's status, sends the invite
 * when the peer is reported online, and gives up after 60 seconds. Once a call is accepted, both
 * sides join the call's signal and broadcast channels, and a CountDownTimer ends the call when the
 * server-given remaining seconds run out. Gifts, emojis and added time travel as Gson-encoded
 * channel messages, and AgoraEventListener.onMessageReceived plays them as animations. The flags
 * callAccepted, sessionEnded and iscomeing together choose how back, hang-up and end results
 * behave.
 */
package com.app.yuewangame.chatMessage;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.YWBaseActivity;
import com.app.chatinputmenu.popwindow.CustomPopupWindow;
import com.app.common.BasePresenter;
import com.app.common.ImageLoader;
import com.app.controller.AppController;
import com.app.form.CallInfoForm;
import com.app.model.WebSocketMsgForm;
import com.app.model.protocol.GiftBackP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.VideoResultP;
import com.app.model.protocol.VideoUserInfoP;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.model.protocol.bean.EmojiB;
import com.app.model.protocol.bean.GiftB;
import com.app.model.protocol.bean.GiftNotifyB;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.model.protocol.bean.VChatMessage;
import com.app.util.LogUtil;
import com.app.util.ScreenUtil;
import com.app.utils.AsyncImageTask;
import com.app.utils.ChatRecordStore;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.widget.ConfirmDialog;
import com.app.widget.GiftManager;
import com.app.yuewangame.chatMessage.emoji.EmojiClickListener;
import com.app.yuewangame.chatMessage.emoji.EmojiPagerHelper;
import com.app.yuewangame.chatMessage.emoji.GiftClickListener;
import com.app.yuewangame.chatMessage.presenter.ChatPresenter;
import com.app.yuewangame.chatMessage.view.GiftVideoView;
import com.app.yuewangame.chatMessage.widget.GiftPanel;
import com.app.yy.message.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.google.gson.Gson;
import com.io.agoralib.AgoraCallback;
import com.io.agoralib.AgoraHelper;
import com.io.agoralib.AgoraManager;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * @description 语音房类
 */
public class VioceRoomActivity extends YWBaseActivity implements View.OnClickListener, GiftVideoView {

    /**
     * Assigned only when the system reports a default ringtone URI, so every stop of it is guarded
     * by a null check.
     */
    private Ringtone r;
    /**
     * Copied from CallInfoForm.iscoming. When true the peer is addressed by callInfo.account,
     * otherwise by callInfo.to_user_id, and the emoji mask watches the right GIF slot instead of
     * the left one.
     */
    private boolean iscomeing;
    private AudioManager audioManager;
    private TextView callHint, callNickname;
    private ImageView acceptButton, refuseButton, micButton, speakerButton,
            emojiButton, giftButton, cancelButton;

    private View refuseAcceptLayout, cancelLayout, callView;

    private CircleImageView leftAvatar, rightAvatar, callAvatar;

    private TextView leftUsername, rightUsername, leftFollow, rightFollow, durationText, countdownText, addTimeButton;

    /**
     * Captured in initViews; onKeyDown compares its id with callInfo.account to tell a caller
     * cancelling apart from a callee refusing.
     */
    private UserDetailP myUserDetail;
    private ChatPresenter presenter;
    /**
     * Form read from getParam in onAfterCreate; click, destroy, resume and listener code read
     * callInfo.videoCallP.channel_name from it, so they need onAfterCreate to have found a form.
     */
    private CallInfoForm callInfo;
    /**
     * Sender and receiver pair saved by showVideoUser; the sender fills the left slots and the
     * receiver the right ones, and the follow, gift, GIF and add-time code all read it.
     */
    private VideoUserInfoP userInfo;
    private ImageLoader imageLoader;

    private Handler handler;

    /**
     * Set when this side taps accept or the peer accepts; afterwards back and hang-up ask for
     * confirmation instead of ending at once, and the outgoing timeout no longer ends the call.
     */
    private boolean callAccepted;

    /**
     * Seconds left, rewritten on every countdown tick.
     */
    private int remainTime = 0;
    /**
     * Remaining seconds first reported to showVideoUser; showAddTimeBanner divides it by 60 for
     * its text, so 600 seconds shows 加10分钟.
     */
    private int totalRemainTime = 0;
    /**
     * callTimer and callTimeoutTask exist only for an outgoing call that has not been answered;
     * onCallAccepted and onDestroy cancel them.
     */
    private Timer callTimer;
    private CountDownTimer countDownTimer, spareCountDownTimer;
    private TimerTask callTimeoutTask;
    private Gson gson;
    private LocalBroadcastManager broadcastManager;
    /**
     * Registered in onAfterCreate when a call form exists and unregistered in onDestroy.
     */
    private HandUpReceiver handUpReceiver;

    private ViewPager emojiPager;

    private LinearLayout smallEmojiLayout;

    private View emojiLayout;

    /**
     * Covers the emoji panel while this side's own GIF is still playing; while it is visible,
     * emoji taps send nothing.
     */
    private View grayMask;

    /**
     * Set by onCallEnded; it makes showVideoResult skip its endInvite and lets hangUp end an
     * accepted call without the dialog.
     */
    private boolean sessionEnded = false;
    /**
     * micOn and speakerOn both start true and are flipped by their buttons before being applied.
     */
    private boolean micOn = true;
    private boolean speakerOn = true;

    /**
     * Turns a tapped emoji into a SENDGIF channel message that carries the current user's id,
     * nickname, segment, optional medal and the emoji's animated URL and duration.
     */
    private EmojiClickListener emojiListener = new EmojiClickListener() {
        @Override
        public void onEmojiClick(int position, EmojiB emoji) {
            AgroaMsg msg = new AgroaMsg();
            msg.action = AgroaMsg.ActionType.SENDGIF.getVelue();
            msg.isBySelf = true;
            msg.seatInfo = new LiveSeatB();
            msg.seatInfo.setCode(emoji.getCode());
            msg.seatInfo.setUser_id(presenter.getCurrentUser().getId());
            msg.seatInfo.setNickname(presenter.getCurrentUser().getNickname());
            msg.seatInfo.setGifPicUrl(emoji.getDynamic_image_url());
            msg.seatInfo.setSegment(presenter.getCurrentUser().getSegment());
            if (!TextUtils.isEmpty(presenter.getCurrentUser().getMedal_image_url())) {
                msg.seatInfo.setMedal_image_url(presenter.getCurrentUser().getMedal_image_url());
            }
            // Seconds the receiving side keeps the GIF on screen; playGifGift turns it into a
            // delay in milliseconds.
            msg.duration = emoji.getDuration();
            // Sending is blocked while grayMask is visible, so a new emoji cannot be sent until
            // this user's previous GIF has finished; the panel closes after each send.
            if (grayMask.getVisibility() != View.VISIBLE) {
                //发送消息
                AgoraHelper.getInstance(getApplicationContext()).sendChannelMessage(callInfo.videoCallP.channel_name, new Gson().toJson(msg).toString());
                emojiLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Delegates to createPresenter, so the base class and this activity share one ChatPresenter.
     */
    @Override
    public BasePresenter getPresenter() {
        return createPresenter();
    }

    /**
     * initViews runs before the base call so that every view field is assigned before the base
     * class continues creation.
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_voice_room);
        initViews();
        super.onCreateContent(savedInstanceState);
    }

    /**
     * Binds every view field, including the gift and animation fields declared lower in the class,
     * and prepares the SVGA view.
     */
    private void initViews() {
        // Read once here; later user lookups go through presenter.getCurrentUser instead.
        myUserDetail = AppController.getInstance().getCurrentUser();
        imageLoader = new ImageLoader(R.drawable.img_load_default);
        leftAvatar = (CircleImageView) findViewById(R.id.img_voice_left_avatar);
        rightAvatar = (CircleImageView) findViewById(R.id.img_voice_right_avatar);
        leftUsername = (TextView) findViewById(R.id.tv_left_username);
        rightUsername = (TextView) findViewById(R.id.tv_right_username);
        leftFollow = (TextView) findViewById(R.id.tv_left_follow);
        rightFollow = (TextView) findViewById(R.id.tv_right_follow);
        durationText = (TextView) findViewById(R.id.tv_voice_duration);
        countdownText = (TextView) findViewById(R.id.tv_voice_call_countdowm);
        micButton = (ImageView) findViewById(R.id.img_mic);
        speakerButton = (ImageView) findViewById(R.id.img_speaker);
        emojiButton = (ImageView) findViewById(R.id.img_emoji);
        giftButton = (ImageView) findViewById(R.id.img_gift);
        addTimeButton = (TextView) findViewById(R.id.tv_add_time);
        emojiPager = (ViewPager) findViewById(R.id.view_pager_emoji);
        smallEmojiLayout = (LinearLayout) findViewById(R.id.layout_small_zero);
        emojiLayout = findViewById(R.id.layout_emoji_view);

        callView = findViewById(R.id.view_call);
        callAvatar = (CircleImageView) findViewById(R.id.img_call_avatar);
        callAvatar.setBorder(getResources().getColor(R.color.color_online_usersnums), 8);
        callNickname = (TextView) findViewById(R.id.txt_call_nickname);
        callHint = (TextView) findViewById(R.id.txt_call_hint);
        refuseAcceptLayout = findViewById(R.id.ll_call_refuse_accept);
        cancelLayout = findViewById(R.id.ll_call_cancle);
        refuseButton = (ImageView) findViewById(R.id.img_call_refuse);
        acceptButton = (ImageView) findViewById(R.id.img_call_accept);
        grayMask = findViewById(R.id.view_gray_mask);

        //加载礼物列表页面控件
        giftView = findViewById(R.id.layout_gift_view);
        giftPager = (ViewPager) findViewById(R.id.view_pager_gift);
        smallGiftLayout = (LinearLayout) findViewById(R.id.layout_small_gift);
        goldRestText = (TextView) findViewById(R.id.tv_gold_rest);
        diamondRestText = (TextView) findViewById(R.id.tv_diamond_rest);
        chooseSizeText = (TextView) findViewById(R.id.tv_choose_size);
        giveButton = (TextView) findViewById(R.id.tv_give);

        addTimeBannerText = (TextView) findViewById(R.id.tv_add_time_banner_des);
        addTimeBanner = (View) findViewById(R.id.view_add_time_banner);
        addTimeContentText = (TextView) findViewById(R.id.tv_voice_add_time_content);

        leftGifImage = (GifImageView) findViewById(R.id.img_gif_left);
        rightGifImage = (GifImageView) findViewById(R.id.img_gif_right);
        addTimeGiftImage = (ImageView) findViewById(R.id.img_addtime_gift);

        giftBannerText = (TextView) findViewById(R.id.tv_gift_banner);
        normalGiftLayout = (View) findViewById(R.id.layout_normal_gift);
        giftBannerImage = (ImageView) findViewById(R.id.img_gift_banner);
        cancelButton = (ImageView) findViewById(R.id.img_call_cancle);
        gson = new Gson();
        handler = new Handler();
        svgaImage = (SVGAImageView) findViewById(R.id.imgView_SVGA);
        // Each SVGA effect plays a single time, after which the callback's onFinished clears
        // svgaPlaying.
        svgaImage.setLoops(1);
        svgaCallback = new SVGACallback() {
            @Override
            public void onPause() {
            }

            @Override
            public void onFinished() {
                LogUtil.e("XX", "SVGA礼物播放完了");
                svgaPlaying = false;

            }

            @Override
            public void onRepeat() {
            }

            @Override
            public void onStep(int i, double v) {
            }
        };
        svgaImage.setCallback(svgaCallback);
    }

    /**
     * Starts ringing, then reads the call form. With a form, it points the presenter at the
     * session, requests the call's user info and the gift list, installs the call listener, lays
     * out the call card and listens for websocket hang-ups. Without a form, none of these steps
     * run.
     */
    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // Ringtone mode with the speakerphone on lasts until the screen is destroyed. The ringtone is
        // stopped on accept, reject, failure, end, busy and destroy.
        audioManager.setMode(AudioManager.MODE_RINGTONE);
        audioManager.setSpeakerphoneOn(true);
        if (notification != null) {
            r = RingtoneManager.getRingtone(this, notification);
            r.play();
        }
        // Hardware volume keys now adjust the voice-call stream rather than the ringing stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        callInfo = (CallInfoForm) getParam();
        if (callInfo != null) {
            iscomeing = callInfo.iscoming;
            presenter.setSessionId(callInfo.sessionId);
            // The user-pair reply is expected back through showVideoUser, and the gift reply
            // through showGiftInfo.
            presenter.requestCallInfo();
            presenter.requestGifts();
            // Registered before showCallState because the outgoing branch immediately queries the
            // peer's status, and onUserOnlineChanged acts on that peer's status changes.
            AgoraManager.getInstance().setCallback(new AgoraEventListener());
            showCallState(callInfo);

            handUpReceiver = new HandUpReceiver();
            // The action string must match the one HandUpReceiver checks.
            IntentFilter filter = new IntentFilter("websocket hand up");
            broadcastManager = LocalBroadcastManager.getInstance(this);
            broadcastManager.registerReceiver(handUpReceiver, filter);
        }
    }

    /**
     * Routes every fixed button to onClick; the quantity options live in a popup inflated on
     * demand, so bindSizeListeners wires them later.
     */
    @Override
    protected void addViewAction() {
        micButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        emojiButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        addTimeButton.setOnClickListener(this);

        acceptButton.setOnClickListener(this);
        refuseButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        goldRestText.setOnClickListener(this);
        diamondRestText.setOnClickListener(this);
        chooseSizeText.setOnClickListener(this);
        giveButton.setOnClickListener(this);
        rightFollow.setOnClickListener(this);
        leftFollow.setOnClickListener(this);
        findViewById(R.id.img_live_top_right).setOnClickListener(this);
    }

    /**
     * Outgoing: shows the callee with the waiting hint and a cancel button, and arms a one-shot
     * timeout. Incoming: shows the caller with refuse and accept buttons and hides add-time.
     */
    private void showCallState(CallInfoForm form) {
        if (!iscomeing) {

            // No invite is sent here; onUserOnlineChanged sends it once this user is reported
            // online.
            AgoraHelper.getInstance(VioceRoomActivity.this).queryUserStatus(form.to_user_id + "");
            imageLoader.displayImage(form.to_avatar, callAvatar);
            callNickname.setText(form.to_nickname);
            callHint.setText(R.string.txt_hint_call_waiting);
            refuseAcceptLayout.setVisibility(View.GONE);
            cancelLayout.setVisibility(View.VISIBLE);
            callTimer = new Timer();
            // Runs on the Timer's background thread, so the toast, the refusal toward to_user_id
            // and the end request are posted to the UI thread. They fire only if the call is still
            // unanswered.
            callTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    if (callTimer != null && !callAccepted) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showToast("对方无应答！");
                                AgoraHelper.getInstance(VioceRoomActivity.this).refuseInvite(form.videoCallP.channel_name, form.to_user_id + "", "");
                                presenter.endCall();
                            }
                        });
                    } else {
                        callTimer.cancel();
                        callTimer = null;
                    }
                }
            };
            // 60 * 1000 gives a single run after 60000 ms.
            callTimer.schedule(callTimeoutTask, 60 * 1000);
        } else {
            addTimeButton.setVisibility(View.INVISIBLE);
            imageLoader.loadImage(form.from_avatar, callAvatar, null);
            callNickname.setText(form.from_nickname);
            callHint.setText(R.string.txt_hint_call_coming);
            refuseAcceptLayout.setVisibility(View.VISIBLE);
            cancelLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When the form carries a message id, marks that stored chat record as talent_over. It always
     * sets RESULT_OK. The listener calls it on its own thread, before posting UI work.
     */
    private void notifyTalentOver() {
        if (!TextUtils.isEmpty(callInfo.getMsgId())) {
            ChatRecordStore chatStore = new ChatRecordStore();
            chatStore.updateStatus("talent_over", callInfo.getMsgId());
        }
        setResult(RESULT_OK);
        LogUtil.e("XX", "才艺邀请消息状态改变:" + callInfo.getMsgId());
    }

    @Override
    public void onClick(View v) {
        // Accept hides the call card, sends action.finish.liveroom through the controller, asks
        // the server to accept this session, and stops ringing.
        if (v.getId() == R.id.img_call_accept) {
            callView.setVisibility(View.GONE);
            presenter.getController().sendAction("action.finish.liveroom");
            presenter.acceptCall(callInfo.sessionId);
            callAccepted = true;
            if (r != null) {
                r.stop();
            }
        } else if (v.getId() == R.id.img_call_refuse) {
            // Refusing addresses the caller by callInfo.account, then tells the server and closes
            // the screen.
            AgoraHelper.getInstance(VioceRoomActivity.this).refuseInvite(callInfo.videoCallP.channel_name, callInfo.account, "");
            presenter.refuseCall();
            finish();
        } else if (v.getId() == R.id.img_call_cancle) {
            presenter.endCall();
            // Cancelling an outgoing call addresses the callee by to_user_id.
            AgoraHelper.getInstance(VioceRoomActivity.this).refuseInvite(callInfo.videoCallP.channel_name, callInfo.to_user_id + "", "");
            finish();
        } else if (v.getId() == R.id.tv_left_follow) {
            // The left slot holds the sender and the right slot the receiver, so each follow
            // button follows the user on its side; showVideoUser decides which button is visible.
            presenter.follow(userInfo.sender_info.id);
        } else if (v.getId() == R.id.tv_right_follow) {
            presenter.follow(userInfo.receiver_info.id);
        } else if (v.getId() == R.id.img_mic) {
            // The flag is flipped before being applied, so the first tap mutes the microphone.
            micOn = !micOn;
            setMicEnabled(micOn);
        } else if (v.getId() == R.id.img_speaker) {
            speakerOn = !speakerOn;
            setSpeakerEnabled(speakerOn);
        } else if (v.getId() == R.id.tv_add_time) {

        } else if (v.getId() == R.id.img_gift) {
            //礼物显示
            giftView.setVisibility(giftView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            // Opening or closing the gift panel always hides the emoji panel, so at most one panel
            // shows.
            emojiLayout.setVisibility(View.GONE);
        } else if (v.getId() == R.id.img_emoji) {
            //表情显示
            emojiLayout.setVisibility(emojiLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            // On opening, the mask mirrors this side's own GIF slot: right for the incoming side,
            // left for the outgoing side. The mask stays until that GIF ends.
            if (emojiLayout.getVisibility() == View.VISIBLE) {
                if (iscomeing) {
                    if (rightGifImage.getVisibility() == View.VISIBLE) {
                        grayMask.setVisibility(View.VISIBLE);
                    } else {
                        grayMask.setVisibility(View.GONE);
                    }
                } else {
                    if (leftGifImage.getVisibility() == View.VISIBLE) {
                        grayMask.setVisibility(View.VISIBLE);
                    } else {
                        grayMask.setVisibility(View.GONE);
                    }
                }
            } else {
                grayMask.setVisibility(View.GONE);
            }
            giftView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.img_live_top_right) {
            showExitMenu();
        } else if (v.getId() == R.id.tv_gold_rest) {
            // Gold balance taps open recharge; diamond taps open the account page.
            AppController.getFunctionRouter().openRecharge();
        } else if (v.getId() == R.id.tv_diamond_rest) {
            MobclickAgent.onEvent(getActivity(), "10025", new HashMap<String, String>());
            presenter.getController().getUrlRouter().openUrl("/m/users/account", true);
        } else if (v.getId() == R.id.tv_choose_size) {
            //弹出套餐大小
            showSizePopup();
        } else if (v.getId() == R.id.v_yixinyiyi) {
            //一心一意
            chooseSizeText.setText("1");
            // Each quantity option writes its count into chooseSizeText and then closes the popup;
            // sizePopup is null only if the popup was never opened.
            if (sizePopup != null) {
                sizePopup.dismiss();
            }
        } else if (v.getId() == R.id.v_wufulinmen) {
            //五福临门
            chooseSizeText.setText("5");
            if (sizePopup != null) {
                sizePopup.dismiss();
            }
        } else if (v.getId() == R.id.v_shiquanshimei) {
            //十全十美
            chooseSizeText.setText("10");
            if (sizePopup != null) {
                sizePopup.dismiss();
            }
        } else if (v.getId() == R.id.v_aini) {
            //爱你一生
            chooseSizeText.setText("21");
            if (sizePopup != null) {
                sizePopup.dismiss();
            }
        } else if (v.getId() == R.id.v_xiangni) {
            //想你三生
            chooseSizeText.setText("38");
            if (sizePopup != null) {
                sizePopup.dismiss();
            }
        } else if (v.getId() == R.id.v_liuliu) {
            //六六大顺
            chooseSizeText.setText("66");
            if (sizePopup != null) {
                sizePopup.dismiss();
            }
        } else if (v.getId() == R.id.v_baobao) {
            //宝宝要抱抱
            chooseSizeText.setText("188");
            if (sizePopup != null) {
                sizePopup.dismiss();
            }
        } else if (v.getId() == R.id.v_woaini) {
            //我爱你
            chooseSizeText.setText("520");
            if (sizePopup != null) {
                sizePopup.dismiss();
            }
        } else if (v.getId() == R.id.v_yishengyishi) {
            //一生一世
            chooseSizeText.setText("1314");
            if (sizePopup != null) {
                sizePopup.dismiss();
            }
        } else if (v.getId() == R.id.tv_give) {
            //赠送
            if (!CommonUtils.isNull(selectedGift)) {
                // The count is parsed from chooseSizeText, so after picking 五福临门 the text is "5"
                // and five of the selected gift are requested. parseInt throws on non-numeric
                // text, so that label must always hold a number.
                presenter.sendGift(selectedGift.getId(), Integer.parseInt(chooseSizeText.getText().toString()));
            } else {
                // Without a tapped gift nothing is sent, only this prompt.
                showToast("请选择相应礼物~~~");
            }

        }

    }

    @Override
    public void showVideoUser(VideoUserInfoP userInfo) {
        // A reply missing either user is ignored entirely, leaving the screen as it was.
        if (userInfo.sender_info == null || userInfo.receiver_info == null)
            return;
        presenter.setSender(userInfo.sender_info);
        presenter.setReceiver(userInfo.receiver_info);
        // Must be set before the accept below, because the accept payload is this whole form as
        // JSON, and the calling side reads its userInfo back in onCallAccepted.
        callInfo.userInfo = userInfo;
        if (iscomeing) {
            //被邀请
            AgoraHelper.getInstance(VioceRoomActivity.this).acceptInvite(callInfo.videoCallP.channel_name,
                    callInfo.account, gson.toJson(callInfo));
            AgoraHelper.getInstance(VioceRoomActivity.this).joinSignalChannel(callInfo.videoCallP.channel_name);
            // The callee joins the broadcast channel with receiver_channel_key, while the caller
            // uses sender_channel_key in onCallAccepted.
            AgoraHelper.getInstance(VioceRoomActivity.this).joinBroadcastChannel(callInfo.videoCallP.receiver_channel_key, callInfo.videoCallP.channel_name, presenter.getCurrentUser().getId());
            AgoraHelper.getInstance(VioceRoomActivity.this).setChannelProfile(0);

        }
        this.userInfo = userInfo;
        imageLoader.displayImage(userInfo.sender_info.avatar_small_url, leftAvatar);
        imageLoader.displayImage(userInfo.receiver_info.avatar_small_url, rightAvatar);
        leftUsername.setText(userInfo.sender_info.nickname);
        rightUsername.setText(userInfo.receiver_info.nickname);
        if (presenter.getCurrentUser() != null) {
            // Shows at most one follow button, on the other user's side, hidden when the is_follow
            // flag on the current user's own entry is set. A current user matching neither id
            // leaves both buttons as they are.
            if (presenter.getCurrentUser().getId() == userInfo.sender_info.id) {
                rightFollow.setVisibility(userInfo.sender_info.is_follow ? View.GONE : View.VISIBLE);
                leftFollow.setVisibility(View.GONE);
            } else if (presenter.getCurrentUser().getId() == userInfo.receiver_info.id) {
                rightFollow.setVisibility(View.GONE);
                leftFollow.setVisibility(userInfo.receiver_info.is_follow ? View.GONE : View.VISIBLE);
            }
        }
        // A positive remain_time makes the call timed: both labels show and the countdown starts.
        // Zero or less hides the labels and add-time and starts no countdown.
        if (userInfo.remain_time > 0) {
            countdownText.setVisibility(View.VISIBLE);
            durationText.setVisibility(View.VISIBLE);
            remainTime = userInfo.remain_time;
            totalRemainTime = userInfo.remain_time;
            durationText.setText(ScreenUtil.formatTime(userInfo.remain_time));
            //进行通话时间倒计时
            startCallCountdown(remainTime);
        } else {
            countdownText.setVisibility(View.GONE);
            durationText.setVisibility(View.GONE);
            addTimeButton.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Removes the call listener first, then stops ringing, restores normal audio mode with the
     * speaker off, unregisters the receiver, leaves both channels, cancels timers and releases the
     * shared gift panel before the base teardown.
     */
    @Override
    protected void onDestroy() {
        AgoraManager.getInstance().removeCallback();
        if (r != null) {
            r.stop();
        }
        r = null;
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(false);
        }
        audioManager = null;
        if (broadcastManager != null && handUpReceiver != null) {
            broadcastManager.unregisterReceiver(handUpReceiver);
        }
        AgoraHelper.getInstance(this).leaveSignalChannel(callInfo.videoCallP.channel_name);
        AgoraHelper.getInstance(this).leaveRtcChannel();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // callTimer is still set only while an outgoing call has neither been answered nor timed
        // out.
        if (callTimer != null) {
            callTimer.cancel();
            callTimeoutTask.cancel();
        }

        // GiftPanel is a shared instance that holds this activity's listener from showGiftInfo, so
        // it is released here.
        GiftPanel.getInstance().release();

        super.onDestroy();
    }

    /**
     * Counts down the given seconds with one-second ticks, storing and formatting the remaining
     * time on each tick, and ends the call through the presenter when time is up. It does not stop
     * an earlier timer, so showAddTimeBanner cancels the old one before calling it.
     */
    private void startCallCountdown(int second) {
        countDownTimer = new CountDownTimer(second * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                remainTime = (int) millisUntilFinished / 1000;
                durationText.setText("" + ScreenUtil.formatTime(remainTime));
                // Integer division picks the branch: 10400 ms gives 10 and reveals the big label,
                // 3200 ms gives 3 and updates it, and 11000 ms gives 11 and hides it. The label
                // therefore counts only through the last ten seconds.
                if (millisUntilFinished / 1000 == 10) {
                    countdownText.setVisibility(View.VISIBLE);
                    countdownText.setText(millisUntilFinished / 1000 + "");
                } else if (millisUntilFinished / 1000 < 10 && millisUntilFinished / 1000 >= 1) {
                    countdownText.setText(millisUntilFinished / 1000 + "");
                } else {
                    countdownText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinish() {
                showToast("会话时间到，通话结束");
                // Ending goes through the presenter; the result then comes back to
                // showVideoResult.
                presenter.endCall();
            }
        };
        countDownTimer.start();
    }

    /**
     * Announces the new remaining seconds with the bought gift's image as an addTimer message.
     * onMessageReceived on a receiving screen passes it to showAddTimeBanner, which reads action,
     * remain_time and gift_url, so these field names must match AgroaMsg.
     */
    @Override
    public void showGiftCount(int second) {
        VChatMessage vChatMessage = new VChatMessage();
        vChatMessage.gift_url = presenter.getGiftUrl();
        vChatMessage.remain_time = second;
        vChatMessage.action = "addTimer";
        //发送
        AgoraHelper.getInstance(VioceRoomActivity.this).sendChannelMessage(callInfo.videoCallP.channel_name, gson.toJson(vChatMessage));
    }

    @Override
    public void showEmojis(List<EmojiB> list) {
        // The listener is set before init builds the pages, so taps on the new pages reach
        // emojiListener.
        EmojiPagerHelper.getInstance().setListener(emojiListener);
        EmojiPagerHelper.getInstance().init(this, list, smallEmojiLayout, emojiPager);
    }


    /**
     * Creates the presenter on first use and then returns the same instance.
     */
    public ChatPresenter createPresenter() {
        if (presenter == null) {
            presenter = new ChatPresenter(this);
        }
        return presenter;
    }

    /**
     * Swaps the icon to match, then applies the state through AgoraHelper; setSpeakerEnabled below
     * follows the same pattern.
     */
    private void setMicEnabled(boolean enabled) {
        if (enabled) {
            micButton.setImageResource(R.drawable.icon_liveroom_mic_open);
        } else {
            micButton.setImageResource(R.drawable.icon_liveroom_mic_close);
        }
        AgoraHelper.getInstance(VioceRoomActivity.this).setMicEnabled(enabled);
    }

    private void setSpeakerEnabled(boolean enabled) {
        if (enabled) {
            speakerButton.setImageResource(R.drawable.icon_liveroom_speaker_open);
        } else {
            speakerButton.setImageResource(R.drawable.icon_liveroom_speaker_close);
        }
        AgoraHelper.getInstance(VioceRoomActivity.this).setSpeakerEnabled(enabled);
    }


    /**
     * Receives the end-of-call result. Unless the peer already ended the session, it sends
     * endInvite to the peer id for this direction. A timed call hands the result to
     * ignoreVideoResult instead of closing; an untimed call, or one with no user info yet,
     * finishes.
     */
    @Override
    public void showVideoResult(VideoResultP p) {
        if (!sessionEnded) {
            if (iscomeing) {
                AgoraHelper.getInstance(VioceRoomActivity.this).endInvite(callInfo.videoCallP.channel_name, callInfo.account);
            } else {
                AgoraHelper.getInstance(VioceRoomActivity.this).endInvite(callInfo.videoCallP.channel_name, callInfo.to_user_id + "");
            }
        }

        if (userInfo != null && userInfo.remain_time > 0) {
            ignoreVideoResult(p);
        } else {
            finish();
        }
    }

    /**
     * Closes the screen whatever text is passed.
     */
    @Override
    public void closeRoom(String msg) {
        finish();
    }

    /**
     * The call's channel is named: its signal channel carries the gift, emoji and add-time
     * messages, so it is joined unless this side is already in it.
     */
    @Override
    public void showMessage4(String channelName) {
        if (!TextUtils.isEmpty(channelName) && !AgoraHelper.getInstance(this).isInSignalChannel(channelName)) {
            AgoraHelper.getInstance(this).joinSignalChannel(channelName);
        }
    }

    private void ignoreVideoResult(VideoResultP p) {
    }

    /**
     * Rebuilt by every showSizePopup call; quantity clicks dismiss the latest one.
     */
    private CustomPopupWindow sizePopup;

    // 用户界面点击退出按钮弹出框
    private void showExitMenu() {
        View view = View.inflate(this, R.layout.pop_call_exit, null);
        final PopupWindow popup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setTouchable(true);
        // An empty BitmapDrawable background lets a PopupWindow close on outside touches on older
        // platform versions.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setOutsideTouchable(true);
        popup.setAnimationStyle(R.style.animation_camera_pop_menu);
        TextView exitButton = (TextView) view.findViewById(R.id.btn_exit);
        TextView reportButton = (TextView) view.findViewById(R.id.btn_report);
        TextView cancelButton = (TextView) view.findViewById(R.id.btn_cancle);
        popup.setContentView(view);
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // Exit goes through hangUp, so an accepted call still asks for confirmation.
                hangUp();
            }
        });
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                // The reported user is the peer: account for an incoming call, to_user_id for an
                // outgoing one.
                String user = iscomeing ? callInfo.account : callInfo.to_user_id + "";
                presenter.getController().getUrlRouter().openUrl("/m/complaints?user_id=" + user, true);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
        popup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Before acceptance, ends at once. After acceptance, ends directly only if the peer already
     * ended the session, otherwise asks first. onCallFailed and onCallEnded also come through
     * here.
     */
    private void hangUp() {
        if (callAccepted) {
            if (sessionEnded) {
                presenter.endCall();
            } else {
                showEndCallDialog();
            }
        } else {
            presenter.endCall();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (callAccepted) {
                // confirmDialog is reset to null when it is dismissed, so a non-null value means a
                // dialog is still up and back closes it.
                if (confirmDialog == null) {
                    showEndCallDialog();
                } else if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            } else {
                // An account equal to the user's own id marks this side as the caller. account
                // must parse as an integer here.
                if (Integer.parseInt(callInfo.account) == myUserDetail.getId()) {
                    //取消拨出
                    presenter.endCall();
                } else {
                    presenter.refuseCall();
                    AgoraHelper.getInstance(VioceRoomActivity.this).refuseInvite(callInfo.videoCallP.channel_name, callInfo.account, "");
                }
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //当前礼物图片示例
    private GiftB selectedGift;
    private View selectedGiftView;
    private View giftView;
    private ViewPager giftPager;
    private LinearLayout smallGiftLayout;
    private TextView goldRestText, diamondRestText, chooseSizeText, giveButton;

    /**
     * Shows gold and diamond balances and fills the shared gift pager, with selection routed to
     * giftSelectListener.
     */
    @Override
    public void showGiftInfo(GiftInfoP p) {
        goldRestText.setText("" + p.getGold());
        diamondRestText.setText("" + p.getDiamond());
        GiftPanel.getInstance().setOnGiftClickListener(giftSelectListener);
        GiftPanel.getInstance().show(this, p.getGifts(), smallGiftLayout, giftPager, 1);
    }

    /**
     * Single selection: the previous cell's background is set to colour 0, which is transparent,
     * the tapped cell is highlighted, and its gift is remembered.
     */
    private GiftClickListener giftSelectListener = new GiftClickListener() {
        @Override
        public void onGiftClick(int position, View v, GiftB pageBean) {
            //点中当前点击的效果
            if (!CommonUtils.isNull(selectedGiftView)) {
                selectedGiftView.setBackgroundColor(0);
            }
            selectedGiftView = v;
            v.setBackgroundResource(R.drawable.shape_item_talent_press);
            selectedGift = pageBean;
        }
    };

    /**
     * A fresh popup is anchored above the quantity label each time, and its option views are wired
     * to onClick after it is shown.
     */
    private void showSizePopup() {
        sizePopup = new CustomPopupWindow(this);
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_choose_size, null);
        sizePopup.setPopupView(contentView);
        sizePopup.showAtAnchor(chooseSizeText, Gravity.TOP, 0.0f);
        bindSizeListeners(contentView);
    }

    private void bindSizeListeners(View view) {
        view.findViewById(R.id.v_yixinyiyi).setOnClickListener(this);
        view.findViewById(R.id.v_wufulinmen).setOnClickListener(this);
        view.findViewById(R.id.v_shiquanshimei).setOnClickListener(this);
        view.findViewById(R.id.v_aini).setOnClickListener(this);
        view.findViewById(R.id.v_xiangni).setOnClickListener(this);
        view.findViewById(R.id.v_liuliu).setOnClickListener(this);
        view.findViewById(R.id.v_baobao).setOnClickListener(this);
        view.findViewById(R.id.v_woaini).setOnClickListener(this);
        view.findViewById(R.id.v_yishengyishi).setOnClickListener(this);
    }

    /**
     * Called after a paid send succeeds: closes the panel, copies the pay type and any effect
     * image onto the notification bean, refreshes balances and broadcasts a gift message. Without
     * bean data only the panel closes.
     */
    @Override
    public void showGiftBack(GiftBackP giftBackP) {
        giftView.setVisibility(View.GONE);
        GiftNotifyB giftNotifyB = giftBackP.getData();
        if (giftNotifyB != null) {
            giftNotifyB.setPay_type(giftBackP.getPay_type());
            if (!TextUtils.isEmpty(giftBackP.getGift_effect_image_url())) {
                giftNotifyB.setGift_effect_image_url(giftBackP.getGift_effect_image_url());
            }
            goldRestText.setText("" + giftBackP.getGold());
            diamondRestText.setText("" + giftBackP.getDiamond());
            AgroaMsg msg = new AgroaMsg();
            msg.action = AgroaMsg.ActionType.GIFT.getVelue();
            msg.gift = giftNotifyB;
            AgoraHelper.getInstance(getApplicationContext()).sendChannelMessage(callInfo.videoCallP.channel_name, new Gson().toJson(msg).toString());
        }
    }

    /**
     * Closes the panel and shows the payment confirmation with the selected gift's pay type and
     * the returned pay URL.
     */
    @Override
    public void updateGiftBack(GiftBackP giftBackP) {

        giftView.setVisibility(View.GONE);
        ConfirmDialog.getInstance().show(this, selectedGift.getPay_type(), giftBackP.getPay_url());
    }

    //播放礼物的动画
    private View normalGiftLayout, addTimeBanner;
    //加时的显示
    private GifImageView leftGifImage;
    private GifImageView rightGifImage;
    private TextView addTimeBannerText;
    private TextView giftBannerText;
    private ImageView giftBannerImage;
    ImageView addTimeGiftImage;
    private TextView addTimeContentText;
    private ObjectAnimator leftAnimator, rightAnimator;
    private com.nineoldandroids.animation.AnimatorSet giftAnimatorSet, addTimeAnimatorSet;

    /**
     * Shows the count badge (X1 for one or fewer, otherwise X5 for a count of five), the small
     * gift image, and a three-second pulse scaling the layout 1 to 3 to 1 on both axes. SVGA gifts
     * also play their full effect.
     */
    private void showGiftAnimation(final GiftNotifyB giftNotifyB) {
        //左边和右边
        StringBuffer sb = new StringBuffer();
        // Without both users known, nothing is shown, not even the badge.
        if (userInfo == null || userInfo.sender_info == null || userInfo.receiver_info == null) {
            return;
        }
        String leftName = userInfo.sender_info.nickname;
        String rightName = userInfo.receiver_info.nickname;
        String leftGiftName = "";
        String rightGiftName = "";
        if (leftName.length() > 4) {
            leftGiftName = leftName.substring(0, 4);
        } else {
            leftGiftName = leftName;
        }
        if (rightName.length() > 4) {
            rightGiftName = rightName.substring(0, 4);
        } else {
            rightGiftName = rightName;
        }
        giftBannerText.setText(giftNotifyB.getNum() > 1 ? "X" + giftNotifyB.getNum() : "X1");
        if (!TextUtils.isEmpty(giftNotifyB.getImage_small_url())) {
            imageLoader.displayImage(giftNotifyB.getImage_small_url(), giftBannerImage);
        }
        //播放礼物动画
        if (giftAnimatorSet != null && giftAnimatorSet.isRunning()) {
            giftAnimatorSet.cancel();
        }

        normalGiftLayout.setVisibility(View.VISIBLE);

        giftAnimatorSet = new com.nineoldandroids.animation.AnimatorSet();
        ObjectAnimator bg11 = ObjectAnimator.ofFloat(normalGiftLayout, "scaleX",
                new float[]{1f, 3f, 1f});
        ObjectAnimator bg22 = ObjectAnimator.ofFloat(normalGiftLayout, "scaleY",
                new float[]{1f, 3f, 1f});
        giftAnimatorSet.play(bg11).with(bg22);
        giftAnimatorSet.setDuration(3000);
        if (giftNotifyB.getRender_type() != null && giftNotifyB.getRender_type().equals("svga")) {
            playSvgaGift(giftNotifyB);
        }

        giftAnimatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                //隐藏掉
                normalGiftLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

            }

            @Override
            public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

            }
        });

        giftAnimatorSet.start();

    }

    /**
     * Ignores messages whose remain_time is zero or less. Otherwise it restarts the countdown from
     * the message's seconds, writes the minutes text, builds the two-name banner and slides it.
     */
    private void showAddTimeBanner(AgroaMsg msg) {
        if (msg.remain_time > 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            //实现倒计时的问题
            startCallCountdown(msg.remain_time);
            addTimeContentText.setText("加" + totalRemainTime / 60 + "分钟");
            StringBuffer sb = new StringBuffer();
            String nickName1 = userInfo.sender_info.nickname;
            String nickName2 = userInfo.receiver_info.nickname;
            String leftName = "";
            String rightName = "";
            // Nicknames longer than four characters are cut to their first four, so a
            // six-character name keeps four, while shorter names stay whole.
            if (nickName1.length() > 4) {
                leftName = nickName1.substring(0, 4);
            } else {
                leftName = nickName1;
            }
            if (nickName2.length() > 4) {
                rightName = nickName2.substring(0, 4);
            } else {
                rightName = nickName2;
            }
            sb.append("<font color='#FFEB38'>").append(leftName).append("</font>").append("送给").append("<font color='#FFEB38'>").append(rightName).append("</font>");
            // Html.fromHtml turns the font tags into coloured spans around both names.
            addTimeBannerText.setText(Html.fromHtml(sb.toString()));

            // Any earlier slide is stopped before the new sequence is built.
            if (addTimeAnimatorSet != null) {
                addTimeAnimatorSet.cancel();
            }
            // Banner already showing: y2 waits 3 s and slides out to -1000, y3 slides back in from
            // 1000 over 100 ms, and y1 waits 3 s and slides out again, for about 6.3 s in all.
            if (addTimeBanner.getVisibility() == View.VISIBLE) {
                float currentX = addTimeBanner.getTranslationX();
                addTimeAnimatorSet = new com.nineoldandroids.animation.AnimatorSet();
                ObjectAnimator y2 = ObjectAnimator.ofFloat(addTimeBanner, "translationX", new float[]{0f, -1000});
                y2.setDuration(100);
                y2.setStartDelay(3000);
                ObjectAnimator y3 = ObjectAnimator.ofFloat(addTimeBanner, "translationX", new float[]{1000, 0f});
                y3.setDuration(100);
                ObjectAnimator y1 = ObjectAnimator.ofFloat(addTimeBanner, "translationX", new float[]{0f, -1000});
                y1.setDuration(100);
                y1.setStartDelay(3000);
                addTimeAnimatorSet.play(y3).after(y2).before(y1);
            } else {
                // Banner hidden: it is made visible, slides in over 100 ms, stays 3 s, then slides
                // out.
                addTimeBanner.setVisibility(View.VISIBLE);
                addTimeAnimatorSet = new com.nineoldandroids.animation.AnimatorSet();
                ObjectAnimator y2 = ObjectAnimator.ofFloat(addTimeBanner, "translationX", new float[]{0f, -1000});
                y2.setDuration(100);
                y2.setStartDelay(3000);
                ObjectAnimator y3 = ObjectAnimator.ofFloat(addTimeBanner, "translationX", new float[]{1000, 0f});
                y3.setDuration(100);
                addTimeAnimatorSet.play(y3).before(y2);
            }
            if (!TextUtils.isEmpty(msg.gift_url)) {
                imageLoader.displayImage(msg.gift_url, addTimeGiftImage);
            }
            // Hides the banner when the sequence ends, and also when a later banner cancels it.
            addTimeAnimatorSet.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    //隐藏掉
                    addTimeBanner.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {

                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {

                }
            });

            addTimeAnimatorSet.start();
        }
    }

    Dialog dialog = null;
    /**
     * End-call confirmation; cleared on dismiss, so the next request builds a new one.
     */
    private Dialog confirmDialog = null;

    /**
     * Builds the dialog when none exists: confirm ends the call through the presenter, cancel only
     * closes it. Nothing opens while it, or the dialog field, is already showing.
     */
    private void showEndCallDialog() {
        if (confirmDialog == null) {
            confirmDialog = new AlertDialog.Builder(this)
                    .setTitle("提示").setMessage("是否要结束当前通话")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            presenter.endCall();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).create();
        }
        // Attached on every call so that any dismissal, by button or outside touch, clears the
        // field.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmDialog = null;
            }
        });
        if (confirmDialog.isShowing() || (dialog != null && dialog.isShowing())) {
            return;
        }
        confirmDialog.show();
    }

    /**
     * Call-signalling callbacks installed on AgoraManager in onAfterCreate and removed in
     * onDestroy; every body that touches views or call state is posted to the UI thread.
     */
    class AgoraEventListener implements AgoraCallback {

        /**
         * Parses each channel message as AgroaMsg, so text that fails to parse is dropped. gift
         * plays the pulse and any SVGA effect, addTimer restarts time and the banner, and SENDGIF
         * with seat info plays the GIF in its sender's slot.
         */
        @Override
        public void onMessageReceived(String channel, String uid, String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AgroaMsg msgData = null;
                    try {
                        msgData = new Gson().fromJson(msg, AgroaMsg.class);
                    } catch (Exception e) {
                        //do nothing
                    }
                    if (msgData != null && !CommonUtils.isNull((Object) msgData.action) && !TextUtils.isEmpty(msgData.action)) {
                        //礼物数据
                        if (msgData.action.equals("gift")) {
                            //礼物
                            GiftNotifyB giftB = msgData.gift;
                            if (giftB != null) {
                                showGiftAnimation(giftB);
                            }
                        } else if (msgData.action.equals("addTimer")) {
                            //加时
                            showAddTimeBanner(msgData);
                        } else if (msgData.action.equals(AgroaMsg.ActionType.SENDGIF.getVelue()) && msgData.seatInfo != null) {
                            int uId = msgData.seatInfo.getUser_id();
                            String code = msgData.seatInfo.getCode();
                            String url = msgData.seatInfo.getGifPicUrl();
                            float duration = msgData.duration;
                            // The GIF goes left when its user id equals sender_info.id and right
                            // otherwise, so showVideoUser must already have stored userInfo.
                            if(uId==userInfo.sender_info.id){
                                playGifGift(url,leftGifImage,duration,uId);
                            }else{
                                playGifGift(url,rightGifImage,duration,uId);
                            }

                        }
                    }
                }
            });
        }

        @Override
        public void onCallStatus(String channel, String uid, int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        /**
         * The peer's accept payload is its CallInfoForm JSON, whose userInfo drives showVideoUser;
         * that method sends an accept only when iscomeing is true. The listener then stops ringing
         * and the timeout, joins both channels with the sender key, and hides the call card.
         */
        @Override
        public void onCallAccepted(String channel, String uid, int reason, String msg) {
            notifyTalentOver();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    CallInfoForm str = gson.fromJson(msg, CallInfoForm.class);
                    showVideoUser(str.userInfo);
                    callAccepted = true;
                    if (r != null) {
                        r.stop();
                    }
                    // Both timeout fields are nulled so onDestroy finds nothing left to cancel.
                    if (callTimer != null) {
                        callTimer.cancel();
                        callTimeoutTask.cancel();
                        callTimer = null;
                        callTimeoutTask = null;
                    }
                    AgoraHelper.getInstance(VioceRoomActivity.this).joinSignalChannel(callInfo.videoCallP.channel_name);
                    //使用RTC Key进入房间
                    AgoraHelper.getInstance(VioceRoomActivity.this).joinBroadcastChannel(callInfo.videoCallP.sender_channel_key, callInfo.videoCallP.channel_name,  presenter.getCurrentUser().getId());
                    AgoraHelper.getInstance(VioceRoomActivity.this).setChannelProfile(0);
                    callView.setVisibility(View.GONE);
                }
            });
        }

        /**
         * Marks the chat record, tells the user the peer refused, stops ringing and closes the
         * screen.
         */
        @Override
        public void onCallRejected(String channel, String uid, int reason, String err) {
            notifyTalentOver();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(VioceRoomActivity.this, "对方已拒绝", Toast.LENGTH_LONG).show();
                    if (r != null) {
                        r.stop();
                    }
                    finish();
                }
            });
        }

        /**
         * After a failed call, hangUp ends it at once if it was never accepted, and otherwise asks
         * first.
         */
        @Override
        public void onCallFailed(String channel, String uid, int errorCode, int vendorCode, String err) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("呼叫失败");
                    if (r != null) {
                        r.stop();
                    }
                    hangUp();
                }
            });
        }

        /**
         * sessionEnded is set before hangUp, so an accepted call ends without the dialog, and
         * showVideoResult skips sending its own endInvite.
         */
        @Override
        public void onCallEnded(String channel, String uid, int reason, String msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showToast("会话结束");
                    if (r != null) {
                        r.stop();
                    }
                    sessionEnded = true;
                    hangUp();
                }
            });
        }

        /**
         * A busy peer only stops the ringing; the screen stays open until another path closes it.
         */
        @Override
        public void onPeerBusy(String channel, String uid, int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (r != null) {
                        r.stop();
                    }
                }
            });
        }

        @Override
        public void onChannelLeft(String channel) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }

        /**
         * Reacts only to reports about to_user_id. An offline status makes the caller leave both
         * channels and close the screen. Every other status sends an invite with the whole form as
         * JSON, so a new invite goes out on each such report.
         */
        @Override
        public void onUserOnlineChanged(String uid, String status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (String.valueOf(callInfo.to_user_id).equals(uid)) {
                        //off是0
                        if (status.equals("0")) {
                            showToast("对方不在线");
                            AgoraHelper.getInstance(VioceRoomActivity.this).leaveSignalChannel(callInfo.videoCallP.channel_name);
                            AgoraHelper.getInstance(VioceRoomActivity.this).leaveRtcChannel();
                            finish();
                        } else {
                            AgoraHelper.getInstance(VioceRoomActivity.this).inviteUser(callInfo.videoCallP.channel_name, callInfo.to_user_id + "", gson.toJson(callInfo));
                        }
                    }
                }
            });
        }
    }

    /**
     * Handles the local hang-up broadcast. When the form's user_id is to_user_id, endInvite
     * addresses to_user_id, otherwise it addresses account. Missing extras are ignored.
     */
    class HandUpReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (intent.getAction() != null && "websocket hand up".equals(action)) {
                WebSocketMsgForm msgForm = (WebSocketMsgForm) intent.getParcelableExtra("parcel");
                if (msgForm != null) {
                    if (msgForm.user_id == callInfo.to_user_id) {
                        AgoraHelper.getInstance(context).endInvite(callInfo.videoCallP.channel_name, callInfo.to_user_id + "");
                    } else {
                        AgoraHelper.getInstance(context).endInvite(callInfo.videoCallP.channel_name, callInfo.account + "");
                    }
                }
            }
        }
    }

    private SVGAImageView svgaImage;
    private SVGACallback svgaCallback;
    /**
     * Cleared by the SVGA callback when a one-loop effect finishes.
     */
    private boolean svgaPlaying;

    /**
     * Fills the SVGA template's image keys sender_avatar and receiver_avatar and its text keys for
     * the nicknames and the A给B送gift line. An all-seat gift uses 全麦 and GiftManager.ALLSEAT as the
     * receiver. GiftManager then plays the named animation with its music URL.
     */
    private void playSvgaGift(GiftNotifyB giftNotifyB) {
        HashMap<String, String> imageName = new HashMap<>();
        imageName.put("sender_avatar", giftNotifyB.getSender_avatar_small_url());
        HashMap<String, String> textName = new HashMap<>();
        if (giftNotifyB.isAllSeat()) {//全麦
            textName.put("receiver_nickname", "全麦");
            imageName.put("receiver_avatar", GiftManager.ALLSEAT);
        } else {
            textName.put("receiver_nickname", giftNotifyB.getUser_nickname());
            imageName.put("receiver_avatar", giftNotifyB.getUser_avatar_small_url());
        }
        textName.put("sender_nickname", giftNotifyB.getSender_nickname());
        textName.put("sender_receiver", giftNotifyB.getSender_nickname() + "给" + giftNotifyB.getUser_nickname() + "送" + giftNotifyB.getName());
        LogUtil.e("XX", "播放SVGA礼物：" + giftNotifyB.getName() + "," + giftNotifyB.getId());
        GiftManager.getIntance().showLocalGift(svgaImage, giftNotifyB.getSvga_image_name(), giftNotifyB.getSvga_image_url(), imageName, textName, true, giftNotifyB.getMusic_url());
    }

    /**
     * Loads the GIF in the background and shows it in the given slot, looping up to ten times.
     * After duration seconds (2.5 gives a 2500 ms delay) it hides the slot, detaches and recycles
     * the drawable, and, for the current user's own GIF, removes grayMask. A failed load changes
     * nothing.
     */
    private void playGifGift(String url, final GifImageView showImageAnimator, float duration,int userId) {
        //加载GIF
        new AsyncImageTask(url, new AsyncImageTask.Callback() {
            @Override
            public void onLoaded(GifDrawable gifDrawable) {
                if (gifDrawable != null) {
                    //显示完后需要灰色图片好去掉
                    gifDrawable.setLoopCount(10);
                    showImageAnimator.setVisibility(View.VISIBLE);
                    showImageAnimator.setImageDrawable(gifDrawable);
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showImageAnimator.setVisibility(View.GONE);
                            showImageAnimator.setImageDrawable(null);
                            // Checked first so a drawable that is already recycled is not recycled
                            // again.
                            if (!gifDrawable.isRecycled()) {
                                gifDrawable.recycle();
                            }

                            if(userId==presenter.getCurrentUser().getId()){
                                //gif图片结束后消掉灰色背景
                                grayMask.setVisibility(View.GONE);
                            }

                        }
                    }, (long) (duration * 1000));
                }
            }

            @Override
            public void onFailed(String msg) {

            }
        }).execute(new String[]{""});
    }

    /**
     * A non-empty tip is shown and both follow buttons are hidden; empty text changes nothing.
     */
    @Override
    public void showTip(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            showToast(txt);
            leftFollow.setVisibility(View.GONE);
            rightFollow.setVisibility(View.GONE);
        }
    }

    /**
     * Only non-empty failure text is shown.
     */
    @Override
    public void requestDataFail(String txt) {
        if (!TextUtils.isEmpty(txt)) {
            showToast(txt);
        }
    }

    /**
     * Resolves a drawable id from its field name by reflection; any failure, such as an unknown
     * name, prints the stack trace and returns a fixed fallback drawable.
     */
    int getDrawableIdByName(String name) {
        R.drawable drawable = new R.drawable();
        int id = 0;
        try {
            id = (Integer) R.drawable.class.getField(name).get(drawable);
        } catch (Exception e) {
            e.printStackTrace();
            id = com.app.hx.R.drawable.abc_btn_switch_to_on_mtrl_00001;
        }
        return id;
    }


    /**
     * If the signalling login has lapsed, logs in again with the current user id and, when the
     * call has a channel name, rejoins its signal channel before the base resume.
     */
    @Override
    protected void onResume() {
        if (!AgoraHelper.getInstance(this).isLoggedIn()) {
            AgoraHelper.getInstance(this).loginIfNeeded(presenter.getCurrentUser().getId() + "");
            if (callInfo.videoCallP != null && !TextUtils.isEmpty(callInfo.videoCallP.channel_name)) {
                AgoraHelper.getInstance(this).joinSignalChannel(callInfo.videoCallP.channel_name);
            }
        }
        super.onResume();
    }
}
