/*
 * Runs the shared screen of a one-to-one video call. It inflates the layout, wires the
 * beauty-effect controls to abstract apply hooks that a subclass implements, and reacts to JSON
 * VChatMessage objects exchanged on the Agora signalling channel. onCreateContent builds the
 * views; initVideoChat, called later by the subclass, fills in the other party's profile, starts
 * the paid-time countdown and joins the channel. handleMessage moves incoming messages onto the UI
 * thread, where SVGA gifts are queued for a background thread that plays them one at a time.
 * Banners, camera locks and extra time update the screen there too. A call ends through the exit
 * dialog or the back key, then the presenter's result callbacks, then the evaluation dialog.
 */
package com.app.yuewangame.chatMessage.videoChat.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.YWBaseActivity;
import com.app.controller.AppController;
import com.app.form.CallInfoForm;
import com.app.form.UserForm;
import com.app.listener.GiftSendCallback;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.model.protocol.GiftBackP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.VideoResultP;
import com.app.model.protocol.bean.GiftB;
import com.app.model.protocol.bean.GiftNotifyB;
import com.app.model.protocol.bean.VChatMessage;
import com.app.model.protocol.bean.VideoUserInfoB;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.widget.GiftManager;
import com.app.yuewangame.chatMessage.videoChat.callback.GiftCallback;
import com.app.yuewangame.chatMessage.videoChat.callback.IdCallback;
import com.app.yuewangame.chatMessage.videoChat.callback.VideoChatView;
import com.app.yuewangame.chatMessage.videoChat.presenter.VideoChatPresenter;
import com.app.yuewangame.chatMessage.videoChat.test.DefaultOptions;
import com.app.yuewangame.chatMessage.videoChat.widget.AddTimerDialog;
import com.app.yuewangame.chatMessage.videoChat.widget.EvaluationDialog;
import com.app.yy.message.R;
import com.google.gson.Gson;
import com.io.agoralib.AgoraHelper;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

import io.agora.rtc.RtcEngine;

import java.util.HashMap;
import java.util.LinkedList;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * FU视频通话相关UI
 */
public abstract class FUBaseUIActivity extends YWBaseActivity implements View.OnClickListener, View.OnTouchListener, VideoChatView {

    /**
     * 美颜滤镜 相关view
     */
    private DiscreteSeekBar filterSeekBar;
    /**
     * Holds the views for blur levels 0 to 6; the array index is the level passed to
     * applyBlurLevel.
     */
    private TextView[] blurLevelViews;
    private TextView faceShapeGoddessView;
    private TextView faceShapeCelebrityView;
    private TextView faceShapeNaturalView;
    private TextView faceShapeDefaultView;

    /**
     * 通话界面 相关view
     */
    private CircleImageView avatarView;
    private TextView nameView;
    private ImageView followTagView;
    private ImageView addTimerView;
    private SVGAImageView giftSvgaView;
    private SVGACallback svgaCallback;
    private TextView countDownView;
    private View giftBannerView;
    private TextView totalCountDownView;
    private RelativeLayout overlayLayout;

    /**
     * 加时提醒 相关view
     */
    private View timerBannerView;

    /**
     * 人脸检测 相关view
     */
    protected TextView faceDetectView;

    /**
     * 录制视频 相关view
     */
    protected Button recordingButton;

    /**
     * 系统错误 相关view
     */
    protected TextView systemErrorView;

    /**
     * 标示语 相关view
     */
    protected TextView hintView;

    /**
     * 校准中提示 相关view
     */
    protected TextView calibratingTextView;

    /**
     * 底部bar 相关view
     */
    protected View bottomBarView;

    /**
     * 通话信息
     */
    protected CallInfoForm callInfo;

    /**
     * 视频通话presenter
     */
    protected VideoChatPresenter presenter;

    /**
     * 用户信息
     */
    protected UserDetailP userDetail;

    /**
     * 本地视频view
     */
    protected GLSurfaceView localVideoView;

    /**
     * 远端view容器
     */
    protected FrameLayout remoteVideoContainer;

    /**
     * 声网自带的view
     */
    protected SurfaceView remoteVideoView;

    protected boolean isCallActive;


    /**
     * 美颜效果 相关参数
     */
    private RecyclerView effectRecyclerView;
    private DefaultOptions effectAdapter;
    private LinearLayout effectSelectBlock;
    private LinearLayout skinBeautySelectBlock;
    private LinearLayout faceShapeBlock;
    private Button chooseEffectButton;
    private Button chooseFilterButton;
    private Button chooseBeautyFilterButton;
    private Button chooseSkinBeautyButton;
    private Button chooseFaceShapeButton;
    private final String logTag = "FUBaseUIActivity";
    /**
     * View ids in blur-level order, so position i in this array is level i; its length also sizes
     * blurLevelViews.
     */
    private int[] blurLevelIds = new int[]{R.id.blur_level0,
            R.id.blur_level1, R.id.blur_level2, R.id.blur_level3, R.id.blur_level4,
            R.id.blur_level5, R.id.blur_level6};
    private int blurLevelIndex = 0;
    /**
     * The paid-time countdown, null when none runs. startCountDown, cancelCountDown, showGiftVideo
     * and onDestroy each cancel it and set it back to null before any replacement.
     */
    private CountDownTimer countDownTimer = null;
    private ImageLoader imageLoader = new ImageLoader(0);
    /**
     * Set by initVideoChat. Before that, only the accept, cancel and refuse buttons respond, the
     * effect seekbars do nothing, and the back key ends the invitation instead of asking.
     */
    protected boolean isVideoChatting = false;
    /**
     * Last raw screen position of the pointer for each dragged view, keyed by the view itself so
     * several draggable views can share onTouch.
     */
    private HashMap<View, int[]> touchOffsets = new HashMap<>();

