/*
 * Runs the chat screen for one conversation partner on top of the Hyphenate messaging client.
 * Setup happens in order: onCreateContent sets the layout, registers this activity as a Hyphenate
 * message listener and binds views; addViewAction wires the click, touch, refresh and animation
 * callbacks; onAfterCreate reads the MessageChatForm parameter, asks the lazily created
 * ChatPresenter for games, gifts and history, and registers a local receiver for game status
 * broadcasts. The presenter reports back through the view callbacks, and most of them build an
 * EMMessage with partner and self avatar and nickname attributes before handing it to
 * sendMessage2. Incoming messages feed an unread badge, and gift animations are serialized through
 * svgaPlaying, pendingGiftQueue and the SVGA finish callback. onDestroy undoes the listener,
 * receiver and EventBus registrations.
 */
package com.app.yuewangame.chatMessage;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.BaseCameraActivity;
import com.app.base.BasePresenter;
import com.app.base.ImageLoader;
import com.app.chatinputmenu.ChatInputMenu;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.form.CallInfoForm;
import com.app.form.MessageChatForm;
import com.app.form.UserForm;
import com.app.hx.chat.EaseVoiceRecorderView;
import com.app.hx.constant.HxConstants;
import com.app.hx.manager.HxManager;
import com.app.model.FRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.WebSocketMsgForm;
import com.app.model.dao.GameStatusDao;
import com.app.model.protocol.GameP;
import com.app.model.protocol.GamesP;
import com.app.model.protocol.GiftBackP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.ChatMessageP;
import com.app.model.protocol.bean.CpMessageB;
import com.app.model.protocol.bean.EmojiB;
import com.app.model.protocol.bean.GameStatusB;
import com.app.model.protocol.bean.GamesB;
import com.app.model.protocol.bean.GiftB;
import com.app.model.protocol.bean.GiftNotifyB;
import com.app.model.protocol.bean.MatchGameB;
import com.app.model.protocol.bean.RecommendGameEvent;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.views.DragView;
import com.app.widget.CircleImageView;
import com.app.widget.GiftManager;
import com.app.yuewangame.chatMessage.adapter.ChatMessageAdapter;
import com.app.yuewangame.chatMessage.emoji.EmojiClickListener;
import com.app.yuewangame.chatMessage.emoji.GameClickListener;
import com.app.yuewangame.chatMessage.emoji.GiftClickListener;
import com.app.yuewangame.chatMessage.presenter.ChatPresenter;
import com.app.yuewangame.chatMessage.view.ChatMessageView;
import com.app.yuewangame.chatMessage.widget.EmojiPanel;
import com.app.yuewangame.chatMessage.widget.GamePanel;
import com.app.yuewangame.chatMessage.widget.GiftPanel;
import com.app.yy.message.R;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.io.agoralib.AgoraHelper;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * This one instance is the click and touch handler, the input-menu listener, the presenter's view,
 * the pull-to-refresh listener and the Hyphenate message listener, so every callback shares the
 * fields below.
 */
public class ChatActivity extends BaseCameraActivity implements View.OnClickListener, View.OnTouchListener, ChatInputMenu.ChatInputListener, ChatMessageView, PullToRefreshBase.OnRefreshListener2<ListView>, EMMessageListener {

    /**
     * The text, image and audio keys are passed to sendCustomMessage and compared with equals in
     * showMessageFrom to pick which kind of EMMessage to build.
     */
    public final static String TYPE_TEXT = "text/plain";
    public final static String TYPE_IMAGE = "image/image";
    public final static String TYPE_AUDIO = "audio/mp3";
    public final static String TYPE_GIFT = "goods/gift";
    public final static String TYPE_GAME = "game";
    private CircleImageView avatarView;
    private TextView nickNameView;
    private TextView addFriendView;
    /**
     * The gift chosen in the gift panel, set by giftListener and read by onSendGift; it stays null
     * until the user taps a gift.
     */
    private GiftB selectedGift;
    /**
     * The tile currently highlighted, kept so that the next tap can restore its background before
     * the new tile is highlighted.
     */
    private View selectedGiftView;
    private SVGAImageView svgaView;

    private View cpBackgroundView;
    private DragView cpRoomView;

    /**
     * Filled from showGroupChat; the floating CP room button uses its room id and does nothing
     * while it is null.
     */
    private CpMessageB cpMessages;
    private ImageLoader imageLoader;

    private LocalBroadcastManager localBroadcastManager;
    private GameStatusReceiver gameStatusReceiver;

    /**
     * Stays null until the presenter delivers partner info through showGroupChat; until then the
     * settings button and both call buttons do nothing.
     */
    private GroupChatP groupChatInfo;
    private View callVideoView;
    private View callVoiceView;

    protected PullToRefreshListView refreshListView;
    protected ListView listView;
    protected ChatMessageAdapter chatAdapter;
    protected UserDetailP currentUser;
    protected MessageChatForm messageChatForm;
    protected ChatInputMenu chatInputMenu;

    protected EaseVoiceRecorderView voiceRecorderView;

    private ChatPresenter chatPresenter;

    // 切换表情使用
    private ViewPager emojiPager;
    private LinearLayout emojiIndicator;

    // 切换小礼物使用
    private ViewPager giftPager;
    private LinearLayout giftIndicator;

    // 切换小游戏使用
    private ViewPager gamePager;
    private LinearLayout gameIndicator;

    private TextView subtitleText;
    private View titleBar;

    private TextView unreadText;

    /**
     * Counts messages received since the user last reached the bottom. It is reset by the badge
     * tap, by hideLoading and by the scroll listener once the last row is fully shown.
     */
    private int unreadCount = 0;

    private RelativeLayout addFriendLayout;

    /**
     * The duration of the last recording. sendVoiceMessage writes it before sending so that the
     * audio branch of showMessageFrom can read it when building the voice message.
     */
    protected int recordSeconds = 0;

    /**
     * Created with the activity, so posted work runs on the thread that built the screen; used for
     * ending the refresh spinner and for the delayed scroll in showGroupChat.
     */
    protected Handler handler = new Handler();

    /**
     * FIFO of gift animations that arrive while another one is playing; the SVGA onFinished
     * callback drains it one entry at a time.
     */
    private LinkedList<GiftNotifyB> pendingGiftQueue = new LinkedList<>();

    /**
     * True from the start of a gift animation until onFinished finds the queue empty; while it is
     * true, new gifts are queued instead of played.
     */
    private boolean svgaPlaying = false;

    @Override
    protected BasePresenter getPresenter() {
        // Returns the same lazily created presenter used everywhere else, so the base class and
        // this activity share one instance.
        return getChatPresenter();
    }

    /**
     * EventBus picks the subscriber by parameter type, so any posted ChatSettingsActivity object
     * triggers hideLoading, which clears the unread count and scrolls to the bottom.
     */
    @Subscribe
    public void onEventBus(ChatSettingsActivity chatSettingsActivity) {
        hideLoading();
    }

    /**
     * Acts only for the current partner, compared as strings; target 1024 matches a toUserId of
     * "1024". Action 11 switches to the CP title style, 12 back to the normal style, and any other
     * code is ignored.
     */
    public void onCpStateChanged(int target_user_id, int action_type) {
        if (messageChatForm != null && messageChatForm.toUserId.equals("" + target_user_id)) {
            if (action_type == 11) {
                showCpTitle();
                LogUtil.e("XX", "ChatActivity:单聊系统消息:cp匹配成功");
            } else if (action_type == 12) {
                showNormalTitle();
                LogUtil.e("XX", "ChatActivity:单聊系统消息:解除cp");
            }
        }
    }

