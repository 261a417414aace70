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
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.model.protocol.bean.EmojiB;
import com.app.model.protocol.bean.GiftNotifyB;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.ui.DialogClickListener;
import com.app.util.LogUtil;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.adapter.LiveSeatAdapter;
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
 * 频道和服务器上的房间。类型 2 的房间由子类 CpRoomActivity 打开
 */
public class ChatRoomActivity extends YWBaseActivity implements View.OnClickListener, SeatActionCallback,
        LiveSeatListener {
    /** 麦位上的小游戏表情：表情的 code（EmojiPagerHelper 发出的） */
    public static final String FIRST_GAME_CODE = EmojiPagerHelper.MORA;
    public static final String SECOND_GAME_CODE = EmojiPagerHelper.DICE;
    public static final String SLOT_MACHINE_CODE = EmojiPagerHelper.SLOT_MACHINE;
    public static final String FOURTH_GAME_CODE = EmojiPagerHelper.PUMPING_NUMBER;
    public static final String FIFTH_GAME_CODE = "turntable";

    /** 离开房间时发出的本地广播，通话接通时别的页面也发它让房间关掉 */
    private static final String ACTION_FINISH_ROOM = "action.finish.liveroom";
    /** 表情没有给时长时在麦位上停留的时间 */
    private static final long DEFAULT_EMOJI_MS = 3000;

    protected UserForm form;
    protected LiveRoomInfoP roomInfo;
    protected ImageLoader imageLoader;

    private final List<LiveSeatB> seats = new ArrayList<>();
    private LiveSeatAdapter seatAdapter;
    private GridView seatGrid;
    private TextView nameText, idText, topicText, userNumText, ownerNameText;
    private CircleImageView ownerAvatar;
    private ImageView micButton, speakerButton;
    private View emojiLayout;
    private ViewPager emojiPager;
    private LinearLayout emojiDots;

    private GiftPopup giftPopup;
    private GiftInfoP giftInfo;
    private GiftInfoP backpackInfo;
    private List<int[]> colorArrays;

    private boolean micOn = true;
    private boolean roomMuted;
    private boolean leaving;

    private final Gson gson = new Gson();
    private final Handler handler = new Handler();
    private LocalBroadcastManager broadcastManager;
    private BroadcastReceiver finishReceiver;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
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

        seatAdapter = new LiveSeatAdapter(seats, imageLoader, this, seatGrid);
        seatGrid.setAdapter(seatAdapter);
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
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        if (form == null) {
            finish();
            return;
        }
        EventManager.getInstance().register(this);
        EventBus.getDefault().register(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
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
        FloatWindowManager.getInstance().hide(this);

        showRoom(info);
        seats.clear();
        if (info.getRoom_seats() != null) {
            seats.addAll(info.getRoom_seats());
        }
        for (LiveSeatB seat : seats) {
            if (seat.getReceive_gift_uid() == 0) {
                seat.setReceive_gift_uid(seat.getUser_id());
            }
        }
        seatAdapter.notifyDataSetChanged();
        joinChannels();
        loadBackpack();
        loadEmojis();
    }

    /** 房间的名字、号码、话题、人数和房主 */
    protected void showRoom(LiveRoomInfoP info) {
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
        helper.applyRoomInfo(roomInfo);
        ChannelManager.getInstance().joinChannel(roomInfo.getChannel_name());
        if (helper.getRtcEngine() == null) {
            helper.initEngine(roomInfo.getApp_id());
        }
        if (helper.getRtcEngine() == null) {
            showToast("语音连接失败");
            return;
        }
        LiveSeatB mine = findSeatOf(myId());
        if (mine != null) {
            FRuntimeData.getInstance().setCurrentSeat(mine);
            helper.joinSpeakerChannel(roomInfo.getChannel_key(), roomInfo.getChannel_name(), myId());
            micOn = mine.isMicrophone();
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
        }
    }

    /** 收起房间：声音不停，首页拿到 form 显示悬浮窗，点它回到这里 */
    @Override
    public void onBackPressed() {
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
        if (leaving) {
            return;
        }
        leaving = true;
        LiveSeatB mine = findSeatOf(myId());
        if (mine != null && roomInfo != null) {
            // The server frees the seat when the room is left; the others hear it here.
            broadcastSeat(emptied(mine));
        }
        AgoraHelper.getInstance(this).leaveSeat();
        ChannelManager.getInstance().leaveChannel();
        if (roomInfo != null) {
            AppController.getInstance().leaveRoom(roomInfo.getId(), new DataCallback<GeneralResultP>() {
                @Override
                public void dataCallback(GeneralResultP result) {
                    if (result == null || !result.isErrorNone()) {
                        LogUtil.d("XX", "离开房间失败:" + (result == null ? "网络" : result.getError_reason()));
                    }
                }
            });
        }
        FRuntimeData data = FRuntimeData.getInstance();
        data.setCurrentRoomId(0);
        data.setCurrentChannelName(null);
        data.setLiveRoomInfoP(null);
        data.setFloatUserForm(null);
        FloatWindowManager.getInstance().dismiss();
        AgChannelMsgManager.getInstance().clear();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        if (broadcastManager != null && finishReceiver != null) {
            broadcastManager.unregisterReceiver(finishReceiver);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EmojiPagerHelper.getInstance().release();
        super.onDestroy();
    }

    // ---------------------------------------------------------------- 麦位

    @Override
    public void onSeatClick(int position, LiveSeatB seat) {
        if (roomInfo == null || seat == null) {
            return;
        }
        int me = myId();
        if (seat.getStatus() == 0) {
            showToast("这个麦位已关闭");
        } else if (seat.getUser_id() == 0) {
            if (findSeatOf(me) != null) {
                showToast("你已经在麦上了");
            } else {
                takeSeat(seat);
            }
        } else if (seat.getUser_id() == me) {
            leaveSeat(seat);
        } else {
            UserForm userForm = new UserForm();
            userForm.user_id = seat.getUser_id();
            AppController.getRouter().openUserDetail(userForm);
        }
    }

    /** 上麦：服务器记下后成为说话的人，告诉频道里的人 */
    private void takeSeat(final LiveSeatB seat) {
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
                seat.setUser_id(me.getId());
                seat.setReceive_gift_uid(me.getId());
                seat.setNickname(me.getNickname());
                seat.setAvatar_small_url(me.getAvatar_small_url());
                seat.setAvatar_100x100_url(me.getAvatar_small_url());
                seat.setMicrophone(true);
                seatAdapter.notifyDataSetChanged();
                FRuntimeData.getInstance().setCurrentSeat(seat);
                AgoraHelper helper = AgoraHelper.getInstance(ChatRoomActivity.this);
                helper.joinSpeakerChannel(roomInfo.getChannel_key(), roomInfo.getChannel_name(), me.getId());
                micOn = true;
                helper.setMicEnabled(true);
                updateButtons();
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
        if (mine == null) {
            showToast("上麦后才能说话");
            return;
        }
        micOn = !micOn;
        AgoraHelper.getInstance(this).setMicEnabled(micOn);
        mine.setMicrophone(micOn);
        seatAdapter.notifyDataSetChanged();
        updateButtons();
        broadcastSeat(mine);
    }

    /** 别人改了一个麦位（上下麦、抱上麦、开关麦克风） */
    @Override
    public void onSeatUpdate(LiveSeatB seatB) {
        if (roomInfo == null || seatB == null) {
            return;
        }
        int index = indexOfSeat(seatB.getId());
        if (index < 0) {
            return;
        }
        int me = myId();
        LiveSeatB old = seats.get(index);
        if (seatB.getReceive_gift_uid() == 0) {
            seatB.setReceive_gift_uid(seatB.getUser_id());
        }
        seats.set(index, seatB);
        seatAdapter.notifyDataSetChanged();
        AgoraHelper helper = AgoraHelper.getInstance(this);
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

    /** 频道里的其他消息：礼物、麦位上的表情、被请出房间、话题改了（麦位的变化走 onSeatUpdate） */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAgroaMsg(AgroaMsg msg) {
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
            if (msg.receive_uid == myId()) {
                showToast("你已被请出房间");
                exitRoom();
            }
        } else if (AgroaMsg.ActionType.ROOMDES.getVelue().equals(msg.action)) {
            if (msg.content != null) {
                topicText.setText(msg.content);
            }
        }
    }

    private void broadcastSeat(LiveSeatB seat) {
        AgroaMsg msg = new AgroaMsg();
        msg.action = AgroaMsg.ActionType.MODIFYRSEAT.getVelue();
        msg.user_id = myId();
        msg.seatInfo = seat;
        AgoraHelper.getInstance(this).sendChannelMessage(roomInfo.getChannel_name(), gson.toJson(msg));
    }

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
        LiveSeatB copy = gson.fromJson(gson.toJson(seat), LiveSeatB.class);
        clearSeat(copy);
        return copy;
    }

    private LiveSeatB findSeatOf(int userId) {
        int index = indexOfUser(userId);
        return index < 0 ? null : seats.get(index);
    }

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

    private int myId() {
        UserDetailP me = AppController.getInstance().getCurrentUser();
        return me == null ? 0 : me.getId();
    }

    private void updateButtons() {
        boolean seated = findSeatOf(myId()) != null;
        micButton.setImageResource(seated && micOn ? R.drawable.icon_liveroom_mic_open : R.drawable.icon_liveroom_mic_close);
        speakerButton.setImageResource(roomMuted ? R.drawable.icon_liveroom_speaker_close : R.drawable.icon_liveroom_speaker_open);
    }

    // ---------------------------------------------------------------- 表情

    private void loadEmojis() {
        UserManager.getInstance().getEmojiList("room", new DataCallback<EmojiP>() {
            @Override
            public void dataCallback(EmojiP result) {
                if (result != null && result.isErrorNone() && result.getEmoticon_images() != null
                        && !isFinishing()) {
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
            if (findSeatOf(myId()) == null) {
                showToast("上麦后才能发表情");
                return;
            }
            EmojiPagerHelper.getInstance().sendEmoji(emoji, myId());
            emojiLayout.setVisibility(View.GONE);
            // The slot machine's reels come from the numbers drawn in sendEmoji, which stay there.
            if (!SLOT_MACHINE_CODE.equals(emoji.getCode())) {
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
        int index = indexOfUser(seatInfo.getUser_id());
        if (index < 0) {
            return;
        }
        seatInfo.setGifDuration(duration);
        int[] random = parseRandom(randomNumber);
        if (random != null) {
            seatInfo.setRandomArrays(random);
        }
        if (SLOT_MACHINE_CODE.equals(seatInfo.getCode()) && (random == null || random.length < 3)) {
            return;
        }
        seatAdapter.playEmoji(index, seatInfo);
    }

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
        if (TextUtils.isEmpty(seat.getGifPicUrl())) {
            emojiView.setVisibility(View.GONE);
            if (callback != null) {
                callback.dataCallback(false);
            }
            return;
        }
        emojiView.setVisibility(View.VISIBLE);
        imageLoader.displayImage(seat.getGifPicUrl(), emojiView);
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
            colorArrays.add(CommonUtils.getResourceIds(R.array.arrays_laohuji_red));
            colorArrays.add(CommonUtils.getResourceIds(R.array.arrays_laohuji_green));
            colorArrays.add(CommonUtils.getResourceIds(R.array.arrays_laohuji_glod));
        }
        return colorArrays;
    }

    @Override
    public String getFreeSeatImageUrl() {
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
        List<LiveSeatB> receivers = giftReceivers();
        if (receivers.isEmpty()) {
            showToast("还没有可以送礼的人");
            return;
        }
        if (giftPopup == null) {
            giftPopup = new GiftPopup(this, this);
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
                gift.setPay_type(result.getPay_type());
                AgroaMsg msg = new AgroaMsg();
                msg.action = AgroaMsg.ActionType.GIFT.getVelue();
                msg.user_id = myId();
                msg.gift = gift;
                AgoraHelper.getInstance(this).sendChannelMessage(roomInfo.getChannel_name(), gson.toJson(msg));
                onGiftNotify(gift);
            }
        } else if (result.getError_code() == -2 || result.getError() == -2) {
            ConfirmDialog.getInstance().show(this, payType, result.getPay_url());
        } else {
            showToast(result.getError_reason());
        }
    }

    /** 房间里送了一份礼物：记进房间的礼物列表，提示一下 */
    private void onGiftNotify(GiftNotifyB gift) {
        AgChannelMsgManager.getInstance().addGift(gift);
        showToast((TextUtils.isEmpty(gift.getSender_nickname()) ? "" : gift.getSender_nickname()) + " 送给 "
                + (TextUtils.isEmpty(gift.getUser_nickname()) ? "" : gift.getUser_nickname()) + " "
                + (TextUtils.isEmpty(gift.getName()) ? "礼物" : gift.getName()) + " x" + gift.getNum());
    }
}