    /**
     * 下次点击摄像头按钮时发送的锁定状态
     */
    private boolean cameraLocked = true;
    private AddTimerDialog addTimerDialog = null;

    /**
     * 结束通话后等待结算时为true, 此时返回键直接关闭页面
     */
    protected boolean isFinishPending = false;
    /**
     * Non-null only while the exit dialog exists; both the cancel button and the dismiss listener
     * reset it, so the next request builds a new dialog.
     */
    private AlertDialog exitDialog = null;
    /**
     * Receives the star rating picked in the evaluation dialog and forwards it to the presenter.
     */
    private IdCallback filterListener = new IdCallback() {
        @Override
        public void onIdReady(int star) {
            presenter.submitRating(star);
        }
    };

    /**
     * Animation of the extra-time banner, kept so that a new banner can cancel one still running.
     */
    private AnimatorSet giftTimerAnimator = null;
    /**
     * Null until startGiftQueue runs; it is replaced only when the previous thread is no longer
     * alive.
     */
    private Thread giftQueueThread = null;
    /**
     * Volatile because the queue thread reads it while the UI thread clears it in stopGiftQueue.
     */
    private volatile boolean isQueueRunning = true;
    /**
     * True from the moment the queue thread hands a gift to the player until
     * SVGACallback.onFinished or the thread's timeout clears it; volatile for the same
     * cross-thread reason.
     */
    private volatile boolean isSvgaPlaying = false;
    /**
     * First-in, first-out list of SVGA gifts waiting to play. Every access locks on the activity
     * instance, which handleMessage (adding) and the queue thread (removing) share.
     */
    private LinkedList<GiftNotifyB> svgaGiftQueue = null;
    private AnimatorSet giftBannerAnimator = null;