    /**
     * Fills the dynamic image and text maps with keys named for the animation's replaceable slots,
     * then lets GiftManager play the asset in svgaView. The combined caption reads sender, then
     * "给", receiver, "送", gift name, for example A给B送Rose.
     */
    private void playGiftSvga(GiftNotifyB giftNotifyB) {
        LogUtil.e("XX", "播放SVGA礼物：" + giftNotifyB.getName() + "," + giftNotifyB.getId());
        Map<String, String> dynamicImages = new HashMap<String, String>();
        dynamicImages.put("sender_avatar", giftNotifyB.getSender_avatar_small_url());
        Map<String, String> dynamicText = new HashMap<String, String>();
        dynamicText.put("receiver_nickname", giftNotifyB.getUser_nickname());
        dynamicImages.put("receiver_avatar", giftNotifyB.getUser_avatar_small_url());
        dynamicText.put("sender_nickname", giftNotifyB.getSender_nickname());
        dynamicText.put("sender_receiver", giftNotifyB.getSender_nickname() + "给" + giftNotifyB.getUser_nickname() + "送" + giftNotifyB.getName());
        GiftManager.getIntance().showLocalGift(svgaView, giftNotifyB.getSvga_image_name(), giftNotifyB.getSvga_image_url(), dynamicImages, dynamicText, true, giftNotifyB.getMusic_url());
    }

    /**
     * Copies the gift and user attributes of a received message into a GiftNotifyB; any attribute
     * the message lacks becomes an empty string through the default argument of
     * getStringAttribute.
     */
    private GiftNotifyB buildGiftNotify(EMMessage message) {
        GiftNotifyB giftNotifyB = new GiftNotifyB();
        giftNotifyB.setSender_avatar_small_url(message.getStringAttribute("chat_from_avatar", ""));
        giftNotifyB.setUser_nickname(message.getStringAttribute("chat_to_nick_name", ""));
        giftNotifyB.setUser_avatar_small_url(message.getStringAttribute("chat_to_avatar", ""));
        giftNotifyB.setSender_nickname(message.getStringAttribute("chat_from_nick_name", ""));
        giftNotifyB.setName(message.getStringAttribute("gift_name", ""));
        giftNotifyB.setSvga_image_url(message.getStringAttribute("gift_svga_image_url", ""));
        giftNotifyB.setSvga_image_name(message.getStringAttribute("gift_svga_image_url", ""));
        return giftNotifyB;
    }

