/*
 * Runs one voice chat room screen. It gets the room's details from the runtime cache or from the
 * server, fills the seat grid, and joins the room's signalling channel and its voice channel, as a
 * speaker when the user holds a seat or owns the room and as a listener otherwise. A seat change
 * or a gift is first accepted by the server, then applied to the shared seats list and sent over
 * the channel. Other users' changes come back through onSeatUpdate and onAgroaMsg and are applied
 * to that same list. The fields roomInfo, seats, micOn, roomMuted and leaving are the state these
 * paths share, and most handlers do nothing until roomInfo has been loaded.
 */
package com.app.yuewangame;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.controller.AppController;
import com.app.controller.AppController2;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.form.UserForm;
import com.app.image.ImageLoader;
import com.app.listener.LiveSeatListener;
import com.app.model.AgChannelMsgManager;
import com.app.model.FRuntimeData;
import com.app.model.protocol.EmojiP;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.GiftBackP;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.LiveRoomInfoP;
import com.app.model.protocol.LiveSeatP;
import com.app.model.protocol.PkActionInfoP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.model.protocol.bean.EmojiB;
import com.app.model.protocol.bean.GiftNotifyB;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.model.protocol.bean.PkUserB;
import com.app.model.protocol.bean.RManagerB;
import com.app.ui.DialogClickListener;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.adapter.LiveSeatAdapter;
import com.app.yuewangame.chatMessage.ThemeStoreActivity;
import com.app.yuewangame.chatMessage.emoji.EmojiClickListener;
import com.app.yuewangame.chatMessage.emoji.EmojiPagerHelper;
import com.app.yuewangame.popup.GiftPopup;
import com.app.yuewangame.presenter.SeatActionCallback;
import com.event.EventManager;
import com.google.gson.Gson;
import com.io.agoralib.AgoraHelper;
import com.io.agoralib.ChannelManager;
import com.yougeng.main.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import floatwindow.float_lib.FloatWindowManager;
import pl.droidsonroids.gif.GifImageView;

/**
 * 语音房间。房间名、房主和麦位来自服务器进房间的结果（AppNavigator 进房间时放在 FRuntimeData 里，
 * 没有时这里再进一次）。进来后加入房间的信令频道和语音频道，先当听众；点空麦位上麦（成了说话的人），
 * 点自己的麦位下麦，麦位的变化在频道里告诉别人，别人的变化由 EventManager 交给 onSeatUpdate。
 * 送礼走 GiftPopup（送给麦上的人和房主），麦上的人能发表情（小游戏表情在麦位上播放）。
 * 返回键只是收起房间：声音还在，首页（请求码 110 的结果带上 form）显示悬浮窗；退出房间才离开
 * 频道和服务器上的房间。类型 2 的房间由子类 CpRoomActivity 打开。
 * 房间的工具从各自的控件打开：人数是观众列表，话题（房主和管理员）是话题设置，麦上的人有音乐，
 * 点别人的麦位可以看资料、送礼物、送座驾，房主和管理员点空麦位可以抱人上麦、发起 PK，房主还有
 * 管理员和主题。工具在频道里发出的变化（话题、主题、请出、麦位、PK、管理员）房间里的人各自照着改；
 * 频道不回送给自己，所以从工具回来时再从服务器读一次房间
 */