    /**
     * Creates the presenter on first request and returns that same instance on later calls.
     */
    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new VideoChatPresenter(this);
        }
        return presenter;
    }

    /**
     * Takes the CallInfoForm passed as the launch parameter when one exists. It then sets the
     * content view before initViews, because every findViewById there needs the inflated layout.
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        if (getParam() != null) {
            callInfo = (CallInfoForm) getParam();
        }
        initLayout();
        initViews();
    }

    /**
     * Restarts the on-screen countdown from remainTime seconds, replacing any running timer and
     * hiding the last-ten-seconds label until it is needed again. Ticks come once a second. For
     * remainTime 65 the timer runs 65000 ms, and the total label shows the formatted remaining
     * seconds on every tick. The large label appears once 10000 ms or less remain, showing 10, 9
     * and so on from integer division of the milliseconds.
     */
    private void startCountDown(int remainTime) {
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        if(countDownView.getVisibility() == View.VISIBLE){
            countDownView.setVisibility(View.GONE);
        }
        countDownTimer = new CountDownTimer(remainTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                totalCountDownView.setText(CommonUtils.formatTime((int)(millisUntilFinished / 1000)) + "");
                if (millisUntilFinished <= 10000) {
                    countDownView.setVisibility(View.VISIBLE);
                    String time = millisUntilFinished / 1000 + "";
                    countDownView.setText(time + "");
                }
            }
            @Override
            public void onFinish() {
                // remain_time here is the value stored in callInfo, not the time left; a positive
                // value marks a paid call. Only the caller ends the invitation and asks the
                // presenter for the duration, so one side alone sends the hang-up.
                if (callInfo.userInfo.remain_time > 0) {
                    if (isLocalAccount() && isVideoChatting) {
                        AgoraHelper.getInstance(FUBaseUIActivity.this).endInvite(presenter.getSessionTag(), String.valueOf(callInfo.to_user_id));
                        presenter.loadVideoDuration();
                    }
                    countDownView.setVisibility(View.GONE);
                }
                // Clearing the field lets cancelCountDown and later restarts see that no timer is
                // running.
                countDownTimer = null;
            }
        };
        countDownTimer.start();
    }

    public CallInfoForm getCallInfo() {
        return callInfo;
    }

    /**
     * Each call fetches the engine from the AgoraHelper singleton instead of caching it.
     */
    public RtcEngine getRtcEngine() {
        return AgoraHelper.getInstance(this).getRtcEngine();
    }


    /**
     * Starts the gift-queue thread before the queue list exists; the thread's null check on
     * svgaGiftQueue covers that gap. It also loads gift data, the current user and the call-screen
     * views, and sets the SVGA view to play each animation once.
     */
    private void initViews() {
        startGiftQueue();
        presenter.initGiftInfo();
        svgaGiftQueue = new LinkedList<>();
        userDetail = presenter.getCurrentUser();
        bottomBarView = findViewById(R.id.main_bottom);
        giftSvgaView = findViewById(R.id.svga_view);
        timerBannerView = findViewById(R.id.layout_addtimer_banner);
        giftSvgaView.setLoops(1);
        svgaCallback = new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                // Lets the queue thread move on to the next gift; without this, the thread waits
                // for its timeout of about 15 seconds.
                isSvgaPlaying = false;
                LogUtil.e("XX", "SVGA礼物播放完了");
            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {

            }
        };
        giftSvgaView.setCallback(svgaCallback);

        avatarView = findViewById(R.id.civ_user_avatar);
        nameView = findViewById(R.id.txt_name);
        followTagView = findViewById(R.id.img_follow_tag);
        countDownView = findViewById(R.id.txt_count_down);
        addTimerView = findViewById(R.id.img_add_timer);
        giftBannerView = findViewById(R.id.layout_send_gift_banner);
        totalCountDownView = findViewById(R.id.txt_total_count_down);
        remoteVideoContainer = findViewById(R.id.remote_video_view_container);
        // A renderer view for the remote stream is created only while the container is still
        // empty; it is not attached to the container here.
        if (remoteVideoContainer.getChildCount() < 1) {
            remoteVideoView = RtcEngine.CreateRendererView(getBaseContext());
        }
    }

    /**
     * Switches the screen into the active-call state for the given call. It sets up the effect
     * controls, stores the call, and fills in the other party's avatar, name and follow tag. It
     * then chooses how the add-time button shows and starts the countdown for paid calls. Last, it
     * joins the signalling channel under the presenter's session tag and calls the subclass hook
     * onCallReady.
     */
    protected void initVideoChat(CallInfoForm callInfo) {
        initEffectViews();
        this.callInfo = callInfo;
        isVideoChatting = true;
        LogUtil.debug("dev", "initVideoChat" + new Gson().toJson(callInfo));
        presenter.setSessionTag(callInfo.videoCallP.channel_name);
        presenter.setSessionTag(callInfo.sessionId);
        VideoUserInfoB userInfoB = null;
        // When the local user is the account holder (the caller), the other party is the receiver;
        // otherwise it is the sender.
        if (isLocalAccount()) {
            userInfoB = callInfo.userInfo.receiver_info;
        } else {
            userInfoB = callInfo.userInfo.sender_info;
        }
        if (!TextUtils.isEmpty(userInfoB.avatar_60x60_url)) {
            imageLoader.displayImage(userInfoB.avatar_60x60_url, avatarView, R.drawable.avatar_default_round);
        }
        if (!TextUtils.isEmpty(userInfoB.nickname)) {
            nameView.setText(userInfoB.nickname);
        }
        // The follow button shows only while the local user does not yet follow the other party.
        if (userInfoB.is_follow) {
            followTagView.setVisibility(View.GONE);
        } else {
            followTagView.setVisibility(View.VISIBLE);
        }
        // In a paid call the caller can buy more time, while the callee's button stays invisible
        // but keeps its space. Free calls remove the button entirely.
        if (callInfo.userInfo.remain_time > 0) {
            if (isLocalAccount()) {
                addTimerView.setVisibility(View.VISIBLE);
            } else {
                addTimerView.setVisibility(View.INVISIBLE);
            }
        } else {
            addTimerView.setVisibility(View.GONE);
        }

        // 全局维护一个总的倒计时
        if (callInfo.userInfo.remain_time > 0) {
            // A free call (remain_time 0 or below) shows no countdown and starts no timer, so no
            // timer ends it automatically.
            totalCountDownView.setVisibility(View.VISIBLE);
            startCountDown(callInfo.userInfo.remain_time);
        } else {
            totalCountDownView.setVisibility(View.INVISIBLE);
        }
        // Joining comes after setSessionTag, since the tag read here names the channel that later
        // sendChannelMessage calls address.
        AgoraHelper.getInstance(this).joinSignalChannel(presenter.getSessionTag());
        onCallReady();
    }

    /**
     * 初始化布局
     */
    void initLayout() {
        setContentView(R.layout.activity_videochatready);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //Set up the contents' brightness.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 0.7F;
        getWindow().setAttributes(lp);
    }

    /**
     * Binds the beauty panels: the horizontal effect list, the blur-level row, the face-shape
     * options and six seekbars. Each seekbar forwards its value, with a maximum of 100, to the
     * matching abstract apply method. This happens only once isVideoChatting is true, so moving a
     * bar before the call starts changes nothing.
     */
    private void initEffectViews() {
        effectRecyclerView = findViewById(R.id.effect_recycle_view);
        effectRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        effectAdapter = new DefaultOptions(effectRecyclerView, 0);
        effectAdapter.setItemSelectedListener(new DefaultOptions.EffectItemListener() {
            @Override
            public void onEffectItemSelected(int position) {
                Log.d(logTag, "effect item selected " + position);
            }

            @Override
            public void onFilterItemSelected(int position, int filterLevel) {
                Log.d(logTag, "filter item selected " + position);
                /* 以下代码ui线程调用 */
                applyFilter(DefaultOptions.FILTER_ITEM_NAMES[position]);
                filterSeekBar.setProgress(filterLevel);
            }

            @Override
            public void onBeautyFilterItemSelected(int position, int filterLevel) {
                Log.d(logTag, "beauty filter item selected " + position);
                /* 以下代码ui线程调用 */
                applyFilter(DefaultOptions.BEAUTY_FILTER_ITEM_NAMES[position]);
                filterSeekBar.setProgress(filterLevel);
            }

        });
        effectRecyclerView.setAdapter(effectAdapter);
        chooseEffectButton = findViewById(R.id.btn_choose_effect);
        chooseFilterButton = findViewById(R.id.btn_choose_filter);
        chooseBeautyFilterButton = findViewById(R.id.btn_choose_beauty_filter);
        chooseSkinBeautyButton = findViewById(R.id.btn_choose_skin_beauty);
        chooseFaceShapeButton = findViewById(R.id.btn_choose_face_shape);
        faceShapeGoddessView = findViewById(R.id.face_shape_0_nvshen);
        faceShapeCelebrityView = findViewById(R.id.face_shape_1_wanghong);
        faceShapeNaturalView = findViewById(R.id.face_shape_2_ziran);
        faceShapeDefaultView = findViewById(R.id.face_shape_3_default);
        effectSelectBlock = findViewById(R.id.effect_select_block);
        skinBeautySelectBlock = findViewById(R.id.skin_beauty_select_block);
        faceShapeBlock = findViewById(R.id.lin_face_shape);
        // Each listener captures its own final copy of the loop index. A click highlights that
        // view and applies its level; for example, the fourth view applies level 3.
        blurLevelViews = new TextView[blurLevelIds.length];
        for (int i = 0; i < blurLevelIds.length; i++) {
            blurLevelViews[i] = findViewById(blurLevelIds[i]);
            final int blurLevel = i;
            blurLevelViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    highlightBlurLevel(blurLevelViews[blurLevel]);
                    applyBlurLevel(blurLevel);
                }
            });
        }

        filterSeekBar = findViewById(R.id.filter_level_seekbar);
        filterSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                LogUtil.debug("dev", "filter level selected " + value);
                /* 以下代码ui线程调用 */
                if(isVideoChatting){
                    // Besides applying the level, this keeps the adapter's filter level in step
                    // with the bar.
                    applyFilterLevel(value,100);
                    effectAdapter.setFilterLevel(value);
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        //美白
        final DiscreteSeekBar colorLevelSeekBar = findViewById(R.id.color_level_seekbar);
        colorLevelSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                LogUtil.debug("dev", "filter level selected " + " 1");
                /* 以下代码ui线程调用 */
                if(isVideoChatting){
                    applyColorLevel(value,100);
                }

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        final DiscreteSeekBar cheekThinSeekBar = findViewById(R.id.cheekthin_level_seekbar);
        cheekThinSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                LogUtil.debug("dev", "filter level selected " + " 2");
                /* 以下代码ui线程调用 */
                if(isVideoChatting){
                    applyCheekThinLevel(value,100);
                }

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });


        final DiscreteSeekBar enlargeEyeLevelSeekBar = findViewById(R.id.enlarge_eye_level_seekbar);
        enlargeEyeLevelSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                LogUtil.debug("dev", "filter level selected " + " 3");
                /* 以下代码ui线程调用 */
                if(isVideoChatting){
                    applyEnlargeEyeLevel(value,100);
                }

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        final DiscreteSeekBar faceShapeSeekBar = findViewById(R.id.face_shape_seekbar);
        faceShapeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                LogUtil.debug("dev", "filter level selected " + " 4");
                /* 以下代码ui线程调用 */
                if(isVideoChatting){
                    applyFaceShapeLevel(value,100);
                }


            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        final DiscreteSeekBar redLevelSeekBar = findViewById(R.id.red_level_seekbar);
        redLevelSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                Log.d("dev", "filter level selected " + " 5");
                /* 以下代码ui线程调用 */
                if(isVideoChatting){
                    applyRedLevel(value,100);
                }

            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        // These views are looked up here for subclasses; this class does not read them again.
        faceDetectView = (TextView) findViewById(R.id.iv_face_detect);
        recordingButton = (Button) findViewById(R.id.btn_recording);
        systemErrorView = (TextView) findViewById(R.id.tv_system_error);
        hintView = (TextView) findViewById(R.id.hint_text);
        calibratingTextView = (TextView) findViewById(R.id.is_calibrating_text);
    }


    /**
     * Drags the view it is attached to along with the finger. ACTION_DOWN records the raw pointer
     * position; each ACTION_MOVE shifts the view by the change since the last event and stores the
     * new position. Example: a press at (100, 200) then a move to (130, 190) moves the view 30 px
     * right and 10 px up, and the next move is measured from (130, 190). It always returns true,
     * so the view keeps receiving the gesture.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 按下的时候，记下屏幕坐标 x ，y
                int x = (int) motionEvent.getRawX();
                int y = (int) motionEvent.getRawY();
                touchOffsets.put(view, new int[]{x, y});
                break;
            case MotionEvent.ACTION_MOVE:
                int[] offset = touchOffsets.get(view);
                // A move with no recorded press for this view is ignored.
                if (offset != null) {
                    int xMove = (int) motionEvent.getRawX() - offset[0];
                    int yMove = (int) motionEvent.getRawY() - offset[1];
                    // 根据手指移动的坐标计算出移动后的坐标
                    int left = xMove + (int) view.getX();
                    int top = yMove + (int) view.getY();
                    view.setX(left);
                    view.setY(top);

                    offset[0] = (int) motionEvent.getRawX();
                    offset[1] = (int) motionEvent.getRawY();
                    touchOffsets.put(view, offset);
                    view.getParent().requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Handles every clickable control. The in-call controls run only while isVideoChatting is
     * true. The accept, cancel and refuse buttons are checked afterwards in every state, so an
     * invitation can be answered before the call starts.
     */
    @Override
        public void onClick(View v) {
            int id = v.getId();

            if (isVideoChatting) {
                /**  视频通话中  */

                // 点击屏幕隐藏底部bar
                if (id == R.id.layout_parent_view) {
                    if (bottomBarView.getVisibility() == View.VISIBLE) {
                        bottomBarView.setVisibility(View.GONE);
                    }
                }

                // The two filter tabs share one panel and one level bar; setFilterType 0 or 1
                // tells the adapter which list to show.
                if (id == R.id.btn_choose_filter) {
                    highlightEffectButton(chooseFilterButton);
                    showPanel(effectSelectBlock);
                    effectAdapter.setFilterType(0);
                    filterSeekBar.setVisibility(View.VISIBLE);
                } else if (id ==R.id.btn_choose_beauty_filter) {
                    highlightEffectButton(chooseBeautyFilterButton);
                    showPanel(effectSelectBlock);
                    effectAdapter.setFilterType(1);
                    filterSeekBar.setVisibility(View.VISIBLE);
                } else if (id ==R.id.btn_choose_skin_beauty) {
                    highlightEffectButton(chooseSkinBeautyButton);
                    showPanel(skinBeautySelectBlock);
                } else if (id == R.id.btn_choose_face_shape) {
                    highlightEffectButton(chooseFaceShapeButton);
                    showPanel(faceShapeBlock);
                } else if (id == R.id.btn_choose_camera) {
                    switchCamera();
                } else if (id == R.id.btn_recording) {
                } else if (id == R.id.face_shape_0_nvshen) {
                    selectFaceShape(faceShapeGoddessView);
                    applyFaceShape(0);
                } else if (id == R.id.face_shape_1_wanghong) {
                     selectFaceShape(faceShapeCelebrityView);
                     applyFaceShape(1);
                } else if (id == R.id.face_shape_2_ziran) {
                    selectFaceShape(faceShapeNaturalView);
                    applyFaceShape(2);
                } else if (id == R.id.face_shape_3_default) {
                      selectFaceShape(faceShapeDefaultView);
                      applyFaceShape(3);
                } else if (id == R.id.img_filter) {
                    bottomBarView.setVisibility(bottomBarView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                } else if (id == R.id.img_gift) {
                    // The gift recipient is the other party: to_user_id when the local user is the
                    // caller, otherwise the caller's account parsed as a number.
                    int user_id = isLocalAccount() ? callInfo.to_user_id : Integer.parseInt(callInfo.account);
                    AppController.getActivityController().showGiftDialog(this, user_id, callInfo.sessionId, presenter.getBalanceInfo(), presenter.getReceivedGiftInfo(), new GiftSendCallback() {
                        @Override
                        public void onGiftSent(GiftBackP giftBackP, int latesetBalance, int todayGiftEarning) {
                            // Once a gift is reported sent, the balance is updated locally and the
                            // gift is broadcast as a "gift" channel message so that the other side
                            // can show it.
                            presenter.updateBalance(latesetBalance, todayGiftEarning);
                            VChatMessage message = new VChatMessage();
                            message.gift = giftBackP.getData();
                            message.action = "gift";
                            AgoraHelper.getInstance(FUBaseUIActivity.this).sendChannelMessage(presenter.getSessionTag(), new Gson().toJson(message));
                            if (LogUtil.isDebug) {
                                showToast(new Gson().toJson(message));
                            }
                        }
                    });
                } else if (id == R.id.img_follow_tag) {
                    // The tag is hidden at once, before the follow request returns.
                    followTagView.setVisibility(View.GONE);
                    // 关注通话对方
                    if (isLocalAccount()) {
                        presenter.loadOrderStatus(callInfo.to_user_id);
                    } else {
                        presenter.loadOrderStatus(Integer.valueOf(callInfo.account));
                    }
                } else if (id == R.id.civ_user_avatar) {
                    UserForm userForm = new UserForm();
                    if (isLocalAccount()) {
                        userForm.user_id = callInfo.to_user_id;
                    } else {
                        userForm.user_id = Integer.valueOf(callInfo.account);
                    }
                    AppController.getActivityController().openUserDetail(userForm);
                } else if (id == R.id.img_back_video) {
                    showExitDialog();
                } else if (id == R.id.img_add_timer) {
                    // The dialog is built once, with the remain_time at that moment, and reused on
                    // later clicks; a chosen gift is sent through the presenter.
                    if (addTimerDialog == null) {
                        addTimerDialog = new AddTimerDialog(callInfo.to_user_id, this, callInfo.userInfo.remain_time, new GiftCallback() {
                            @Override
                            public void onGiftSelected(GiftB gift) {
                                presenter.sendGift(gift);
                            }
                        }, 1);
                    }
                    addTimerDialog.showDialog();
                } else if (id == R.id.img_open_camera) {
                    // cameraLocked holds the state to send next. The first click sends isLock
                    // true, then the flag flips so the next click sends false, and the icon's
                    // selected state tracks the flipped value. The message carries the local user
                    // id so that receivers can tell whose camera changed.
                    VChatMessage message = new VChatMessage();
                    message.action = "cameraLock";
                    message.user_id = userDetail.getId();
                    message.isLock = cameraLocked;
                    AgoraHelper.getInstance(FUBaseUIActivity.this).sendChannelMessage(presenter.getSessionTag(), new Gson().toJson(message));
                    cameraLocked = !cameraLocked;
                    ((ImageView) findViewById(R.id.img_open_camera)).setSelected(!cameraLocked);
                } else if (id == R.id.img_report_user) {
                    String url = null;
                    // For a free call (remain_time 0) the report always targets the sender; for a
                    // paid call it targets whichever side is not the local user.
                    if (callInfo.userInfo.remain_time == 0) {
                        url = "/m/complaints?user_id=" + callInfo.userInfo.sender_info.id;
                        AppController.getController().getWebRouter().openUrl(url, true);
                    } else {
                        if (isLocalAccount()) {
                            url = "/m/complaints?user_id=" + callInfo.userInfo.receiver_info.id;
                        } else {
                            url = "/m/complaints?user_id=" + callInfo.userInfo.sender_info.id;
                        }
                        AppController.getController().getWebRouter().openUrl(url, true);
                    }
                }
            }

            if (id == R.id.txt_accept_video) {
                acceptVideo();
            } else if (id == R.id.txt_me_cancle) {
                cancelVideo();
            } else if (id == R.id.txt_refused_video) {
                refuseVideo();
            }
        }

        /**
         * Builds and shows the end-call confirmation only when none exists. Confirming ends the
         * invitation toward the other party. A paid call then sets isFinishPending and waits for
         * the duration; a free call requests the result, stops the timer and closes the activity
         * at once.
         */
        private void showExitDialog() {
            if (exitDialog == null) {
                exitDialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("是否要结束当前视频")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                if (isLocalAccount()) {
                                    AgoraHelper.getInstance(FUBaseUIActivity.this).endInvite(presenter.getSessionTag(), callInfo.to_user_id + "");
                                } else {
                                    AgoraHelper.getInstance(FUBaseUIActivity.this).endInvite(presenter.getSessionTag(), callInfo.account);
                                }
                                if (callInfo.userInfo.remain_time > 0) {
                                    // Setting this flag makes a later back press close the page
                                    // while the duration request is still pending.
                                    isFinishPending = true;
                                    presenter.loadVideoDuration();
                                } else {
                                    presenter.loadVideoResult();
                                    cancelCountDown();
                                    FUBaseUIActivity.this.finish();
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                exitDialog = null;
                            }
                        }).create();
                // Any dismissal, including the one after confirming, clears the field, so the
                // back-key logic sees no open dialog.
                exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        exitDialog = null;
                    }
                });
                exitDialog.show();
            }

        }

        /**
         * During a call, back closes at once when settlement is pending, otherwise opens the exit
         * dialog when none is open, or dismisses the open one. Before the call starts it ends the
         * invitation: the caller requests the video result and ends its invite, while the callee
         * requests the general result and refuses. Both then close. The back key is always
         * consumed; other keys go to the superclass.
         */
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (isVideoChatting) {
                    if (isFinishPending) {
                        FUBaseUIActivity.this.finish();
                    } else {
                        if (exitDialog == null) {
                            showExitDialog();
                        } else {
                            if (exitDialog != null && exitDialog.isShowing()) {
                                exitDialog.dismiss();
                            }
                        }
                    }
                } else {
                    if (isLocalAccount()) {
                        presenter.loadVideoResult();
                        AgoraHelper.getInstance(this).endInvite(presenter.getSessionTag(), callInfo.to_user_id + "");
                    } else {
                        presenter.loadGeneralResult();
                        AgoraHelper.getInstance(this).refuseInvite(presenter.getSessionTag(), callInfo.account, "");
                    }
                    FUBaseUIActivity.this.finish();
                }
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }

        /**
         * 当前用户id是否等于callInfo.account
         */
        public boolean isLocalAccount() {
            return Integer.valueOf(callInfo.account).intValue() == userDetail.getId();
        }

        /**
         * Ends the call on this device before rating. It stops the countdown, leaves the Agora
         * channel, removes the remote renderers and hides the local preview. It then opens the
         * evaluation dialog, whose star choice goes to filterListener.
         */
        void showEvaluation(VChatMessage chatMessage) {
            cancelCountDown();
            getRtcEngine().leaveChannel();
            if(remoteVideoContainer != null){
                remoteVideoContainer.removeAllViews();
            }
            if(localVideoView != null){
                localVideoView.setVisibility(View.GONE);
            }
            new EvaluationDialog(FUBaseUIActivity.this, isLocalAccount(), chatMessage, filterListener);
        }

        protected void cancelCountDown() {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
        }

        /**
         * Dispatches a decoded channel message by its action; messages without an action are
         * dropped. The work is posted to the UI thread because every branch touches views or
         * timers. Actions not listed here do nothing.
         */
        public void handleMessage(final VChatMessage message) {
            if (!TextUtils.isEmpty(message.action)) {
                final String action = message.action;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (action.equals("evaluation")) {
                            showEvaluation(message);
                        } else if (action.equals("gift")) {
                            final GiftNotifyB gift = message.gift;
                            if (gift != null) {
                                // Only gifts whose render type is "svga" enter the animation
                                // queue, under the same lock the queue thread uses. Every gift,
                                // queued or not, also gets the banner.
                                if (!TextUtils.isEmpty(gift.getRender_type())) {
                                    if (gift.getRender_type().equals("svga")) {
                                        synchronized (FUBaseUIActivity.this) {
                                            if (svgaGiftQueue != null) {
                                                svgaGiftQueue.add(gift);
                                            }
                                        }
                                    }
                                }
                                showGiftBanner(gift);
                            }
                        } else if (action.equals("addTimer")) {
                            // The other side's extra-time purchase restarts the countdown from the
                            // remain_time in the message, replacing the current timer.
                            showAddTimerBanner(message);
                            startCountDown(message.remain_time);
                        } else if (action.equals("cameraLock")) {
                            int user_id = message.user_id;
                            boolean isLock = message.isLock;
                            // A lock from the local user hides the local preview; a lock from
                            // anyone else hides the remote container instead.
                            if (user_id == userDetail.getId()) {
                                if (isLock) {
                                    localVideoView.setVisibility(View.INVISIBLE);
                                    showToast("你已关闭摄像头!");
                                } else {
                                    localVideoView.setVisibility(View.VISIBLE);
                                    showToast("你已打开摄像头!");
                                }
                            } else {
                                if (remoteVideoContainer != null) {
                                    remoteVideoContainer.setVisibility(isLock ? View.INVISIBLE : View.VISIBLE);
                                }
                                if (isLock) {
                                    showToast("亲，对方关闭摄像头了哟!");
                                } else {
                                    showToast("亲，对方打开摄像头了哟!");
                                }
                            }
                        }
                    }
                });
            }
        }

        /**
         * Shows the extra-time banner for three seconds. Any running banner animation is cancelled
         * first. Cancelling fires its end listener, which hides the view, so it must happen before
         * the view is made visible again.
         */
        private void showAddTimerBanner(VChatMessage chatMessage) {
            if (giftTimerAnimator != null && giftTimerAnimator.isRunning() == true) {
                giftTimerAnimator.cancel();
                giftTimerAnimator = null;
            }

            String gift_url = chatMessage.gift_url;
            timerBannerView.setVisibility(View.VISIBLE);
            TextView from_name_tv = timerBannerView.findViewById(R.id.txt_timer_sender_name);
            TextView to_name_tv = timerBannerView.findViewById(R.id.txt_timer_user_name);
            TextView tip_tv = timerBannerView.findViewById(R.id.txt_add_timer);
            ImageView gift_image = timerBannerView.findViewById(R.id.img_gift_url);
            // Names are replaced only when both nicknames are present; otherwise the previous text
            // stays.
            if (callInfo != null && !TextUtils.isEmpty(callInfo.from_nickname) && !TextUtils.isEmpty(callInfo.to_nickname)) {
                from_name_tv.setText(callInfo.from_nickname);
                to_name_tv.setText(callInfo.to_nickname);
            }

            if (callInfo.userInfo.remain_time > 0) {
                // Shows whole minutes from the remain_time in callInfo; for example, 300 seconds
                // gives 加5分钟 and 90 gives 加1分钟.
                tip_tv.setText("加" + callInfo.userInfo.remain_time / 60 + "分钟");
            }

            if (!TextUtils.isEmpty(gift_url)) {
                imageLoader.displayImage(gift_url, gift_image);
            }

            giftTimerAnimator = new AnimatorSet();
            // Six keyframes over 3000 ms make five equal 600 ms segments. The banner slides in
            // from -800 px to 0 during the first 600 ms, then holds still for 2400 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(timerBannerView, "translationX", -800, 0, 0, 0, 0, 0);
            animator.setDuration(3000);

            giftTimerAnimator.play(animator);
            giftTimerAnimator.setInterpolator(new LinearInterpolator());
            giftTimerAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs on a normal end and also after a cancel, so a replaced banner is hidden
                    // before the new one starts.
                    timerBannerView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            giftTimerAnimator.start();
        }

        /**
         * Clears the running flag before interrupting. The interrupted sleep lands in the thread's
         * catch block, which calls run again, and the cleared flag makes that second loop exit at
         * once.
         */
        private void stopGiftQueue() {
            isQueueRunning = false;
            if (giftQueueThread != null && giftQueueThread.isAlive()) {
                giftQueueThread.interrupt();
            }
        }

        /**
         * Starts one background thread that plays queued SVGA gifts one after another; calling
         * this again while that thread is alive does nothing.
         */
        private void startGiftQueue() {
            if (giftQueueThread == null || !giftQueueThread.isAlive()) {
                giftQueueThread = new Thread() {
                    @Override
                    public void run() {
                        int count = 0;
                        try {
                            while (isQueueRunning) {
                                // While a gift plays, the thread checks every 666 ms. After 23
                                // checks, about 15.3 seconds, it treats playback as over and
                                // clears the flag, so a missed finish callback cannot stall the
                                // queue.
                                if (isSvgaPlaying) {
                                    sleep(666);
                                    count++;
                                    if (count > 22) {
                                        isSvgaPlaying = false;
                                        count = 0;
                                    }
                                } else {
                                    final GiftNotifyB giftNotifyB;
                                    synchronized (FUBaseUIActivity.this) {
                                        // pollFirst returns null on an empty queue, and the null
                                        // check covers the time before initViews creates the list.
                                        giftNotifyB = svgaGiftQueue != null ? svgaGiftQueue.pollFirst() : null;
                                    }
                                    if (giftNotifyB != null) {
                                        // The flag is set on this thread before playback is
                                        // posted, so the next loop pass waits instead of starting
                                        // another gift.
                                        isSvgaPlaying = true;
                                        count = 0;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                playSvgaGift(giftNotifyB);
                                            }
                                        });
                                        // Waits two seconds after posting before checking the flag
                                        // again, which gives playback time to begin.
                                        sleep(2000);
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // On any exception, including an interrupt, the thread pauses 200 ms
                            // and re-enters run with a fresh counter; whether it keeps looping
                            // depends on isQueueRunning.
                            SystemClock.sleep(200);
                            run();
                        }
                    }
                };
                giftQueueThread.start();
            }
        }

        /**
         * Fills the named image and text slots for the gift animation and hands them to
         * GiftManager, together with the gift's SVGA name, URL and music URL. The sender_receiver
         * text joins the names and the gift; for example, sender X, receiver Y and gift Z give
         * X给Y送Z.
         */
        private void playSvgaGift(GiftNotifyB giftB) {
            HashMap<String, String> imageMap = new HashMap<>();
            imageMap.put("sender_avatar", giftB.getSender_avatar_small_url());
            HashMap<String, String> textMap = new HashMap<>();
            textMap.put("receiver_nickname", giftB.getUser_nickname());
            imageMap.put("receiver_avatar", giftB.getUser_avatar_small_url());
            textMap.put("sender_nickname", giftB.getSender_nickname());
            textMap.put("sender_receiver", giftB.getSender_nickname() + "给" + giftB.getUser_nickname() + "送" + giftB.getName());
            LogUtil.e("XX", "播放SVGA礼物：" + giftB.getName() + "," + giftB.getId());
            GiftManager.getIntance().showLocalGift(giftSvgaView, giftB.getSvga_image_name(), giftB.getSvga_image_url(), imageMap, textMap, true, giftB.getMusic_url());
        }

        /**
         * Shows the gift banner for three seconds with a pulse: both scales go from 1 to 3 over
         * the first 1500 ms and back to 1 over the last. A running banner animation is cancelled
         * first, for the same reason as in showAddTimerBanner.
         */
        private void showGiftBanner(GiftNotifyB giftB) {
            if (giftBannerAnimator != null && giftBannerAnimator.isRunning() == true) {
                giftBannerAnimator.cancel();
                giftBannerAnimator = null;
            }

            giftBannerView.setVisibility(View.VISIBLE);
            ImageView imageView = giftBannerView.findViewById(R.id.img_url);
            TextView num = giftBannerView.findViewById(R.id.txt_send_gift_nums);
            // A count of zero or less leaves the previous count text in place.
            if (giftB.getNum() > 0) {
                num.setText("x" + giftB.getNum());
            }
            if (!TextUtils.isEmpty(giftB.getImage_url())) {
                imageLoader.displayImage(giftB.getImage_url(), imageView);
            }

            giftBannerAnimator = new AnimatorSet();
            ObjectAnimator animator1 = ObjectAnimator.ofFloat(giftBannerView, "scaleX", 1f, 3f, 1);
            ObjectAnimator animator2 = ObjectAnimator.ofFloat(giftBannerView, "scaleY", 1f, 3f, 1);
            giftBannerAnimator.play(animator1).with(animator2);
            giftBannerAnimator.setDuration(3000);
            giftBannerAnimator.setInterpolator(new LinearInterpolator());
            giftBannerAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    giftBannerView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            giftBannerAnimator.start();
        }

        /**
         * Presenter callback after extra time is bought. It stops and hides the local countdown,
         * then broadcasts an "addTimer" message with the gift image and the new remain_time. The
         * countdown is restarted where handleMessage handles that message.
         */
        @Override
        public void showGiftVideo(VideoResultP videoResult) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            if(countDownView.getVisibility() == View.VISIBLE){
                countDownView.setVisibility(View.GONE);
            }

            final VChatMessage message = new VChatMessage();
            message.action = "addTimer";
            message.gift_url = videoResult.getGift_url();
            message.remain_time = videoResult.getRemain_time();
            AgoraHelper.getInstance(FUBaseUIActivity.this).sendChannelMessage(presenter.getSessionTag(), new Gson().toJson(message));
        }

        /**
         * message.form refers to callInfo itself, so writing gift_num and duration here also
         * changes callInfo before the evaluation dialog opens.
         */
        @Override
        public void showVideoResult(VideoResultP videoResult) {
            VChatMessage message = new VChatMessage();
            message.form = callInfo;
            message.form.gift_num = videoResult.getGift_num();
            message.form.duration = videoResult.getDuration();
            showEvaluation(message);
        }

        /**
         * When the callee finishes during a call, RESULT_OK goes back to the activity that started
         * this one; the caller, and any finish before the call, add no result here.
         */
        @Override
        public void finish() {
            if (isVideoChatting && !isLocalAccount()) {
                setResult(RESULT_OK);
            }
            super.finish();
        }

        /**
         * Releases what this class started: the countdown, the remote video binding (only when a
         * renderer was created) and the gift-queue thread. It then notifies the activity
         * controller.
         */
        @Override
        protected void onDestroy() {
            super.onDestroy();
            isFinishPending = false;
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }

            if (remoteVideoView != null) {
                getRtcEngine().setupRemoteVideo(null);
            }

            stopGiftQueue();
            AppController.getActivityController().onActivityDestroy();
        }

        /**
         * Resets every blur view to its unselected background, then marks the given one. Level 0
         * uses its own pair of drawables, distinct from those of levels 1 to 6.
         */
        private void highlightBlurLevel(TextView textView) {
            blurLevelViews[0].setBackground(getResources().getDrawable(R.drawable.zero_blur_level_item_unselected));
            for (int i = 1; i < blurLevelIds.length; i++) {
                blurLevelViews[i].setBackground(getResources().getDrawable(R.drawable.blur_level_item_unselected));
            }
            if (textView == blurLevelViews[0]) {
                textView.setBackground(getResources().getDrawable(R.drawable.zero_blur_level_item_selected));
            } else {
                textView.setBackground(getResources().getDrawable(R.drawable.blur_level_item_selected));
            }
        }


        /**
         * Radio-style selection: clears all four face-shape options, then selects the given one.
         */
        private void selectFaceShape(TextView select){
               faceShapeGoddessView.setSelected(false);
               faceShapeCelebrityView.setSelected(false);
               faceShapeNaturalView.setSelected(false);
               faceShapeDefaultView.setSelected(false);
               select.setSelected(true);
        }

        /**
         * Only one of the three effect panels is visible at a time; all are hidden before the
         * requested one is shown.
         */
        private void showPanel(View panelView) {
            effectSelectBlock.setVisibility(View.GONE);
            skinBeautySelectBlock.setVisibility(View.GONE);
            faceShapeBlock.setVisibility(View.GONE);
            panelView.setVisibility(View.VISIBLE);
        }

        /**
         * Sets every tab's text to white. The red underline goes only to the matching button among
         * the beauty filter, skin beauty and face shape tabs; picking the plain filter tab clears
         * all three underlines.
         */
        private void highlightEffectButton(Button button) {
            Button[] allOptionButtons = {chooseBeautyFilterButton,
                    chooseSkinBeautyButton, chooseFaceShapeButton};
            chooseEffectButton.setTextColor(getResources().getColor(R.color.white));
            chooseFilterButton.setTextColor(getResources().getColor(R.color.white));
            chooseBeautyFilterButton.setTextColor(getResources().getColor(R.color.white));
            chooseSkinBeautyButton.setTextColor(getResources().getColor(R.color.white));
            chooseFaceShapeButton.setTextColor(getResources().getColor(R.color.white));
            for (int i = 0; i < allOptionButtons.length; i++) {
                if (allOptionButtons[i] == button) {
                    allOptionButtons[i].setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_seletor_red));
                } else {
                    allOptionButtons[i].setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
            }
            button.setTextColor(getResources().getColor(R.color.white));
        }

        /**
         * Drops empty messages, and any toast while the activity is finishing.
         */
        @Override
        public void showToast(String msg) {
            if (this.isFinishing() || TextUtils.isEmpty(msg)) {
                return;
            }
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }

    /**
     * Subclasses supply the effect engine and the call control. Seekbar-driven methods receive a
     * value and a max of 100; applyBlurLevel receives the level index 0 to 6, and applyFaceShape
     * an option index 0 to 3.
     */
    protected abstract void applyBlurLevel(int value);
    protected abstract void applyFilterLevel(int value, int max);
    protected abstract void applyBeautyLevel(int value);
    protected abstract void applyColorLevel(int value,int max);
    protected abstract void applyBeautyFilter(String filter);
    public abstract void onCallReady();
    protected abstract void applyFaceShape(int value);
    protected abstract void applyCheekThinLevel(int value,int max);
    protected abstract void applyFilter(String filter);
    protected abstract void applyEnlargeEyeLevel(int value,int max);
    protected abstract void acceptVideo();
    protected abstract void applyFaceShapeLevel(int value,int max);
    protected abstract void cancelVideo();
    protected abstract void applyRedLevel(int value,int max);
    protected abstract void refuseVideo();
    protected abstract void switchCamera();
    protected abstract void onVideoReady();
    protected abstract  void releaseResources();

    }