    // 当前版本号高于已保存的版本号时保存新版本号并返回true
    public boolean checkVersionUpdated() {
        // Starts as true so that a failure to read the package info still reports an update. With
        // a stored value of 0 and versionCode 5, the first call stores 5 and returns true, and
        // later calls return false until versionCode rises. commit writes the value synchronously.
        boolean isUpdated = true;
        String packageName = getPackageName();
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return isUpdated;
        }
        int version = packageInfo.versionCode;
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (version > prefs.getInt("VERSION_KEY_CHAT", 0)) {
            prefs.edit().putInt("VERSION_KEY_CHAT", version).commit();
        } else {
            isUpdated = false;
        }
        return isUpdated;
    }

    /**
     * Subclasses can override this; it decides the input menu's group flag and whether the CP
     * title logic and the members icon are applied.
     */
    protected boolean isGroupMode() {
        return false;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {

        // 设置contentview
        setContentView(R.layout.activity_chat);
        // The listener is added before the base setup runs and is removed again in onDestroy;
        // received messages then arrive through onMessageReceived.
        EMClient.getInstance().chatManager().addMessageListener(this);
        // initViews runs after the layout is set, because every findViewById call in it depends on
        // activity_chat being the content view.
        super.onCreateContent(savedInstanceState);
        imageLoader = new ImageLoader(0);
        // 初始化控件
        initViews();
    }

    private void initViews() {
        // Binds every view, builds the adapter and scroll listener, and finally requests the emoji
        // list, which comes back through showEmojis.
        callVideoView = (View) findViewById(R.id.imgView_call_video);
        callVoiceView = (View) findViewById(R.id.imgView_call_voice);
        cpBackgroundView = (View) findViewById(R.id.imgView_cpbg);
        cpRoomView = (DragView) findViewById(R.id.imgView_cproom);
        txtTitle = (TextView) findViewById(R.id.txt_top_center);
        MobclickAgent.onEvent(this, "chat");
        // 礼物面板
        giftPager = (ViewPager) findViewById(com.app.chatinputmenu.R.id.view_pager_gift);
        giftIndicator = (LinearLayout) findViewById(com.app.chatinputmenu.R.id.layout_small_gift);

        // 游戏面板
        gamePager = (ViewPager) findViewById(com.app.chatinputmenu.R.id.view_pager_game);
        gameIndicator = (LinearLayout) findViewById(com.app.chatinputmenu.R.id.layout_small_game);

        setLeftPic(R.drawable.icon_back_finish, this);
        // 默认录音播放选择听筒方式
        HxManager.getInstance().getVoiceSettings().setEarpieceMode(true);
        currentUser = AppController.getInstance().getCurrentUser();

        refreshListView = (PullToRefreshListView) findViewById(R.id.prl_chat_list);
        listView = refreshListView.getRefreshableView();

        voiceRecorderView = (EaseVoiceRecorderView) findViewById(R.id.voice_recorder);
        subtitleText = (TextView) findViewById(R.id.txt_top_center_bottom);

        // 底部功能菜单栏
        chatInputMenu = (ChatInputMenu) findViewById(R.id.layout_face_moji);
        chatInputMenu.setGroup(isGroupMode());
        // 设置menu的监听状态
        chatInputMenu.setOnChatInputListener(this);
        // 设置为下拉刷新
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // 消息的adapter
        chatAdapter = new ChatMessageAdapter(this, this, this.getChatPresenter(), refreshListView.getRefreshableView());
        refreshListView.setAdapter(chatAdapter);
        emojiIndicator = (LinearLayout) findViewById(R.id.layout_small_zero);
        emojiPager = (ViewPager) findViewById(R.id.view_pager_emoji);

        //添加好友和匹配CP
        titleBar = findViewById(R.id.title_top_chat);
        addFriendLayout = (RelativeLayout) findViewById(R.id.rl_add_friend);
        avatarView = (CircleImageView) findViewById(R.id.img_other_head);
        nickNameView = (TextView) findViewById(R.id.tv_other_name);
        addFriendView = (TextView) findViewById(R.id.tv_add_friend);
        svgaView = (SVGAImageView) findViewById(R.id.imgView_SVGA);
        unreadText = (TextView) findViewById(R.id.txt_unread);
        unreadText.setOnClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Detects that the last row is fully on screen. firstVisibleItem must be non-zero,
                // meaning the list is longer than one screen, and the last visible index must be
                // the last one; for example 30 rows with the first at 22 and 8 visible gives
                // 22+8=30. Only then is the last child's bottom compared with the list height. A
                // list that fits on one screen never clears the badge here.
                if (firstVisibleItem != 0 && (firstVisibleItem + visibleItemCount == totalItemCount)) {
                    View lastVisibleItemView = listView.getChildAt(listView.getChildCount() - 1);
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == listView.getHeight()) {
                        LogUtil.e("XX", "##### 滚动到底部 ######");
                        unreadCount = 0;
                        unreadText.setVisibility(View.GONE);
                    }
                }
            }
        });

        // 加载表情列表
        getChatPresenter().loadEmojiList();
    }

    protected void openChatSettings() {
        // Does nothing until showGroupChat has stored the partner info that the settings screen
        // receives.
        if (groupChatInfo != null) {
            goTo(ChatSettingsActivity.class, groupChatInfo);
        }
    }

    // 单击事件的处理
    @Override
    public void onClick(View v) {
        // Dispatches by view id; several ids map to the same action because the top bar exposes an
        // image, a button and a container for each side.
        int id = v.getId();
        if (id == R.id.txt_unread) {
            // Resets the count and asks the adapter to scroll; the badge itself is hidden by the
            // scroll listener once the bottom row is reached.
            unreadCount = 0;
            if (chatAdapter != null) {
                chatAdapter.scheduleScrollToBottom();
            }
        } else if (id == R.id.iv_top_left || id == R.id.btn_top_left || id == R.id.view_top_left) {
            onBackPressed();
        } else if (id == R.id.btn_top_right || id == R.id.iv_top_right || id == R.id.view_top_right) {
            openChatSettings();
        } else if (id == R.id.tv_gold_rest) {
            AppController.getFunctionRouter().openRecharge();
        } else if (id == R.id.tv_diamond_rest) {
            MobclickAgent.onEvent(getActivity(), "10025", new HashMap<String, String>());
            getChatPresenter().getAppController().getFunctionRouter().openWeb("/m/users/account", true);
        } else if (id == R.id.tv_add_friend) {
            // Acts only when the shown label equals this literal text, so changing the label text
            // changes the behavior. The partner id is parsed with Integer.valueOf, which throws
            // NumberFormatException for a non-numeric id.
            if (addFriendView.getText().toString().equals("+加关注")) {
                chatPresenter.cancelCall(Integer.valueOf(messageChatForm.toUserId));
            }
        } else if (id == R.id.txt_call_video_menu || id == R.id.imgView_call_video) {
            if (groupChatInfo != null) {
                // Calls are allowed only when the loaded partner info reports friend_status 1; any
                // other value shows the not-yet-friends toast.
                if (groupChatInfo.getUser().getFriend_status() != 1) {
                    showToast("你们还不是好友，成为好友之后才可进行通话哦！");
                } else {
                    // If toUserId is not numeric, the parse error is printed and to_user_id keeps
                    // whatever value CallInfoForm starts with.
                    CallInfoForm callInfoForm = new CallInfoForm();
                    try {
                        callInfoForm.to_user_id = Integer.parseInt(messageChatForm.toUserId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    callInfoForm.action = "video";
                    callInfoForm.account = chatPresenter.getCurrentUser().getId() + "";
                    callInfoForm.from_nickname = chatPresenter.getCurrentUser().getNickname();
                    callInfoForm.to_nickname = messageChatForm.toNickName;
                    callInfoForm.from_avatar = chatPresenter.getCurrentUser().getAvatar_url();
                    callInfoForm.to_avatar = messageChatForm.toUserAvatar;
                    // The video path passes 1 as the first argument to startVoiceCall, and the
                    // voice path below passes 2 with an otherwise identical form.
                    getChatPresenter().startVoiceCall(1, callInfoForm.to_user_id, callInfoForm);
                    LogUtil.d("wzc", "callInfoForm:" + new Gson().toJson(callInfoForm));
                }
            }
        } else if (id == R.id.txt_call_voice_menu || id == R.id.imgView_call_voice) {
            if (groupChatInfo != null) {
                if (groupChatInfo.getUser().getFriend_status() != 1) {
                    showToast("你们还不是好友，成为好友之后才可进行通话哦！");
                } else {
                    CallInfoForm callInfoForm = new CallInfoForm();
                    try {
                        callInfoForm.to_user_id = Integer.parseInt(messageChatForm.toUserId);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    callInfoForm.action = "voice";
                    callInfoForm.account = chatPresenter.getCurrentUser().getId() + "";
                    callInfoForm.from_nickname = chatPresenter.getCurrentUser().getNickname();
                    callInfoForm.to_nickname = messageChatForm.toNickName;
                    callInfoForm.from_avatar = chatPresenter.getCurrentUser().getAvatar_url();
                    callInfoForm.to_avatar = messageChatForm.toUserAvatar;
                    getChatPresenter().startVoiceCall(2, callInfoForm.to_user_id, callInfoForm);

                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only for a one-to-one chat (isReady is false): the message ids of pending game records
        // are joined with commas and the last comma is cut off, so ids a and b become "a,b". No
        // records give an empty string. The leave request goes out before the activity closes.
        if (messageChatForm != null && !isReady()) {
            List records = chatAdapter.getGameRecords();
            StringBuffer gameIds = new StringBuffer();
            if (records != null && records.size() > 0) {
                for (int i = 0; i < records.size(); i++) {
                    gameIds.append(((ChatMessageAdapter.GameRecord) records.get(i)).getMsgId2() + ",");
                }
                gameIds.delete(gameIds.length() - 1, gameIds.length());
            }

            //发送离开单聊请求
            getChatPresenter().leaveChat(messageChatForm.toUserId, gameIds.toString());
        }
        super.onBackPressed();
    }

    /**
     * The txtTitle guard makes calls that come before the title is bound do nothing. Restores the
     * white bar with dark text and hides the CP background and the floating room button.
     */
    private void showNormalTitle() {
        if (txtTitle != null) {
            setLeftPic(R.drawable.icon_back_finish, this);
            txtTitle.setTextColor(getResources().getColor(R.color.color_title_top));
            cpBackgroundView.setVisibility(View.GONE);
            cpRoomView.setVisibility(View.GONE);
            subtitleText.setTextColor(getResources().getColor(R.color.color_title_top));
            titleBar.setBackgroundColor(getResources().getColor(R.color.whites));
            setRightPic(R.drawable.activity_chat_members, this);
        }
    }

    private void showCpTitle() {
        // Switches to a transparent bar with white text, shows the CP background and draggable
        // room button, and puts the adapter into light mode so the rows suit the darker
        // background.
        if (txtTitle != null) {
            setLeftPic(R.drawable.img_left_back_white, this);
            txtTitle.setTextColor(getResources().getColor(R.color.white_normal));
            cpBackgroundView.setVisibility(View.VISIBLE);
            cpRoomView.setVisibility(View.VISIBLE);
            subtitleText.setTextColor(getResources().getColor(R.color.white_normal));
            titleBar.setBackgroundColor(getResources().getColor(R.color.transparent));
            chatAdapter.setLightMode(true);
            setRightPic(R.drawable.activity_chat_members_white, this);
        }
    }

    /**
     * 添加view事件
     */
    @Override
    protected void addViewAction() {
        // Wires the listeners that need views bound in initViews, so it depends on initViews
        // having run first.
        findViewById(R.id.txt_call_video_menu).setOnClickListener(this);
        findViewById(R.id.txt_call_voice_menu).setOnClickListener(this);
        callVideoView.setOnClickListener(this);
        callVoiceView.setOnClickListener(this);

        refreshListView.setOnRefreshListener(this);
        // 设置整个listview的touch事件
        refreshListView.getRefreshableView().setOnTouchListener(this);
        txtTitle.setOnClickListener(this);
        findViewById(R.id.tv_gold_rest).setOnClickListener(this);
        findViewById(R.id.tv_diamond_rest).setOnClickListener(this);
        // A single loop makes onFinished fire after each gift, and the queue is drained from that
        // callback.
        svgaView.setLoops(1);
        addFriendView.setOnClickListener(this);
        SVGACallback callback = new SVGACallback() {
            @Override
            public void onPause() {

            }

            @Override
            public void onFinished() {
                // If more gifts are waiting, the next one plays and svgaPlaying stays true. If
                // three gifts A, B and C arrive together, A plays and B and C are queued; A
                // finishing starts B, B finishing starts C, and C finishing finds the queue empty,
                // so the flag is cleared and the view hidden.
                if (pendingGiftQueue.size() > 0) {
                    GiftNotifyB giftNotifyB = pendingGiftQueue.removeFirst();
                    playGiftSvga(giftNotifyB);
                } else {
                    svgaPlaying = false;
                    svgaView.setVisibility(View.GONE);
                    LogUtil.e("XX", "SVGA礼物播放完了");
                }

            }

            @Override
            public void onRepeat() {

            }

            @Override
            public void onStep(int i, double v) {

            }
        };
        svgaView.setCallback(callback);

        cpRoomView.setOnClickListener(new DragView.OnDragClickListener() {
            @Override
            public void onClick() {
                // Enters the room recorded in the CP data, passing the class of the activity that
                // RuntimeData reports as current; without CP data the tap is ignored.
                if (cpMessages != null) {
                    UserForm userForm = new UserForm();
                    userForm.room_id = cpMessages.getRoom_id();
                    userForm.aClass = (Class<? extends Activity>) RuntimeData.getInstance().getCurrentActivity().getClass();
                    AppController.getFunctionRouter().enterRoom(ChatActivity.this, userForm);
                }
            }
        });

        // Only a one-to-one chat gets the members icon here; showNormalTitle and showCpTitle set
        // their own variants later.
        if (!isGroupMode()) {
            setRightPic(R.drawable.activity_chat_members, this);
        }
    }

    /**
     * 初始化完UI之后
     */
    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        // EventBus registration happens before the null check, so onDestroy can always unregister.
        // Games and gift info are requested even without a form; with a null form the screen shows
        // a toast and skips history and receiver registration.
        super.onAfterCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        messageChatForm = (MessageChatForm) this.getParam();
        getChatPresenter().loadGames();
        getChatPresenter().loadGiftInfo(0);
        if (messageChatForm == null) {
            showToast("不存在该用户");
            return;
        }
        setTitle(messageChatForm.toNickName);
        //是否显示游戏邀请view
        loadGameList();
        loadHistory();
        // The adapter needs the partner id before rows arrive so it can tell which messages belong
        // to this conversation.
        chatAdapter.setToUserId(messageChatForm.toUserId);
        //注册游戏状态广播
        LogUtil.d("XX测试", "注册游戏状态广播");
        gameStatusReceiver = new GameStatusReceiver();
        // The filter matches only this action string, which GameStatusReceiver checks again before
        // reading the parcel.
        IntentFilter intentFilter = new IntentFilter("action.game.websorcket.msg");
        //获取广播管理器对象
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        //注册
        localBroadcastManager.registerReceiver(gameStatusReceiver, intentFilter);
    }

    @Override
    protected void getMessage() {
        // Clears system notifications for this partner after the base class runs; it reads
        // messageChatForm.toUserId directly.
        super.getMessage();
        //清除通知栏通知
        removeMessage(messageChatForm.toUserId);
    }


    private void loadGameList() {
        // Game suggestions are sent only when inStatus is 1 and the form carries a non-empty game
        // list.
        if (messageChatForm.getInStatus() == 1 && !CommonUtils.isEmpty(messageChatForm.getGameList())) {
            getChatPresenter().sendGameList(messageChatForm.getGameList());
        }
    }


    private void bindGameClick(View layoutGame, final MatchGameB.GamesBean gamesBean) {

        // The tap is refused while FRuntimeData reports a non-zero room id; otherwise the bean's
        // id, name and icons are copied into a GamesB and sent through the presenter.
        layoutGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (FRuntimeData.getInstance().getCurrentRoomId() != 0) {
                    showToast("您当前正在房间里，请先退出房间，才能开始游戏PK哦~");
                    return;
                }
                GamesB gamesB = new GamesB();
                gamesB.setIcon_small_url(gamesBean.getIcon_small_url());
                gamesB.setName(gamesBean.getName());
                gamesB.setId(gamesBean.getId());
                gamesB.setIcon_url(gamesBean.getIcon_url());
                if (!CommonUtils.isEmpty(gamesB)) {
                    getChatPresenter().sendGame(getActivity(), gamesB);
                }
            }
        });
    }

    /**
     * 是否显示添加关注
     */
    private void showAddFollow(int isFollow) {
        // Shows the slide-in follow bar only when isFollow is 0, filled with the partner's avatar
        // and name; any other value hides it.
        if (isFollow == 0) {

            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_top_to_bottom);
            addFriendLayout.startAnimation(animation);

            addFriendLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(messageChatForm.toUserAvatar, avatarView);
            nickNameView.setText(messageChatForm.toNickName);
            avatarView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    UserForm userForm = new UserForm();
                    // The id is parsed with Integer.parseInt, so a non-numeric id throws at tap
                    // time.
                    userForm.user_id = Integer.parseInt(messageChatForm.toUserId);
                    AppController.getFunctionRouter().openUserDetail(userForm);
                }
            });

        } else {
            addFriendLayout.setVisibility(View.GONE);
        }
    }


    protected void loadHistory() {
        // Requests the first page of the conversation; the rows reach the adapter through the
        // presenter.
        getChatPresenter().initConversation(messageChatForm.toUserId + "", 1, 20);
    }

    private void loadMoreMessages() {
        LogUtil.d("sz", "getFirstVisiblePosition()" + listView.getFirstVisiblePosition());
        LogUtil.d("sz", "prl_chat_list.isRefreshing()" + refreshListView.isRefreshing());
        LogUtil.d("sz", "presenter.isHaveMoreData()" + getChatPresenter().isHasMore());
        // 滑倒头部且还有数据加载
        if (listView.getFirstVisiblePosition() == 0 && getChatPresenter().isHasMore()) {
            getChatPresenter().loadOlderMessages();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_more_messages), Toast.LENGTH_SHORT).show();
            showEmpty();
        }
    }

    protected ChatPresenter getChatPresenter() {
        // Created on first use, so getPresenter, initViews and every callback receive the same
        // instance.
        if (chatPresenter == null) {
            chatPresenter = new ChatPresenter(this);
        }
        return chatPresenter;
    }

    // 是否为群聊
    @Override
    public boolean isReady() {
        // True only when a form exists and carries group chat info; onBackPressed and
        // getCurrentChatUserId use this to skip their one-to-one behavior.
        return !CommonUtils.isEmpty(messageChatForm) && messageChatForm.getGroupChat() != null;
    }

    @Override
    public void hideKeyboard() {

    }

    @Override
    public void showUnread(int unreadNum) {
        // Passes the number straight to the adapter as a list position to scroll to.
        chatAdapter.scrollToPosition(unreadNum);
    }

    @Override
    public void hideLoading() {
        // Reused as a scroll-to-bottom action by the EventBus handler, onActivityResult and
        // onMessageReceived; it always zeroes the unread count.
        unreadCount = 0;
        chatAdapter.scheduleScrollToBottom();
    }

    @Override
    public void requestDataFail(String message) {
        super.requestDataFail(message);
    }

    @Override
    public void showEmpty() {
        // 隐藏下拉刷新
        if (refreshListView.isRefreshing()) {
            // onRefreshComplete is posted rather than called directly, so it runs after the
            // current refresh callback has returned; nothing happens if no refresh is in progress.
            handler.post(new Runnable() {
                public void run() {
                    refreshListView.onRefreshComplete();
                }
            });
        }
    }

    @Override
    public MessageChatForm getChatForm() {
        return messageChatForm;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Compares the form getParam returns now with the one held. A different partner, or a null
        // on either side, finishes this screen and starts a fresh one with the new intent; the
        // same partner keeps this screen.
        MessageChatForm messageChatForm2 = (MessageChatForm) this.getParam();
        if (messageChatForm2 == null || messageChatForm == null || !messageChatForm2.toUserId.equals(messageChatForm.toUserId)) {
            this.finish();
            startActivity(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the notifier on every return to the screen and hides any open keyboard.
        HxManager.getInstance().getNotifier().reset();
        if (!CommonUtils.isEmpty(chatInputMenu)) {
            chatInputMenu.hideSoftInput();
        }
        //刷新用户信息
        if (messageChatForm != null && messageChatForm.getGroupChat() == null) {
            getChatPresenter().loadGroupChat(messageChatForm.toUserId);
        }
    }

    @Override
    protected void onDestroy() {
        // removeAllStickyEvents clears every sticky event on the default bus, not just those this
        // screen posted.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().unregister(this);
        if (chatAdapter != null) {
            chatAdapter.stopPlayback();
        }
        // The three panels are shared singletons, and release is called on each when this screen
        // goes away.
        EmojiPanel.getInstance().release();
        GiftPanel.getInstance().release();
        GamePanel.getInstance().release();
        HxManager.getInstance().getVoiceSettings().setEarpieceMode(false);
        EMClient.getInstance().chatManager().removeMessageListener(this);
        // The manager is null when onAfterCreate returned early for a missing form, and the
        // unregister is skipped in that case.
        if (localBroadcastManager != null) {

            localBroadcastManager.unregisterReceiver(gameStatusReceiver);
        }
        gameStatusReceiver = null;
        LogUtil.d("XX测试", "取消注册游戏广播");
        super.onDestroy();
        MobclickAgent.onEvent(this, "chat");
    }

    @Override
    public void onMessageReceived(final List<EMMessage> messages) {
        // The UI work is moved to the main thread because the loop and the checks after it touch
        // views and the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (EMMessage message : messages) {
                    LogUtil.d("XX", "环杏:聊天页:onMessageReceived:" + message.toString());
                    String giftName = message.getStringAttribute("gift_name", "");
                    // Only messages with a gift name and an SVGA URL from the current partner
                    // start or queue an animation and are recorded in the adapter; other gifts are
                    // only logged.
                    if (!TextUtils.isEmpty(giftName)) {
                        String giftSvgURL = message.getStringAttribute("gift_svga_image_url", "");
                        if (!TextUtils.isEmpty(giftSvgURL) && messageChatForm != null) {
                            if (messageChatForm.toUserId.equals(message.getFrom())) {
                                updateEMMessage(message);
                                chatAdapter.recordGiftPlayed(message);
                            } else {
                                LogUtil.e("XX", "不是当前用户送的礼物：" + messageChatForm.toUserId + "," + message.getFrom());
                            }
                        } else {
                            LogUtil.e("XX", "普通礼物:" + message.getStringAttribute("gift_name", ""));
                        }

                    }
                    // Every message in the batch is counted, gift or not and whichever
                    // conversation it belongs to.
                    unreadCount++;
                }


                // If the last visible position reaches the last message, the list jumps to the
                // bottom and the count returns to zero; with two new messages and the user at the
                // bottom, no badge appears. If the user has scrolled up, the rows refresh and the
                // badge shows "2".
                if (listView.getLastVisiblePosition() >= chatAdapter.getMessages().size() - 1) {
                    hideLoading();
                } else {
                    chatAdapter.scheduleRefresh();
                }
                LogUtil.e("XX", "未读消息数:" + unreadCount);
                if (unreadCount > 0) {
                    unreadText.setText(unreadCount + "");
                    unreadText.setVisibility(View.VISIBLE);
                } else {
                    unreadText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onCmdMessageReceived(List<EMMessage> list) {

    }

    @Override
    public void onMessageRead(List<EMMessage> list) {

    }

    @Override
    public void onMessageDelivered(List<EMMessage> list) {

    }

    @Override
    public void onMessageRecalled(List<EMMessage> list) {

    }

    @Override
    public void onMessageChanged(EMMessage emMessage, Object o) {

    }

    //用户发送聊天消息
    @Override
    public void onSendText(String content) {
        // Empty input shows a toast; anything else goes to the presenter as a text-type message.
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.txt_chat_noempty);
        } else {
            LogUtil.e("XX", "消息:" + content);
            getChatPresenter().sendCustomMessage(TYPE_TEXT, content, null);
        }
    }

    @Override
    public boolean onVoiceTouch(View v, MotionEvent event) {
        // 通话中不能发送语音消息
        AgoraHelper agoraHelper = AgoraHelper.getInstance(this.getBaseContext());
        // Recording is refused while an Agora channel is joined, and returning false lets the
        // touch go to other handlers.
        if (agoraHelper.isChannelJoined()) {
            showToast(R.string.text_unable_voice_msg);
            return false;
        } else {
            final View recorderView = findViewById(R.id.v_recorder);
            recorderView.setBackgroundResource(R.drawable.img_recorder_press);
            final TextView cancelView = (TextView) findViewById(R.id.tv_recorder_cancel);
            cancelView.setVisibility(View.VISIBLE);
            // Every outcome of the recorder (complete, failed or canceled) restores the normal
            // recorder background and hides the cancel label; only completion sends a voice
            // message.
            return voiceRecorderView.onRecordTouch(v, cancelView, recorderView, event, new EaseVoiceRecorderView.VoiceRecorderCallback() {

                @Override
                public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                    sendVoiceMessage(voiceFilePath, voiceTimeLength);
                    recorderView.setBackgroundResource(R.drawable.img_recorder_normal);
                    cancelView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onRecordFailed() {
                    recorderView.setBackgroundResource(R.drawable.img_recorder_normal);
                    cancelView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onRecordCanceled() {
                    recorderView.setBackgroundResource(R.drawable.img_recorder_normal);
                    cancelView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    //用户拍摄图片聊天
    @Override
    public void onTakePhoto() {
        // The permission request is started when the camera is not granted, and camera is called
        // right after it in the same call.
        if (!hasPermission(Manifest.permission.CAMERA)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 20000);
        }

        camera(new DataCallback<String>() {
            @Override
            public void dataCallback(String object) {
                // An empty path means nothing was captured, so no event is logged and nothing is
                // sent.
                if (!TextUtils.isEmpty(object)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("src", "拍照");
                    MobclickAgent.onEvent(getActivity(), "10021", map);
                    getChatPresenter().sendCustomMessage(TYPE_IMAGE, null, object);
                }
            }
        }, null);
    }

    /**
     * 用户点击打开相册照片发送
     */
    @Override
    public void onSelectAlbum() {
        selectAlbum(new DataCallback<String>() {
            @Override
            public void dataCallback(String object) {
                // Only a non-empty path logs the album-source event and sends the image.
                if (!TextUtils.isEmpty(object)) {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("src", "相册");
                    MobclickAgent.onEvent(getActivity(), "10021", map);
                    getChatPresenter().sendCustomMessage(TYPE_IMAGE, null, object);
                }
            }
        }, null);
    }

    /**
     * 直接照相随即发送
     */
    @Override
    public void onTakePicture() {
        // Uses the shared cameraCallback, which sends the image without logging an analytics
        // event.
        takePicture(cameraCallback, null, 0);
    }

    @Override
    public void onRequestRecordPermission() {
        // Requests the microphone only when it is missing, which on versions below 6.0 is never.
        if (!hasPermission(Manifest.permission.RECORD_AUDIO)) {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 10000);
        }
    }

    @Override
    public void onSendGift(int budget) {
        // The budget argument becomes the give count of the selected gift; with no gift selected,
        // a toast asks the user to choose one.
        if (!CommonUtils.isEmpty(selectedGift)) {
            selectedGift.setGive_count(budget);
            getChatPresenter().sendGift(this, selectedGift);
        } else {
            showToast("请选择相应礼物~~~");
        }

    }

    private void sendVoiceMessage(String filePath, int second) {

        Map<String, String> map = new HashMap<String, String>();
        map.put("src", "录音");
        MobclickAgent.onEvent(getActivity(), "10021", map);

        // recordSeconds must be set before sendCustomMessage, because the message built from this
        // file reads its duration from that field.
        recordSeconds = second;
        getChatPresenter().sendCustomMessage(TYPE_AUDIO, null, filePath);
    }

    /**
     * 查看聊天消息的头像
     */
    @Override
    public void showAvatar(String headImgand, String headImgBakUrl) {
        // Opens the avatar viewer with the main image URL and a backup URL as extras.
        Intent intent = new Intent(this, AvatarActivity.class);
        // 头像地址，点击查看详细图片
        intent.putExtra("img", headImgand);
        intent.putExtra("urlBak", headImgBakUrl);
        startActivity(intent);
    }

    /**
     * Sends the captured image when the path is non-empty; an empty path is ignored.
     */
    private DataCallback<String> cameraCallback = new DataCallback<String>() {
        @Override
        public void dataCallback(String object) {
            if (!TextUtils.isEmpty(object)) {
                getChatPresenter().sendCustomMessage(TYPE_IMAGE, null, object);
            }
        }
    };

    /**
     * 绑定群聊信息
     *
     * @param message
     */
    private void bindGroupInfo(EMMessage message) {
        // Changes nothing for a one-to-one chat. Otherwise the message is marked as a group
        // message and given the group's name, avatar, id, the sender's id and role, which is why
        // every sender calls this before sendMessage2.
        if (messageChatForm.getGroupChat() != null) {
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setAttribute("extra_group_name", messageChatForm.getGroupChat().getName());
            message.setAttribute("extra_group_avatar", messageChatForm.getGroupChat().getAvatar_file_small_url());
            message.setAttribute("extra_group_chat_id", messageChatForm.getGroupChat().getId());
            message.setAttribute("extra_group_from_user_id", currentUser.getId());
            message.setAttribute("Reminder_role", messageChatForm.getGroupChat().getRole());
        }

    }

    @Override
    public void showEmojis(List<EmojiB> emojis) {
        // The panels are shared singletons, so the listener is set on each show to route taps to
        // this activity.
        EmojiPanel.getInstance().setListener(emojiListener);
        EmojiPanel.getInstance().show(this, emojis, emojiIndicator, emojiPager);
    }

    @Override
    public void showGiftInfo(GiftInfoP giftInfo) {
        // The balances on the input menu are refreshed on every load, before the gift pages are
        // built.
        chatInputMenu.setDiamonds(giftInfo.getDiamond());
        chatInputMenu.setGold(giftInfo.getGold());

        GiftPanel.getInstance().setListener(giftListener);
        GiftPanel.getInstance().show(this, giftInfo.getGifts(), giftIndicator, giftPager);
    }

    @Override
    public void showGames(GamesP gamesP) {
        GamePanel.getInstance().setListener(gameListener);
        GamePanel.getInstance().show(this, gamesP.getGames(), gameIndicator, gamePager);
    }

    @Override
    public void showGame(String userId, GameP gameP, ChatMessageAdapter.GameHolder gameHolder) {
        // Accepting is refused while in a room. Otherwise the status for this id is stored as "3",
        // inserting a new row when the query finds none and updating the found row otherwise; the
        // pending record and its countdown are dropped, and the game URL opens if one is present.
        if (FRuntimeData.getInstance().getCurrentRoomId() != 0) {
            showToast("您当前正在房间里，请先退出房间，才能开始游戏PK哦~");
            return;
        }
        GameStatusB gameStatusB = new GameStatusB();
        gameStatusB.setGame_id(userId);
        GameStatusB gm = GameStatusDao.getInstance().query(gameStatusB);
        if (GameStatusDao.getInstance().query(gameStatusB) == null) {
            gameStatusB.setGame_status("3");
            GameStatusDao.getInstance().insert(gameStatusB);
        } else {
            gm.setGame_status("3");
            GameStatusDao.getInstance().updata(gm);
        }

        chatAdapter.removeGameRecords(userId);
        chatAdapter.stopCountdown(gameHolder);
        //刷新游戏状态
        chatAdapter.notifyDataSetChanged();
        //同意就跳转
        if (!TextUtils.isEmpty(gameP.getUrl())) {
            chatPresenter.getAppController().getFunctionRouter().openWeb(gameP.getUrl(), true);
        }

    }

    @Override
    public void updateGame(String userId, GameP gameP, ChatMessageAdapter.GameHolder gameHolder) {

        // Same insert-or-update as showGame but stores "4" and opens nothing.
        GameStatusB gameStatusB = new GameStatusB();
        gameStatusB.setGame_id(userId);
        GameStatusB gm = GameStatusDao.getInstance().query(gameStatusB);
        if (GameStatusDao.getInstance().query(gameStatusB) == null) {
            gameStatusB.setGame_status("4");
            GameStatusDao.getInstance().insert(gameStatusB);
        } else {
            gm.setGame_status("4");
            GameStatusDao.getInstance().updata(gm);
        }

        chatAdapter.removeGameRecords(userId);
        chatAdapter.stopCountdown(gameHolder);
        //刷新游戏状态
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void endGame(String userId, GameP gameP, ChatMessageAdapter.GameHolder gameHolder) {

        // Same insert-or-update pattern, storing "2", followed by removing the record and stopping
        // the countdown.
        GameStatusB gameStatusB = new GameStatusB();
        gameStatusB.setGame_id(userId);
        GameStatusB gm = GameStatusDao.getInstance().query(gameStatusB);
        if (GameStatusDao.getInstance().query(gameStatusB) == null) {
            gameStatusB.setGame_status("2");
            GameStatusDao.getInstance().insert(gameStatusB);
        } else {
            gm.setGame_status("2");
            GameStatusDao.getInstance().updata(gm);
        }
        chatAdapter.removeGameRecords(userId);
        chatAdapter.stopCountdown(gameHolder);
        //刷新游戏状态
        chatAdapter.notifyDataSetChanged();

    }

    @Override
    public void scrollToBottom() {
        // Only clears the text in the input menu.
        if (!CommonUtils.isEmpty(chatInputMenu)) {
            chatInputMenu.clearInput();
        }
    }

    @Override
    public void showEMMessage(EMMessage message) {
        if (!CommonUtils.isEmpty(chatInputMenu)) {
            // Pre-fills a thank-you reply: a message without an SVGA URL gets the first phrase,
            // one with an SVGA URL gets the second.
            if (TextUtils.isEmpty(message.getStringAttribute("gift_svga_image_url", ""))) {
                chatInputMenu.setInput("谢谢你送的礼物~~");
            } else {
                chatInputMenu.setInput("感谢土豪送的大礼");
            }
        }
    }

    @Override
    public void updateEMMessage(EMMessage message) {

        // Either queues the gift or starts it at once and raises svgaPlaying, so at most one
        // animation runs at a time.
        if (svgaPlaying) {
            pendingGiftQueue.add(buildGiftNotify(message));
        } else {
            svgaPlaying = true;
            playGiftSvga(buildGiftNotify(message));
            LogUtil.e("XX", "playSvga:" + svgaView.getVisibility() + "," + View.GONE);
        }

    }

    @Override
    public void hideFollowBar() {
        addFriendLayout.setVisibility(View.GONE);
    }

    @Override
    public void onFollowSuccess() {
        addFriendLayout.setVisibility(View.GONE);
        showToast("你们已经是好友啦~");
    }

    @Override
    public void onCallInfoUpdated(CallInfoForm form) {
        // Refreshes the rows before opening the call screen with the updated form.
        chatAdapter.notifyDataSetChanged();
        AppController.getFunctionRouter().openCall(form);
    }

    @Override
    public void onCallInfoFailed(CallInfoForm form) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 450 scrolls the list to the bottom.
        if (requestCode == 450 && resultCode == RESULT_OK) {
            hideLoading();
        }
    }

    @Override
    public void showGroupChat(GroupChatP groupChat_p) {
        // Stored first so that the settings and call buttons work from now on.
        groupChatInfo = groupChat_p;
        // 展示公告
        if (!TextUtils.isEmpty(groupChat_p.getSystem_notice())) {
            // A non-empty system notice is appended to the adapter as a locally built reminder
            // message; it is not sent through sendMessage2.
            chatAdapter.setNotice(groupChat_p.getSystem_notice());
            EMMessage message = EMMessage.createTxtSendMessage(groupChat_p.getSystem_notice(), messageChatForm.toUserId);
            message.setAttribute("GroupReminder", "GroupReminder");
            message.setChatType(EMMessage.ChatType.GroupChat);
            message.setAttribute("Reminder_type", 99);
            message.setAttribute("chat_beOperatedname", groupChat_p.getSystem_notice());
            chatAdapter.getMessages().add(message);
            chatAdapter.notifyDataSetChanged();
        }
        // The jump to the last row runs 250 ms later, after the data change above.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ListView) refreshListView.getRefreshableView()).setSelection(chatAdapter.getCount() - 1);
            }
        }, 250);
        if (!isGroupMode()) {
            // Without CP data, or while the CP notice is still to be shown, the normal title is
            // used; otherwise a room id above 0 gives the CP title and 0 keeps the normal one.
            if (groupChat_p.getCp_messages() == null) {
                showNormalTitle();
            } else {
                cpMessages = groupChat_p.getCp_messages();
                chatInputMenu.setCp_messages(cpMessages);
                if (cpMessages.isIs_show_cp_notice()) {
                    //显示弹窗
                    showNormalTitle();
                } else {
                    if (cpMessages.getRoom_id() > 0) {
                        showCpTitle();
                    } else {
                        showNormalTitle();
                    }
                }
            }
        }
        if (groupChat_p.getUser() != null) {
            // A non-blank friend note replaces the nickname in the title, and a blank device text
            // hides the subtitle.
            if (!CommonUtils.isBlank(groupChat_p.getUser().getFriend_note())) {
                setTitle(groupChat_p.getUser().getFriend_note());
            }

            // 副标题，如设备类型
            if (CommonUtils.isBlank(groupChat_p.getUser().getDevice_model_text())) {
                subtitleText.setVisibility(View.GONE);
            } else {
                subtitleText.setText(groupChat_p.getUser().getDevice_model_text());
                subtitleText.setVisibility(View.VISIBLE);
            }

            // The follow bar is considered only for a one-to-one chat.
            if (messageChatForm.getGroupChat() == null) {
                showAddFollow(groupChat_p.getUser().getIs_follow());
            }
        }
    }

    @Override
    public void showMessageFrom(String params, ChatMessageP chatMessage) {
        // 文本，表情
        if (params.equals(TYPE_TEXT)) {
            if (chatMessage.getEmojiB() == null) {
                EMMessage customChatMessage = EMMessage.createTxtSendMessage(chatMessage.getContent(), messageChatForm.toUserId);
                customChatMessage.setAttribute("chat_to_avatar", messageChatForm.toUserAvatar);
                customChatMessage.setAttribute("chat_to_nick_name", messageChatForm.toNickName);
                customChatMessage.setAttribute("chat_from_avatar", currentUser.getAvatar_small_url());
                customChatMessage.setAttribute("chat_from_nick_name", currentUser.getNickname());
                customChatMessage.setAttribute("Chat_SupportType", HxConstants.SUPPORT_TYPES[0]);
                Map<String, String> map = new HashMap<String, String>();
                map.put("src", "文本");
                MobclickAgent.onEvent(getActivity(), "10021", map);
                bindGroupInfo(customChatMessage);
                getChatPresenter().sendMessage2(customChatMessage);
            } else {
                EmojiB emojiB = chatMessage.getEmojiB();

                LogUtil.e("XX", "发送表情:" + emojiB.getName() + "," + emojiB.getImage_url());
                EMMessage customChatMessage = EMMessage.createTxtSendMessage("[" + emojiB.getName() + "]", messageChatForm.toUserId);
                customChatMessage.setAttribute("chat_to_avatar", messageChatForm.toUserAvatar);
                customChatMessage.setAttribute("chat_to_nick_name", messageChatForm.toNickName);
                customChatMessage.setAttribute("chat_from_avatar", currentUser.getAvatar_small_url());
                customChatMessage.setAttribute("chat_from_nick_name", currentUser.getNickname());
                customChatMessage.setAttribute("gif_url", emojiB.getDynamic_image_url());
                customChatMessage.setAttribute("chat_to_avatar", messageChatForm.toUserAvatar);
                bindGroupInfo(customChatMessage);
                customChatMessage.setAttribute("Chat_SupportType", HxConstants.SUPPORT_TYPES[2]);
                getChatPresenter().sendMessage2(customChatMessage);

            }

        } else if (params.equals(TYPE_IMAGE)) {
            // Images and voice carry the same four user attributes and support type index 0 as
            // plain text.
            EMMessage customChatMessage = EMMessage.createImageSendMessage(chatMessage.getFile(), true, messageChatForm.toUserId);
            customChatMessage.setAttribute("chat_to_avatar", messageChatForm.toUserAvatar);
            customChatMessage.setAttribute("chat_to_nick_name", messageChatForm.toNickName);
            customChatMessage.setAttribute("chat_from_avatar", currentUser.getAvatar_small_url());
            customChatMessage.setAttribute("chat_from_nick_name", currentUser.getNickname());
            bindGroupInfo(customChatMessage);
            customChatMessage.setAttribute("Chat_SupportType", HxConstants.SUPPORT_TYPES[0]);
            getChatPresenter().sendMessage2(customChatMessage);
        } else if (params.equals(TYPE_AUDIO)) {
            // 发送录音
            EMMessage customChatMessage = EMMessage.createVoiceSendMessage(chatMessage.getFile(), recordSeconds, messageChatForm.toUserId);
            if (customChatMessage != null) {
                customChatMessage.setAttribute("chat_to_avatar", messageChatForm.toUserAvatar);
                customChatMessage.setAttribute("chat_to_nick_name", messageChatForm.toNickName);
                customChatMessage.setAttribute("chat_from_avatar", currentUser.getAvatar_small_url());
                customChatMessage.setAttribute("chat_from_nick_name", currentUser.getNickname());
                bindGroupInfo(customChatMessage);
                customChatMessage.setAttribute("Chat_SupportType", HxConstants.SUPPORT_TYPES[0]);
                getChatPresenter().sendMessage2(customChatMessage);
            }
        }
    }

    @Override
    public void showGiftBack(GiftBackP giftBack, GiftB giftB) {
        // 刷新钻石金币
        chatInputMenu.hideGiftMenu();
        chatInputMenu.setDiamonds(giftBack.getDiamond());
        chatInputMenu.setGold(giftBack.getGold());
        EMMessage customChatMessage = EMMessage.createTxtSendMessage("[" + giftB.getName() + "]", messageChatForm.toUserId);
        customChatMessage.setAttribute("chat_to_avatar", messageChatForm.toUserAvatar);
        customChatMessage.setAttribute("chat_to_nick_name", messageChatForm.toNickName);
        customChatMessage.setAttribute("chat_from_avatar", currentUser.getAvatar_small_url());
        customChatMessage.setAttribute("chat_from_nick_name", currentUser.getNickname());
        customChatMessage.setAttribute("gift_svga_image_url", giftB.getSvga_image_url());
        customChatMessage.setAttribute("gift_image_url", giftB.getImage_url());
        customChatMessage.setAttribute("gift_reminderType", giftB.getRender_type());
        // Gold payments carry an empty charm line; other payments carry "为你+N魅力值" with N from the
        // reply's charm value.
        if (giftBack.getData().getPay_type().equals("gold")) {
            customChatMessage.setAttribute("gift_charmNum", "");
        } else {
            customChatMessage.setAttribute("gift_charmNum", "为你+" + giftBack.getData().getCharm_value() + "魅力值");
        }

        // The name includes the count, so 3 roses become "Rose x3".
        customChatMessage.setAttribute("gift_name", giftB.getName() + " x" + giftB.getGive_count());
        bindGroupInfo(customChatMessage);
        customChatMessage.setAttribute("Chat_SupportType", HxConstants.SUPPORT_TYPES[3]);
        getChatPresenter().sendMessage2(customChatMessage);
        //自己的svga礼物也播放
        if (giftB.getRender_type().equals(GiftB.RENDER_TYPE_SVGA)) {
            GiftNotifyB giftNotifyB = new GiftNotifyB();
            giftNotifyB.setSender_avatar_small_url(customChatMessage.getStringAttribute("chat_from_avatar", ""));
            giftNotifyB.setUser_nickname(customChatMessage.getStringAttribute("chat_to_nick_name", ""));
            giftNotifyB.setUser_avatar_small_url(customChatMessage.getStringAttribute("chat_to_avatar", ""));
            giftNotifyB.setSender_nickname(customChatMessage.getStringAttribute("chat_from_nick_name", ""));
            giftNotifyB.setName(customChatMessage.getStringAttribute("gift_name", ""));
            giftNotifyB.setSvga_image_url(customChatMessage.getStringAttribute("gift_svga_image_url", ""));
            giftNotifyB.setSvga_image_name(customChatMessage.getStringAttribute("gift_svga_image_url", ""));
            if (svgaPlaying) {
                pendingGiftQueue.add(giftNotifyB);
            } else {
                svgaPlaying = true;
                playGiftSvga(giftNotifyB);
            }
        }
    }

    @Override
    public void showChatMessage(final ChatMessageP chatMessage) {
        chatInputMenu.hideExtendMenu();
        final EMMessage customChatMessage = EMMessage.createTxtSendMessage(chatMessage.getContent(), messageChatForm.toUserId);
        customChatMessage.setAttribute("chat_to_avatar", messageChatForm.toUserAvatar);
        customChatMessage.setAttribute("chat_to_nick_name", messageChatForm.toNickName);
        customChatMessage.setAttribute("chat_from_avatar", currentUser.getAvatar_small_url());
        customChatMessage.setAttribute("chat_from_nick_name", currentUser.getNickname());
        customChatMessage.setAttribute("chat_game_id", chatMessage.getGamesB().getId());
        customChatMessage.setAttribute("chat_game_name", chatMessage.getGamesB().getName());
        customChatMessage.setAttribute("chat_game_Icon", chatMessage.getGamesB().getIcon_small_url());
        customChatMessage.setAttribute("chat_game_beginTime", System.currentTimeMillis() / 1000L);

        customChatMessage.setAttribute("Chat_SupportType", "GameType");
        bindGroupInfo(customChatMessage);
        getChatPresenter().sendMessage2(customChatMessage);
        // On successful delivery the presenter is told the game id and the Hyphenate message id;
        // errors and progress are ignored.
        customChatMessage.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {

                getChatPresenter().sendAction(String.valueOf(chatMessage.getGamesB().getId()), customChatMessage.getMsgId());
            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });

    }

    @Override
    public void updateChatMessage(ChatMessageP chatMessage) {
        EMMessage customChatMessage = EMMessage.createTxtSendMessage(chatMessage.getContent(), messageChatForm.toUserId);
        customChatMessage.setAttribute("chat_to_avatar", messageChatForm.toUserAvatar);
        customChatMessage.setAttribute("chat_to_nick_name", messageChatForm.toNickName);
        customChatMessage.setAttribute("chat_from_avatar", currentUser.getAvatar_small_url());
        customChatMessage.setAttribute("chat_from_nick_name", currentUser.getNickname());
        Gson gson = new Gson();
        // Lists of one to three games become JSON attributes numbered from 1; any other size adds
        // no game attribute but the message is still sent.
        switch (chatMessage.getGameList().size()) {
            case 1:
                customChatMessage.setAttribute("chat_recommend_game1", gson.toJson(chatMessage.getGameList().get(0)));
                break;
            case 2:
                customChatMessage.setAttribute("chat_recommend_game1", gson.toJson(chatMessage.getGameList().get(0)));
                customChatMessage.setAttribute("chat_recommend_game2", gson.toJson(chatMessage.getGameList().get(1)));
                break;
            case 3:
                customChatMessage.setAttribute("chat_recommend_game1", gson.toJson(chatMessage.getGameList().get(0)));
                customChatMessage.setAttribute("chat_recommend_game2", gson.toJson(chatMessage.getGameList().get(1)));
                customChatMessage.setAttribute("chat_recommend_game3", gson.toJson(chatMessage.getGameList().get(2)));
                break;
        }
        customChatMessage.setAttribute("Chat_SupportType", "GameType");
        bindGroupInfo(customChatMessage);
        getChatPresenter().sendMessage2(customChatMessage);
        RecommendGameEvent recommendGameEvent = new RecommendGameEvent();
        // A RecommendGameEvent is posted on the default EventBus after each recommendation message
        // is sent.
        EventBus.getDefault().post(recommendGameEvent);

    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pulling down from the top loads older messages or stops the spinner.
        loadMoreMessages();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list hides the keyboard and both input panels.
        CommonUtils.hideSoftKeyboard(getActivity());
        // 收起输入菜单
        chatInputMenu.hideExtendMenu();
        chatInputMenu.hideSoftInput();
        // return false表示该view还可以设置clickListener事件
        return false;
    }


    public boolean isAboveMarshmallow() {
        // True on Android 6.0 (API 23) and later, where permissions are granted at runtime.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public boolean hasPermission(String permission) {
        // 低于6.0默认给予权限
        return !isAboveMarshmallow() || checkPermission(this, permission);
    }

    public boolean checkPermission(Activity activity, String permission) {
        // Checks against this activity with ContextCompat; the activity parameter is not read.
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    private void sendImageMessage(String filepath) {
        // Builds an image message with the four user attributes and sets only the group chat type,
        // without the other group attributes that bindGroupInfo adds.
        EMMessage customChatMessage = EMMessage.createImageSendMessage(filepath, true, messageChatForm.toUserId);
        customChatMessage.setAttribute("chat_to_avatar", messageChatForm.toUserAvatar);
        customChatMessage.setAttribute("chat_to_nick_name", messageChatForm.toNickName);
        customChatMessage.setAttribute("chat_from_avatar", currentUser.getAvatar_small_url());
        customChatMessage.setAttribute("chat_from_nick_name", currentUser.getNickname());
        if (messageChatForm.getGroupChat() != null) {
            customChatMessage.setChatType(EMMessage.ChatType.GroupChat);
        }
        getChatPresenter().sendMessage2(customChatMessage);
    }


    public String getCurrentChatUserId() {
        // Returns an empty string when there is no form or the chat is a group, otherwise the
        // partner's id.
        if (messageChatForm == null || isReady()) {
            return "";
        }
        return messageChatForm.toUserId;
    }

    private EmojiClickListener emojiListener = new EmojiClickListener() {
        @Override
        public void onEmojiClick(int position, EmojiB emojiB) {
            // 点击动态表情直接发送
            if (!TextUtils.isEmpty(emojiB.getDynamic_image_url())) {
                startRequestData();
                getChatPresenter().sendEmoji(TYPE_TEXT, emojiB);
            }
        }
    };
    private GiftClickListener giftListener = new GiftClickListener() {
        @Override
        public void onGiftClick(int position, View view, GiftB gift) {

            // The previous tile's background is reset before the new one is highlighted, so only
            // one tile is marked at a time.
            if (!CommonUtils.isEmpty(selectedGiftView)) {
                selectedGiftView.setBackgroundResource(R.color.white_normal);
            }

            selectedGiftView = view;
            selectedGiftView.setBackgroundResource(R.drawable.bg_gift_choosed);
            selectedGift = gift;
        }
    };

    private GameClickListener gameListener = new GameClickListener() {
        @Override
        public void onGameSelected(GamesB gamesB) {
            // Game selection is refused while FRuntimeData reports a non-zero room id.
            if (FRuntimeData.getInstance().getCurrentRoomId() != 0) {
                showToast("您当前正在房间里，请先退出房间，才能开始游戏PK哦~");
                return;
            }
            if (!CommonUtils.isEmpty(gamesB)) {
                getChatPresenter().sendGame(ChatActivity.this, gamesB);
            }

        }
    };


    /**
     * Handles game status broadcasts sent locally through LocalBroadcastManager; it is registered
     * in onAfterCreate and unregistered in onDestroy.
     */
    class GameStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogUtil.d("XX测试", "接到游戏状态通知");
            // A broadcast without an action is ignored before the parcel is read.
            if (intent.getAction() == null) {
                return;
            }
            if ("action.game.websorcket.msg".equals(action)) {
                WebSocketMsgForm webSocketMsgForm = intent.getParcelableExtra("parcel");

                // Agree, refuse and cancel each remove the record for the message id, and agree
                // also opens the game URL when one is present; leaving the chat clears every
                // record. Any type, known or not, ends with a list refresh.
                if (webSocketMsgForm.type.equals("game_agree")) {
                    chatAdapter.removeGameRecords(webSocketMsgForm.message_id);
                    //同意就跳转
                    if (!TextUtils.isEmpty(webSocketMsgForm.getUrl())) {
                        chatPresenter.getAppController().getFunctionRouter().openWeb(webSocketMsgForm.getUrl(), true);
                    }

                } else if (webSocketMsgForm.type.equals("game_refuse")) {
                    chatAdapter.removeGameRecords(webSocketMsgForm.message_id);
                } else if (webSocketMsgForm.type.equals("game_cancel")) {
                    chatAdapter.removeGameRecords(webSocketMsgForm.message_id);

                } else if (webSocketMsgForm.type.equals("game_leave_chat")) {
                    chatAdapter.clearGameRecords();
                }
                chatAdapter.notifyDataSetChanged();
            }

        }
    }


}