public class ChatRoomActivity extends YWBaseActivity implements View.OnClickListener, SeatActionCallback,
        LiveSeatListener {
    /** 麦位上的小游戏表情：表情的 code（EmojiPagerHelper 发出的） */
    public static final String FIRST_GAME_CODE = EmojiPagerHelper.MORA;
    public static final String SECOND_GAME_CODE = EmojiPagerHelper.DICE;
    /**
     * This is the game code the class checks itself: a slot-machine emoji is not played locally
     * when it is sent, and a received one is skipped unless at least three drawn numbers came with
     * it.
     */
    public static final String SLOT_MACHINE_CODE = EmojiPagerHelper.SLOT_MACHINE;
    public static final String FOURTH_GAME_CODE = EmojiPagerHelper.PUMPING_NUMBER;
    /**
     * Unlike the other game codes, this value is a literal rather than one taken from
     * EmojiPagerHelper.
     */
    public static final String FIFTH_GAME_CODE = "turntable";

    /** 离开房间时发出的本地广播，通话接通时别的页面也发它让房间关掉 */
    private static final String ACTION_FINISH_ROOM = "action.finish.liveroom";
    /** 表情没有给时长时在麦位上停留的时间 */
    private static final long DEFAULT_EMOJI_MS = 3000;
    /** 打开会改房间的工具（回来时重读房间）和礼物商城（回来时带着送出的礼物）的请求码 */
    private static final int REQUEST_TOOL = 120;
    /**
     * Only a RESULT_OK return that carries a GiftNotifyB under the "data" extra is announced to
     * the room; any other return from the gift store is ignored.
     */
    private static final int REQUEST_GIFT_STORE = 121;
    /** 房间里的角色：房主、管理员 */
    private static final int ROLE_OWNER = 5;
    /**
     * Set or cleared locally when a ROOMADMIN channel message names the current user.
     */
    private static final int ROLE_MANAGER = 10;

    /**
     * The parameter the page was opened with. onRoomLoaded overwrites its room id, channel name
     * and nickName, and the same object is stored as the float-window form and returned to the
     * caller on back.
     */
    protected UserForm form;
    /**
     * Null until the room is loaded; after that it is changed in place by channel messages and
     * replaced by reloadRoom.
     */
    protected LiveRoomInfoP roomInfo;
    protected ImageLoader imageLoader;

    /**
     * The adapter is built over this same list, so in-place edits followed by notifyDataSetChanged
     * redraw the grid; the list is also stored back into roomInfo as its seats.
     */
    private final List<LiveSeatB> seats = new ArrayList<>();
    private LiveSeatAdapter seatAdapter;
    private GridView seatGrid;
    private TextView nameText, idText, topicText, userNumText, ownerNameText, pkInfoText;
    private CircleImageView ownerAvatar;
    private ImageView micButton, speakerButton, themeImage;
    private View musicButton, pkButton, managersButton, themeButton;
    private View emojiLayout;
    private ViewPager emojiPager;
    private LinearLayout emojiDots;

    /**
     * Created the first time the gift panel opens and reused after that.
     */
    private GiftPopup giftPopup;
    /**
     * Cached so that a panel created after the gift list arrives still receives it.
     */
    private GiftInfoP giftInfo;
    /**
     * Stays null if the backpack request fails; the panel reads it through getBackpackInfo.
     */
    private GiftInfoP backpackInfo;
    /**
     * Built lazily by getColorArrays and kept for the life of the page.
     */
    private List<int[]> colorArrays;

    /**
     * Starts true and is reset whenever the user becomes a speaker: from the seat, from the room
     * for an owner without a seat, or to true after taking a seat.
     */
    private boolean micOn = true;
    /**
     * The speaker-off toggle; joinChannels applies it again so a rejoin keeps the user's choice.
     */
    private boolean roomMuted;
    /**
     * Set once exitRoom starts. It blocks a second exit, stops back from returning the
     * float-window form, and makes late reloadRoom results be dropped.
     */
    private boolean leaving;

    private final Gson gson = new Gson();
    /**
     * Shared by the PK banner timer and the emoji timers so that onDestroy can cancel all of them
     * at once.
     */
    private final Handler handler = new Handler();
    /**
     * Hides the PK banner when a PK expires; showPk removes any pending copy before posting again.
     */
    private final Runnable pkEnd = new Runnable() {
        @Override
        public void run() {
            pkInfoText.setVisibility(View.GONE);
        }
    };
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver finishReceiver;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout is set first so the view lookups below find their views, and a subclass's
        // getLayoutId choice takes effect.
        setContentView(getLayoutId());
        super.onCreateContent(savedInstanceState);
        imageLoader = new ImageLoader(R.drawable.img_load_default);
        nameText = (TextView) findViewById(R.id.txt_room_name);
        idText = (TextView) findViewById(R.id.txt_room_id);
        topicText = (TextView) findViewById(R.id.txt_room_topic);
        userNumText = (TextView) findViewById(R.id.txt_room_user_num);
        ownerNameText = (TextView) findViewById(R.id.txt_room_owner_name);
        ownerAvatar = (CircleImageView) findViewById(R.id.img_room_owner_avatar);
        seatGrid = (GridView) findViewById(R.id.grid_room_seats);
        micButton = (ImageView) findViewById(R.id.img_room_mic);
        speakerButton = (ImageView) findViewById(R.id.img_room_speaker);
        emojiLayout = findViewById(R.id.layout_room_emoji);
        emojiPager = (ViewPager) findViewById(R.id.view_pager_room_emoji);
        emojiDots = (LinearLayout) findViewById(R.id.layout_room_emoji_dots);
        themeImage = (ImageView) findViewById(R.id.img_room_theme);
        pkInfoText = (TextView) findViewById(R.id.txt_room_pk_info);
        musicButton = findViewById(R.id.txt_room_music);
        pkButton = findViewById(R.id.txt_room_pk);
        managersButton = findViewById(R.id.txt_room_managers);
        themeButton = findViewById(R.id.txt_room_theme);

        // The adapter calls back into this activity as its LiveSeatListener for emoji playback,
        // the colour arrays and the free-seat image.
        seatAdapter = new LiveSeatAdapter(seats, imageLoader, this, seatGrid);
        seatGrid.setAdapter(seatAdapter);
        // May be null; onAfterCreate then closes the page before anything else runs.
        form = (UserForm) getParam();
    }

    /** 页面的布局；CP 房间换成自己的 */
    protected int getLayoutId() {
        return R.layout.activity_chat_room;
    }

    @Override
    protected void addViewAction() {
        findViewById(R.id.img_room_back).setOnClickListener(this);
        findViewById(R.id.txt_room_exit).setOnClickListener(this);
        findViewById(R.id.txt_room_gifts).setOnClickListener(this);
        findViewById(R.id.img_room_gift).setOnClickListener(this);
        findViewById(R.id.img_room_emoji).setOnClickListener(this);
        micButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        userNumText.setOnClickListener(this);
        topicText.setOnClickListener(this);
        musicButton.setOnClickListener(this);
        pkButton.setOnClickListener(this);
        managersButton.setOnClickListener(this);
        themeButton.setOnClickListener(this);
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        if (form == null) {
            finish();
            return;
        }
        // EventManager is what delivers onSeatUpdate; the EventBus registration delivers
        // onAgroaMsg.
        EventManager.getInstance().register(this);
        EventBus.getDefault().register(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
        // Any sender of the finish broadcast triggers a full exit; exitRoom ignores repeat calls,
        // so overlapping triggers are harmless.
        finishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                exitRoom();
            }
        };
        broadcastManager.registerReceiver(finishReceiver, new IntentFilter(ACTION_FINISH_ROOM));

        // AppNavigator has just entered the room and kept the answer. Without it (or for another
        // room) the room is entered here.
        LiveRoomInfoP info = FRuntimeData.getInstance().getLiveRoomInfoP();
        // A room id of 0 accepts whatever room is cached. For example, form.room_id 0 with a
        // cached room id 42 shows room 42, and onRoomLoaded then sets form.room_id to 42;
        // form.room_id 7 against cached id 42 goes to the server instead.
        if (info != null && (form.room_id == 0 || info.getId() == form.room_id)) {
            onRoomLoaded(info);
        } else {
            enterRoom();
        }
    }

    private void enterRoom() {
        showProgress("进入房间中");
        UserManager.getInstance().requestRoomInfo(form, new DataCallback<LiveRoomInfoP>() {
            @Override
            public void dataCallback(LiveRoomInfoP info) {
                hideProgress();
                // On a null answer the toast reports a network problem; on a server error it shows
                // the server's reason. In both cases the page closes.
                if (info != null && info.isErrorNone()) {
                    AgoraHelper.getInstance(ChatRoomActivity.this).applyRoomInfo(info);
                    onRoomLoaded(info);
                } else {
                    showToast(info == null ? "进入房间失败，请检查网络" : info.getError_reason());
                    finish();
                }
            }
        });
    }

    private void onRoomLoaded(LiveRoomInfoP info) {
        // The loaded room becomes the current room for the whole app before anything is drawn or
        // joined, so tools opened later read the same state.
        roomInfo = info;
        FRuntimeData data = FRuntimeData.getInstance();
        data.setLiveRoomInfoP(info);
        data.setCurrentRoomId(info.getId());
        data.setCurrentChannelName(info.getChannel_name());
        form.room_id = info.getId();
        form.channel_name = info.getChannel_name();
        // The float window shows the room's name.
        form.nickName = info.getName();
        data.setFloatUserForm(form);
        // The float window is hidden while the room page itself is in front.
        FloatWindowManager.getInstance().hide(this);

        showRoomState(info);
        // Joining happens after the seats are shown, because joinChannels decides between speaker
        // and listener from the seat list.
        joinChannels();
        loadBackpack();
        loadEmojis();
    }

    /**
     * 房间现在的样子：名字、话题、主题、PK、麦位和自己能用的控件。麦位的列表也作为房间资料的麦位
     * （发起 PK 的页面从 FRuntimeData 的房间资料读麦位）
     */
    private void showRoomState(LiveRoomInfoP info) {
        showRoom(info);
        // The list is cleared and refilled rather than replaced, because the adapter holds a
        // reference to this exact list.
        seats.clear();
        if (info.getRoom_seats() != null) {
            seats.addAll(info.getRoom_seats());
        }
        // An occupied seat with no gift receiver set gets its occupant as receiver; an empty seat
        // keeps 0.
        for (LiveSeatB seat : seats) {
            if (seat.getReceive_gift_uid() == 0) {
                seat.setReceive_gift_uid(seat.getUser_id());
            }
        }
        // Room info now points at the live list, so later in-place seat edits also appear in the
        // copy kept in FRuntimeData.
        info.setRoom_seats(seats);
        seatAdapter.notifyDataSetChanged();
        showTheme(info.getTheme_image_url());
        showPk(info.getPk_history());
        updateButtons();
    }

    /** 从工具回来：再进一次房间（服务器上已在房间里），照新的资料显示；频道和声音不动 */
    private void reloadRoom() {
        UserManager.getInstance().requestRoomInfo(form, new DataCallback<LiveRoomInfoP>() {
            @Override
            public void dataCallback(LiveRoomInfoP info) {
                // A failed reload is dropped silently and the current display stays; results that
                // arrive after exit has started or while the page is finishing are dropped too.
                if (info != null && info.isErrorNone() && !leaving && !isFinishing()) {
                    roomInfo = info;
                    FRuntimeData.getInstance().setLiveRoomInfoP(info);
                    showRoomState(info);
                }
            }
        });
    }

    /** 房间的主题图铺在背景上，没有主题时是白底 */
    private void showTheme(String themeUrl) {
        if (TextUtils.isEmpty(themeUrl)) {
            themeImage.setImageDrawable(null);
        } else {
            imageLoader.displayImage(themeUrl, themeImage, 0);
        }
    }

    /** 进行中的 PK：两边的人，到结束时间收起 */
    private void showPk(PkActionInfoP pk) {
        // Only one hide timer may be pending, so a new or cleared PK cancels the previous one
        // first.
        handler.removeCallbacks(pkEnd);
        // expire_at is in seconds. For example, with expire_at 60 seconds ahead of now, left is
        // 60000 ms and the banner hides one minute later; a null PK or a past expiry gives left ≤
        // 0, and the banner is hidden at once.
        long left = pk == null ? 0 : pk.getExpire_at() * 1000L - System.currentTimeMillis();
        if (left <= 0) {
            pkInfoText.setVisibility(View.GONE);
            return;
        }
        pkInfoText.setText("PK中：" + pkName(pk.getLeft_pk_user()) + " VS " + pkName(pk.getRight_pk_user()));
        pkInfoText.setVisibility(View.VISIBLE);
        handler.postDelayed(pkEnd, left);
    }

    /**
     * The name is chosen in this order: the PK entry's nickname, then the nickname on that user's
     * seat, then "ID:" followed by the id. A null user gives an empty string.
     */
    private String pkName(PkUserB user) {
        if (user == null) {
            return "";
        }
        if (!TextUtils.isEmpty(user.getNickname())) {
            return user.getNickname();
        }
        LiveSeatB seat = findSeatOf(user.getUser_id());
        return seat == null || TextUtils.isEmpty(seat.getNickname()) ? "ID:" + user.getUser_id() : seat.getNickname();
    }

    /** 房间的名字、号码、话题、人数和房主 */
    protected void showRoom(LiveRoomInfoP info) {
        // Null or empty text fields are shown as empty strings rather than passed through as null.
        nameText.setText(TextUtils.isEmpty(info.getName()) ? "" : info.getName());
        idText.setText("ID:" + info.getId());
        topicText.setText(TextUtils.isEmpty(info.getTopic()) ? "" : info.getTopic());
        userNumText.setText(info.getUser_num() + "人");
        ownerNameText.setText(TextUtils.isEmpty(info.getNickname()) ? "" : info.getNickname());
        imageLoader.displayAvatar(info.getAvatar_small_url(), ownerAvatar);
    }

    /**
     * 进房间的信令频道（还没登录信令时 ChannelManager 先登录）和语音频道：在麦上（服务器记着）时作为
     * 说话的人进，否则作为听众
     */
    private void joinChannels() {
        AgoraHelper helper = AgoraHelper.getInstance(this);
        // The room's settings are applied to the helper again here, so this also holds when the
        // room came from the cache rather than from enterRoom.
        helper.applyRoomInfo(roomInfo);
        // The signalling channel is joined before any voice check, so channel messages still
        // arrive even when the voice engine cannot start.
        ChannelManager.getInstance().joinChannel(roomInfo.getChannel_name());
        // The engine is created lazily with the room's app id, then checked again because that
        // creation may fail.
        if (helper.getRtcEngine() == null) {
            helper.initEngine(roomInfo.getApp_id());
        }
        if (helper.getRtcEngine() == null) {
            showToast("语音连接失败");
            return;
        }
        LiveSeatB mine = findSeatOf(myId());
        // The owner joins as a speaker even without a seat. Their mic state then comes from the
        // room, while a seated user's comes from the seat.
        if (mine != null || isOwner()) {
            // The owner speaks from a place of their own, not from a seat.
            FRuntimeData.getInstance().setCurrentSeat(mine);
            helper.joinSpeakerChannel(roomInfo.getChannel_key(), roomInfo.getChannel_name(), myId());
            micOn = mine == null ? roomInfo.isMicrophone() : mine.isMicrophone();
            helper.setMicEnabled(micOn);
        } else {
            helper.joinAudioChannel(roomInfo.getChannel_key(), roomInfo.getChannel_name(), myId());
        }
        helper.setRemoteMute(roomMuted);
        updateButtons();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_room_back) {
            onBackPressed();
        } else if (id == R.id.txt_room_exit) {
            // A which value of 0 is treated as the exit choice; any other choice only dismisses
            // the dialog.
            showMessageDialog("提示", "确定退出房间吗？", "退出", "取消", this, new DialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (which == 0) {
                        exitRoom();
                    }
                }
            });
        } else if (id == R.id.txt_room_gifts) {
            goTo(RoomGiftActivity.class);
        } else if (id == R.id.img_room_gift) {
            showGiftPopup();
        } else if (id == R.id.img_room_emoji) {
            emojiLayout.setVisibility(emojiLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.img_room_mic) {
            switchMic();
        } else if (id == R.id.img_room_speaker) {
            roomMuted = !roomMuted;
            AgoraHelper.getInstance(this).setRemoteMute(roomMuted);
            updateButtons();
        } else if (roomInfo == null) {
            return;
        } else if (id == R.id.txt_room_user_num) {
            goToForResult(RoomUserListActivity.class, toolForm(), REQUEST_TOOL);
        } else if (id == R.id.txt_room_topic) {
            goToForResult(TopicSettingActivity.class, toolForm(), REQUEST_TOOL);
        } else if (id == R.id.txt_room_music) {
            goTo(MusicLibraryActivity.class);
        } else if (id == R.id.txt_room_pk) {
            // The PK page is opened without a form; only its return matters here, because it
            // triggers a reload.
            goToForResult(CreatPkActivity.class, REQUEST_TOOL);
        } else if (id == R.id.txt_room_managers) {
            goToForResult(RoomManagerActivity.class, toolForm(), REQUEST_TOOL);
        } else if (id == R.id.txt_room_theme) {
            goToForResult(ThemeStoreActivity.class, toolForm(), REQUEST_TOOL);
        }
    }

    /** 工具读的房间：房间、频道、自己和房间的管理员 */
    private UserForm toolForm() {
        // A new form is built on each call, so tools never change the room's own form. The manager
        // list holds only user ids and is empty when the room has no managers.
        UserForm toolForm = new UserForm();
        toolForm.room_id = roomInfo.getId();
        toolForm.channel_name = roomInfo.getChannel_name();
        toolForm.user_id = myId();
        toolForm.managerArray = new ArrayList<>();
        if (roomInfo.getManagers() != null) {
            for (RManagerB manager : roomInfo.getManagers()) {
                toolForm.managerArray.add(manager.getUser_id());
            }
        }
        return toolForm;
    }

    /** 工具回来：重读房间；礼物商城送出的礼物告诉房间里的人 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from a tool triggers a reload, whatever the result code, because the tool's
        // own channel broadcast does not come back to this user.
        if (requestCode == REQUEST_TOOL && roomInfo != null) {
            reloadRoom();
        } else if (requestCode == REQUEST_GIFT_STORE && resultCode == RESULT_OK && data != null && roomInfo != null) {
            GiftNotifyB gift = (GiftNotifyB) data.getSerializableExtra("data");
            if (gift != null) {
                announceGift(gift);
            }
        }
    }

    /** 收起房间：声音不停，首页拿到 form 显示悬浮窗，点它回到这里 */
    @Override
    public void onBackPressed() {
        // A result is returned only while the room is loaded and no exit is under way; otherwise
        // the page just closes without one.
        if (form != null && roomInfo != null && !leaving) {
            Intent data = new Intent();
            data.putExtra("data", form);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    /**
     * 退出房间：让出麦位、离开信令和语音频道、服务器上离开房间，忘掉当前房间
     */
    private void exitRoom() {
        // The first call wins. A kick message together with the finish broadcast still runs the
        // exit only once.
        if (leaving) {
            return;
        }
        leaving = true;
        // The vacated seat goes out as an emptied copy before the channel is left, while sending
        // is still possible; the local list keeps its entry because the page is about to close.
        LiveSeatB mine = findSeatOf(myId());
        if (mine != null && roomInfo != null) {
            // The server frees the seat when the room is left; the others hear it here.
            broadcastSeat(emptied(mine));
        }
        // Voice is dropped and the signalling channel left before the server request, which runs
        // in the background.
        AgoraHelper.getInstance(this).leaveSeat();
        ChannelManager.getInstance().leaveChannel();
        if (roomInfo != null) {
            // A server failure is only logged; the local exit continues either way.
            AppController.getInstance().leaveRoom(roomInfo.getId(), new DataCallback<GeneralResultP>() {
                @Override
                public void dataCallback(GeneralResultP result) {
                    if (result == null || !result.isErrorNone()) {
                        LogUtil.d("XX", "离开房间失败:" + (result == null ? "网络" : result.getError_reason()));
                    }
                }
            });
        }
        // Clearing the runtime room stops the home page from offering a float window and makes the
        // next entry fetch fresh room data instead of reusing this one.
        FRuntimeData data = FRuntimeData.getInstance();
        data.setCurrentRoomId(0);
        data.setCurrentChannelName(null);
        data.setLiveRoomInfoP(null);
        data.setFloatUserForm(null);
        FloatWindowManager.getInstance().dismiss();
        AgChannelMsgManager.getInstance().clear();
        // RESULT_OK without data tells the caller that the room was left, as opposed to the back
        // result, which carries the form.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // This cancels the PK hide and every pending emoji hide, so no timer touches views after
        // the page is gone.
        handler.removeCallbacksAndMessages(null);
        if (broadcastManager != null && finishReceiver != null) {
            broadcastManager.unregisterReceiver(finishReceiver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // The emoji helper is a singleton that was given this page's listener and views in
        // loadEmojis.
        EmojiPagerHelper.getInstance().release();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- 麦位

    @Override
    public void onSeatClick(int position, LiveSeatB seat) {
        // A seat with status 0 is closed to everyone; the checks below run in order, so a closed
        // seat is never offered for taking.
        if (roomInfo == null || seat == null) {
            return;
        }
        int me = myId();
        if (seat.getStatus() == 0) {
            showToast("这个麦位已关闭");
        } else if (seat.getUser_id() == 0 && canManage()) {
            showSeatMenu(position, seat, new String[]{"上麦", "抱用户上麦"});
        } else if (seat.getUser_id() == 0) {
            takeSeatIfFree(seat);
        } else if (seat.getUser_id() == me) {
            leaveSeat(seat);
        } else {
            showSeatMenu(position, seat, new String[]{"查看资料", "送礼物", "送座驾"});
        }
    }

    private void takeSeatIfFree(LiveSeatB seat) {
        // A user may hold only one seat, so a seated user gets a toast instead of a second seat.
        if (findSeatOf(myId()) != null) {
            showToast("你已经在麦上了");
        } else {
            takeSeat(seat);
        }
    }

    /** 点麦位时的选择：空麦位（房主和管理员）或别人的麦位 */
    private void showSeatMenu(final int position, final LiveSeatB seat, final String[] items) {
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The chosen label is passed on as text; onSeatMenu matches these exact strings,
                // so the labels in both places must stay the same.
                onSeatMenu(items[which], position, seat);
            }
        }).show();
    }

    private void onSeatMenu(String item, int position, LiveSeatB seat) {
        // A blank form is enough for the profile, gift and vehicle choices; the pull-up choice
        // replaces it with a full tool form.
        UserForm userForm = new UserForm();
        if ("上麦".equals(item)) {
            takeSeatIfFree(seat);
        } else if ("抱用户上麦".equals(item)) {
            userForm = toolForm();
            // room_src 1 together with seat_id opens the user list to pick someone for this seat;
            // the REQUEST_TOOL return then reloads the room.
            userForm.room_src = 1;
            userForm.seat_id = seat.getId();
            goToForResult(RoomUserListActivity.class, userForm, REQUEST_TOOL);
        } else if ("查看资料".equals(item)) {
            userForm.user_id = seat.getUser_id();
            AppController.getRouter().openUserDetail(userForm);
        } else if ("送礼物".equals(item)) {
            userForm.user_id = seat.getUser_id();
            userForm.nickName = seat.getNickname();
            // This is -1 when the sender holds no seat, since indexOfUser finds no match.
            userForm.send_position = indexOfUser(myId());
            userForm.receive_position = position;
            goToForResult(GiftStoreActivity.class, userForm, REQUEST_GIFT_STORE);
        } else if ("送座驾".equals(item)) {
            userForm.user_id = seat.getUser_id();
            userForm.nickName = seat.getNickname();
            goTo(SeatShopActivity.class, userForm);
        }
    }

    /** 上麦：服务器记下后成为说话的人，告诉频道里的人 */
    private void takeSeat(final LiveSeatB seat) {
        // Each request is wrapped in a startRequestData and requestDataFinish pair, and the finish
        // call runs first in the callback whatever the result.
        startRequestData();
        UserManager.getInstance().upSeat(roomInfo.getId(), seat.getId(), myId(), new DataCallback<LiveSeatP>() {
            @Override
            public void dataCallback(LiveSeatP result) {
                requestDataFinish();
                if (result == null || !result.isErrorNone()) {
                    showToast(result == null ? "上麦失败，请检查网络" : result.getError_reason());
                    return;
                }
                UserDetailP me = AppController.getInstance().getCurrentUser();
                // The seat object in the list is filled in place with the current user's profile;
                // the small avatar is used for both avatar sizes.
                seat.setUser_id(me.getId());
                seat.setReceive_gift_uid(me.getId());
                seat.setNickname(me.getNickname());
                seat.setAvatar_small_url(me.getAvatar_small_url());
                seat.setAvatar_100x100_url(me.getAvatar_small_url());
                seat.setMicrophone(true);
                seatAdapter.notifyDataSetChanged();
                FRuntimeData.getInstance().setCurrentSeat(seat);
                AgoraHelper helper = AgoraHelper.getInstance(ChatRoomActivity.this);
                // The user switches to the speaker role with the mic on, matching the seat's
                // microphone flag set above.
                helper.joinSpeakerChannel(roomInfo.getChannel_key(), roomInfo.getChannel_name(), me.getId());
                micOn = true;
                helper.setMicEnabled(true);
                updateButtons();
                // The broadcast is sent after the local update, because the channel does not echo
                // a sender's own message.
                broadcastSeat(seat);
            }
        });
    }

    /** 下麦：服务器记下后回到听众，告诉频道里的人 */
    private void leaveSeat(final LiveSeatB seat) {
        startRequestData();
        UserManager.getInstance().downSeat(roomInfo.getId(), seat.getId(), new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                requestDataFinish();
                if (result == null || !result.isErrorNone()) {
                    showToast(result == null ? "下麦失败，请检查网络" : result.getError_reason());
                    return;
                }
                // The same seat object is emptied, so the broadcast that follows carries the empty
                // seat to everyone else.
                clearSeat(seat);
                seatAdapter.notifyDataSetChanged();
                AgoraHelper.getInstance(ChatRoomActivity.this).leaveSeat();
                updateButtons();
                broadcastSeat(seat);
            }
        });
    }

    /** 麦上开关自己的麦克风，别人在麦位上看到静音图标 */
    private void switchMic() {
        LiveSeatB mine = findSeatOf(myId());
        // The owner may toggle the mic without a seat; anyone else has to be seated.
        if (mine == null && !isOwner()) {
            showToast("上麦后才能说话");
            return;
        }
        micOn = !micOn;
        AgoraHelper.getInstance(this).setMicEnabled(micOn);
        updateButtons();
        // An owner without a seat has no seat to update, so the change is only local and nothing
        // is broadcast.
        if (mine != null) {
            mine.setMicrophone(micOn);
            seatAdapter.notifyDataSetChanged();
            broadcastSeat(mine);
        }
    }

    /** 别人改了一个麦位（上下麦、抱上麦或换到这个麦位、开关麦克风） */
    @Override
    public void onSeatUpdate(LiveSeatB seatB) {
        if (roomInfo == null || seatB == null) {
            return;
        }
        // Updates for seat ids not in the current list are ignored.
        int index = indexOfSeat(seatB.getId());
        if (index < 0) {
            return;
        }
        int me = myId();
        LiveSeatB old = seats.get(index);
        // A user moved here from another seat leaves that one.
        int from = indexOfUser(seatB.getUser_id());
        if (from >= 0 && from != index) {
            clearSeat(seats.get(from));
        }
        if (seatB.getReceive_gift_uid() == 0) {
            seatB.setReceive_gift_uid(seatB.getUser_id());
        }
        // The incoming object replaces the list entry outright rather than having its fields
        // copied over.
        seats.set(index, seatB);
        seatAdapter.notifyDataSetChanged();
        AgoraHelper helper = AgoraHelper.getInstance(this);
        // Comparing the old occupant with the new one detects this user being taken off a seat, or
        // being put on one by someone else.
        if (old.getUser_id() == me && seatB.getUser_id() != me) {
            helper.leaveSeat();
        } else if (seatB.getUser_id() == me && old.getUser_id() != me) {
            // Someone put this user on the seat.
            FRuntimeData.getInstance().setCurrentSeat(seatB);
            helper.joinSpeakerChannel(roomInfo.getChannel_key(), roomInfo.getChannel_name(), me);
            micOn = seatB.isMicrophone();
            helper.setMicEnabled(micOn);
        }
        updateButtons();
    }

    /**
     * 频道里的其他消息：礼物、麦位上的表情、有人被请出房间（是自己就离开）、话题、主题、PK、
     * 管理员的变化（麦位的变化走 onSeatUpdate）
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgroaMsg(AgroaMsg msg) {
        // Messages that arrive before the room loads, or that have no action, are dropped.
        if (msg == null || roomInfo == null || TextUtils.isEmpty(msg.action)) {
            return;
        }
        if (AgroaMsg.ActionType.GIFT.getVelue().equals(msg.action)) {
            if (msg.gift != null) {
                onGiftNotify(msg.gift);
            }
        } else if (AgroaMsg.ActionType.SENDGIF.getVelue().equals(msg.action)) {
            if (msg.seatInfo != null) {
                playSeatEmoji(msg.seatInfo, msg.randomNumber, msg.duration);
            }
        } else if (AgroaMsg.ActionType.LEAVEROOM.getVelue().equals(msg.action)) {
            // Being kicked runs the full exit; a kick aimed at someone else only updates the count
            // and their seat.
            if (msg.receive_uid == myId()) {
                showToast("你已被请出房间");
                exitRoom();
            } else {
                onUserLeft(msg.receive_uid);
            }
        } else if (AgroaMsg.ActionType.ROOMDES.getVelue().equals(msg.action)) {
            if (msg.content != null) {
                roomInfo.setTopic(msg.content);
                topicText.setText(msg.content);
            }
        } else if (AgroaMsg.ActionType.ROOMTHEME.getVelue().equals(msg.action)) {
            roomInfo.setTheme_image_url(msg.themeUrl);
            roomInfo.setTitle_background_image_url(msg.title_background_image_url);
            roomInfo.setAvatar_background_image_url(msg.avatar_background_image_url);
            roomInfo.setSeat_background_image_small_url(msg.seat_background_image_small_url);
            showTheme(msg.themeUrl);
            seatAdapter.notifyDataSetChanged();
        } else if (AgroaMsg.ActionType.INITIATE_PK.getVelue().equals(msg.action)) {
            roomInfo.setPk_history(msg.pkInfo);
            showPk(msg.pkInfo);
        } else if (AgroaMsg.ActionType.ROOMADMIN.getVelue().equals(msg.action)) {
            // The owner's role is never changed by these messages; adminActionType 1 grants
            // manager and any other value resets the role to 0.
            if (msg.user_id == myId() && roomInfo.getUser_role() != ROLE_OWNER) {
                roomInfo.setUser_role(msg.adminActionType == 1 ? ROLE_MANAGER : 0);
                updateButtons();
            }
        }
    }

    /** 别人被请出了房间：人数少一个，他的麦位空出来 */
    private void onUserLeft(int userId) {
        // The count is clamped so it never drops below zero.
        roomInfo.setUser_num(Math.max(0, roomInfo.getUser_num() - 1));
        userNumText.setText(roomInfo.getUser_num() + "人");
        LiveSeatB seat = findSeatOf(userId);
        if (seat != null) {
            clearSeat(seat);
            seatAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every local seat change goes out as a MODIFYRSEAT message carrying the sender's id and the
     * seat, serialised with Gson.
     */
    private void broadcastSeat(LiveSeatB seat) {
        AgroaMsg msg = new AgroaMsg();
        msg.action = AgroaMsg.ActionType.MODIFYRSEAT.getVelue();
        msg.user_id = myId();
        msg.seatInfo = seat;
        AgoraHelper.getInstance(this).sendChannelMessage(roomInfo.getChannel_name(), gson.toJson(msg));
    }

    /**
     * Empties the seat in place but keeps its id and status, so the seat stays in the grid as a
     * free seat.
     */
    private static void clearSeat(LiveSeatB seat) {
        seat.setUser_id(0);
        seat.setReceive_gift_uid(0);
        seat.setNickname(null);
        seat.setAvatar_small_url(null);
        seat.setAvatar_100x100_url(null);
        seat.setMicrophone(false);
    }

    /** seat 让出后的样子（seat 本身不变） */
    private LiveSeatB emptied(LiveSeatB seat) {
        // A Gson round trip makes an independent copy, so clearing it leaves the list entry
        // occupied.
        LiveSeatB copy = gson.fromJson(gson.toJson(seat), LiveSeatB.class);
        clearSeat(copy);
        return copy;
    }

    private LiveSeatB findSeatOf(int userId) {
        int index = indexOfUser(userId);
        return index < 0 ? null : seats.get(index);
    }

    /**
     * User ids of 0 or less never match, which keeps empty seats from being found and makes a
     * missing current user count as unseated.
     */
    private int indexOfUser(int userId) {
        if (userId <= 0) {
            return -1;
        }
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).getUser_id() == userId) {
                return i;
            }
        }
        return -1;
    }

    private int indexOfSeat(int seatId) {
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).getId() == seatId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns 0 when there is no current user.
     */
    private int myId() {
        UserDetailP me = AppController.getInstance().getCurrentUser();
        return me == null ? 0 : me.getId();
    }

    /** 房主（房间资料里的角色，或房间就是自己的） */
    private boolean isOwner() {
        return roomInfo != null && (roomInfo.getUser_role() == ROLE_OWNER || roomInfo.getUser_id() == myId());
    }

    /** 房主或管理员 */
    private boolean canManage() {
        return isOwner() || (roomInfo != null && roomInfo.getUser_role() == ROLE_MANAGER);
    }

    /**
     * 麦克风、扬声器，和自己能用的工具：麦上的人（房主在自己的位置上）有音乐，房主和管理员改话题、
     * 发起 PK，房主另有管理员和主题
     */
    private void updateButtons() {
        // The owner counts as seated for the mic icon and the music button even without a seat.
        boolean seated = findSeatOf(myId()) != null || isOwner();
        micButton.setImageResource(seated && micOn ? R.drawable.icon_liveroom_mic_open : R.drawable.icon_liveroom_mic_close);
        speakerButton.setImageResource(roomMuted ? R.drawable.icon_liveroom_speaker_close : R.drawable.icon_liveroom_speaker_open);
        musicButton.setVisibility(seated ? View.VISIBLE : View.GONE);
        // Only owners and managers can tap the topic; the other tools are hidden rather than
        // disabled.
        topicText.setClickable(canManage());
        pkButton.setVisibility(canManage() ? View.VISIBLE : View.GONE);
        managersButton.setVisibility(isOwner() ? View.VISIBLE : View.GONE);
        themeButton.setVisibility(isOwner() ? View.VISIBLE : View.GONE);
    }

    // ---------------------------------------------------------------- 表情

    private void loadEmojis() {
        // If the request fails or the page is already finishing, the emoji pager is never set up
        // and stays empty.
        UserManager.getInstance().getEmojiList("room", new DataCallback<EmojiP>() {
            @Override
            public void dataCallback(EmojiP result) {
                if (result != null && result.isErrorNone() && result.getEmoticon_images() != null
                        && !isFinishing()) {
                    // The listener is set before init, so the first click on the new pager is
                    // handled.
                    EmojiPagerHelper.getInstance().setListener(emojiListener);
                    EmojiPagerHelper.getInstance().init(ChatRoomActivity.this, result.getEmoticon_images(), emojiDots, emojiPager);
                }
            }
        });
    }

    /** 麦上的人发表情：频道里的人在他的麦位上看到；频道不回送给自己，自己这边直接放 */
    private final EmojiClickListener emojiListener = new EmojiClickListener() {
        @Override
        public void onEmojiClick(int flag, EmojiB emoji) {
            // Blank cells pad the last page.
            if (emoji == null || TextUtils.isEmpty(emoji.getCode())) {
                return;
            }
            // Only a user holding a seat may send emojis; the owner without a seat is refused too,
            // unlike with the mic.
            if (findSeatOf(myId()) == null) {
                showToast("上麦后才能发表情");
                return;
            }
            EmojiPagerHelper.getInstance().sendEmoji(emoji, myId());
            emojiLayout.setVisibility(View.GONE);
            // The slot machine's reels come from the numbers drawn in sendEmoji, which stay there.
            if (!SLOT_MACHINE_CODE.equals(emoji.getCode())) {
                // A throwaway seat object carries just what playback needs: the sender id, the
                // code, the image and the bySelf flag. The null random means no game numbers are
                // applied.
                LiveSeatB shown = new LiveSeatB();
                shown.setUser_id(myId());
                shown.setCode(emoji.getCode());
                shown.setBySelf(true);
                shown.setGifPicUrl(emoji.getDynamic_image_url());
                playSeatEmoji(shown, null, emoji.getDuration());
            }
        }
    };

    /** 在发表情的人的麦位上播放；randomNumber 是小游戏的结果（老虎机是 "a_b_c"） */
    private void playSeatEmoji(LiveSeatB seatInfo, String randomNumber, float duration) {
        // Playback is tied to the sender's current seat; if the sender holds no seat, nothing
        // plays.
        int index = indexOfUser(seatInfo.getUser_id());
        if (index < 0) {
            return;
        }
        seatInfo.setGifDuration(duration);
        // For example, "3_1_2" becomes [3, 1, 2] and is stored on the seat for the game animation.
        int[] random = parseRandom(randomNumber);
        if (random != null) {
            seatInfo.setRandomArrays(random);
        }
        // A slot machine with fewer than three numbers, or with unreadable ones, is skipped; for
        // example, "3_1" plays nothing.
        if (SLOT_MACHINE_CODE.equals(seatInfo.getCode()) && (random == null || random.length < 3)) {
            return;
        }
        seatAdapter.playEmoji(index, seatInfo);
    }

    /**
     * One part that is not an integer makes the whole result null; for example, "3_x_2" gives null
     * rather than a partial array.
     */
    private static int[] parseRandom(String randomNumber) {
        if (TextUtils.isEmpty(randomNumber)) {
            return null;
        }
        String[] parts = randomNumber.split("_");
        int[] numbers = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                numbers[i] = Integer.parseInt(parts[i].trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return numbers;
    }

    @Override
    public void playGifEmoji(int position, LiveSeatB seat, GifImageView emojiView) {
        showEmojiImage(seat, emojiView, null);
    }

    @Override
    public void playGameEmoji(int position, LiveSeatB seat, GifImageView emojiView, DataCallback<Boolean> callback) {
        showEmojiImage(seat, emojiView, callback);
    }

    /** 表情图放在麦位上，到时长后拿掉；callback 在拿掉时收到 true */
    private void showEmojiImage(LiveSeatB seat, final GifImageView emojiView, final DataCallback<Boolean> callback) {
        // Without an image the view is hidden and any game callback is told false straight away.
        if (TextUtils.isEmpty(seat.getGifPicUrl())) {
            emojiView.setVisibility(View.GONE);
            if (callback != null) {
                callback.dataCallback(false);
            }
            return;
        }
        emojiView.setVisibility(View.VISIBLE);
        imageLoader.displayImage(seat.getGifPicUrl(), emojiView);
        // The duration is in seconds: 2.5 gives 2500 ms, and 0 or a negative value falls back to
        // 3000 ms.
        long ms = seat.getGifDuration() > 0 ? (long) (seat.getGifDuration() * 1000) : DEFAULT_EMOJI_MS;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                emojiView.setVisibility(View.GONE);
                emojiView.setImageDrawable(null);
                if (callback != null) {
                    callback.dataCallback(true);
                }
            }
        }, ms);
    }

    @Override
    public void playSlotMachine(int position, LiveSeatB seat, GifImageView emojiView, final ImageView[] reels, int[] images) {
        // The reels stay visible for the fixed 3000 ms whatever the emoji's duration, then turn
        // invisible, and the first reel's parent is hidden as well.
        emojiView.setVisibility(View.GONE);
        for (ImageView reel : reels) {
            reel.setVisibility(View.VISIBLE);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (ImageView reel : reels) {
                    reel.setVisibility(View.INVISIBLE);
                }
                if (reels.length > 0 && reels[0].getParent() instanceof ViewGroup) {
                    ((ViewGroup) reels[0].getParent()).setVisibility(View.GONE);
                }
            }
        }, DEFAULT_EMOJI_MS);
    }

    @Override
    public List<int[]> getColorArrays() {
        if (colorArrays == null) {
            colorArrays = new ArrayList<>();
            // Three resource-id arrays are loaded once, in this fixed order, and the same list is
            // returned to every caller.
            colorArrays.add(CommonUtils.getResourceIds(R.array.arrays_laohuji_red));
            colorArrays.add(CommonUtils.getResourceIds(R.array.arrays_laohuji_green));
            colorArrays.add(CommonUtils.getResourceIds(R.array.arrays_laohuji_glod));
        }
        return colorArrays;
    }

    @Override
    public String getFreeSeatImageUrl() {
        // The free-seat image follows the room theme; ROOMTHEME messages update it and then redraw
        // the grid.
        return roomInfo == null ? null : roomInfo.getSeat_background_image_small_url();
    }

    @Override
    public AppController getController() {
        return AppController.getInstance();
    }

    // ---------------------------------------------------------------- 礼物

    /** 送礼面板：可以送给麦上的人和房主（自己除外） */
    private void showGiftPopup() {
        if (roomInfo == null) {
            return;
        }
        // Receivers are rebuilt on every open, so the panel always reflects the current seats.
        List<LiveSeatB> receivers = giftReceivers();
        if (receivers.isEmpty()) {
            showToast("还没有可以送礼的人");
            return;
        }
        if (giftPopup == null) {
            giftPopup = new GiftPopup(this, this);
            // This handles a gift list that arrived before the panel was first created.
            if (giftInfo != null) {
                giftPopup.updateGiftInfo(giftInfo);
            }
        }
        giftPopup.refreshSeats(receivers);
        giftPopup.show();
    }

    private List<LiveSeatB> giftReceivers() {
        int me = myId();
        List<LiveSeatB> receivers = new ArrayList<>();
        List<Integer> added = new ArrayList<>();
        // The owner comes first. The added list keeps an owner who also holds a seat from
        // appearing twice, and the current user and empty seats (id 0) are always left out.
        int owner = roomInfo.getUser_id();
        if (owner > 0 && owner != me) {
            receivers.add(receiver(owner, roomInfo.getNickname(), roomInfo.getAvatar_small_url()));
            added.add(owner);
        }
        for (LiveSeatB seat : seats) {
            int userId = seat.getUser_id();
            if (userId > 0 && userId != me && !added.contains(userId)) {
                receivers.add(receiver(userId, seat.getNickname(), seat.getAvatar_small_url()));
                added.add(userId);
            }
        }
        return receivers;
    }

    /** 送礼面板里的一个收礼的人（面板会改它的选中状态，所以不用麦位本身） */
    private static LiveSeatB receiver(int userId, String nickname, String avatar) {
        LiveSeatB seat = new LiveSeatB();
        seat.setUser_id(userId);
        seat.setReceive_gift_uid(userId);
        seat.setNickname(nickname);
        seat.setAvatar_small_url(avatar);
        seat.setAvatar_100x100_url(avatar);
        return seat;
    }

    @Override
    public void requestGifts() {
        // The result is cached for panels created later and pushed into the panel when it already
        // exists; a failed load changes nothing.
        UserManager.getInstance().loadGiftList(1, 0, "", "room", null, new DataCallback<GiftInfoP>() {
            @Override
            public void dataCallback(GiftInfoP result) {
                if (result != null && result.isErrorNone()) {
                    giftInfo = result;
                    if (giftPopup != null) {
                        giftPopup.updateGiftInfo(result);
                    }
                }
            }
        });
    }

    /**
     * Called once per room load; a failure leaves backpackInfo null, and the panel receives that
     * null.
     */
    private void loadBackpack() {
        UserManager.getInstance().loadBackpack(null, new DataCallback<GiftInfoP>() {
            @Override
            public void dataCallback(GiftInfoP result) {
                if (result != null && result.isErrorNone()) {
                    backpackInfo = result;
                }
            }
        });
    }

    @Override
    public GiftInfoP getBackpackInfo() {
        return backpackInfo;
    }

    @Override
    public void sendGift(int giftId, int count, int userId, final String payType) {
        startRequestData();
        // The room id is sent as a string; the pay type is kept only for handling the result.
        UserManager.getInstance().sendGift(giftId, count, userId, String.valueOf(roomInfo.getId()), new DataCallback<GiftBackP>() {
            @Override
            public void dataCallback(GiftBackP result) {
                requestDataFinish();
                onGiftBack(result, payType);
            }
        });
    }

    @Override
    public void sendGiftToUsers(int giftId, int count, String payType, List<String> userIds) {
        // The backpack flag is used up by each send, so it is put back for every receiver.
        Object giftType = AppController2.getInstance().takeData("gift_type");
        for (String userId : userIds) {
            int id;
            try {
                id = Integer.parseInt(userId);
            } catch (NumberFormatException e) {
                continue;
            }
            if (giftType != null) {
                AppController2.getInstance().putData("gift_type", giftType);
            }
            sendGift(giftId, count, id, payType);
        }
    }

    /** 送出去了：面板更新余额，频道里的人看到这份礼物；余额不够时去充值 */
    private void onGiftBack(GiftBackP result, String payType) {
        if (result == null) {
            showToast("送礼失败，请检查网络");
            return;
        }
        if (result.isErrorNone()) {
            if (giftPopup != null) {
                giftPopup.onGiftSent(result);
            }
            GiftNotifyB gift = result.getData();
            if (gift != null) {
                // The pay type is copied from the response onto the gift before it is announced to
                // the channel.
                gift.setPay_type(result.getPay_type());
                announceGift(gift);
            }
        } else if (result.getError_code() == -2 || result.getError() == -2) {
            ConfirmDialog.getInstance().show(this, payType, result.getPay_url());
        } else {
            showToast(result.getError_reason());
        }
    }

    /** 自己送出的礼物：频道里的人看到，自己这边也记下 */
    private void announceGift(GiftNotifyB gift) {
        AgroaMsg msg = new AgroaMsg();
        msg.action = AgroaMsg.ActionType.GIFT.getVelue();
        msg.user_id = myId();
        msg.gift = gift;
        AgoraHelper.getInstance(this).sendChannelMessage(roomInfo.getChannel_name(), gson.toJson(msg));
        // Handled locally as well, because the channel does not return a sender's own message.
        onGiftNotify(gift);
    }

    /** 房间里送了一份礼物：记进房间的礼物列表，提示一下 */
    private void onGiftNotify(GiftNotifyB gift) {
        // Each gift is recorded before the toast. Missing names become empty and a missing gift
        // name becomes "礼物"; for example, sender "A", receiver "B", no gift name and num 3 gives
        // "A 送给 B 礼物 x3".
        AgChannelMsgManager.getInstance().addGift(gift);
        showToast((TextUtils.isEmpty(gift.getSender_nickname()) ? "" : gift.getSender_nickname()) + " 送给 "
                + (TextUtils.isEmpty(gift.getUser_nickname()) ? "" : gift.getUser_nickname()) + " "
                + (TextUtils.isEmpty(gift.getName()) ? "礼物" : gift.getName()) + " x" + gift.getNum());
    }
}
