/*
 * Lets the room host pick two users to face each other in a PK, choose how votes are counted and
 * how long the PK lasts, and then start it. initData copies the room's seats from the shared
 * runtime room info into `seats` and builds a separate seat for the host. The seat dialog's
 * adapter shows that same list. Tapping an avatar sets `isLeftSide` and opens the dialog.
 * onSeatSelected, onSeatUpdate and the host avatar's click listener then change leftSeat and
 * rightSeat and refresh the header. submitPk checks the choices and passes pkInfo to the
 * presenter. sendPkAction broadcasts a start message on the room channel, and first asks the host
 * to confirm if an earlier PK has not yet expired.
 */
package com.app.yuewangame;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.presenter.ImagePresenter;
import com.app.presenter.Presenter;
import com.app.listener.OnSeatSelectListener;
import com.app.model.FRuntimeData;
import com.app.model.protocol.LiveRoomInfoP;
import com.app.model.protocol.PkActionInfoP;
import com.app.model.protocol.bean.AgroaMsg;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.model.protocol.bean.PkInitiateInfo;
import com.app.views.MyGridLayoutManager;
import com.app.widget.CircleImageView;
import com.app.yuewangame.adapter.PkSeatAdapter;
import com.app.yuewangame.iview.ICreatPkView;
import com.app.yuewangame.presenter.CreatPkPresenter;
import com.bigkoo.pickerview.OptionsPickerView;
import com.event.EventManager;
import com.google.gson.Gson;
import com.io.agoralib.AgoraHelper;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

public class CreatPkActivity extends YWBaseActivity implements View.OnClickListener, OnSeatSelectListener, ICreatPkView {

    /**
     * The adapter is given this same list, so changes made here (select flags, replaced entries)
     * appear in the grid once a notify call runs; a seat's select flag marks it as picked on
     * either side.
     */
    private List<LiveSeatB> seats = new ArrayList<>(); // 所有的座位集合
    private CircleImageView leftAvatar, rightAvatar;
    private TextView leftUsername, rightUsername;
    private TextView pkTypeText, timeSettingText;
    private ImagePresenter imageLoader;
    private Button createConfirmButton;
    /**
     * 投票类型弹窗
     */
    private PopupWindow typePopup;
    private View typePopupView;
    /**
     * 时间选择器
     */
    private OptionsPickerView timePicker;
    /**
     * 当前页的Presenter
     */
    private CreatPkPresenter presenter;
    /**
     * 座位选择弹窗
     */
    private Dialog seatDialog = null;
    private PkSeatAdapter seatAdapter; // 选座gridView的适配器
    private CircleImageView hostAvatar;
    private CheckBox hostCheckBox;

    /**
     * A null side is empty. Either side may point to hostSeat, which is not in `seats`, so the
     * host's pick shows through hostCheckBox rather than the grid.
     */
    private LiveSeatB leftSeat, rightSeat, hostSeat; // 发起pk的两个席位和主播的席位
    /**
     * Filled in over time: type and time (in seconds) in initData, then the room id, and the two
     * user ids only at submit.
     */
    private PkInitiateInfo pkInfo;
    /**
     * 是否为左侧更改座位
     */
    private boolean isLeftSide = true;

    /**
     * 过期时间
     */
    private long expireTime = 0;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_create_pk);
        super.onCreateContent(savedInstanceState);

        initViews();
    }

    void initViews() {
        setTitle("创建PK");
        imageLoader = new ImagePresenter(R.drawable.img_load_default);
        leftAvatar = (CircleImageView) findViewById(R.id.img_pk_left_avatar);
        rightAvatar = (CircleImageView) findViewById(R.id.img_pk_right_avatar);
        leftUsername = (TextView) findViewById(R.id.tv_pk_left_username);
        rightUsername = (TextView) findViewById(R.id.tv_pk_right_username);
        pkTypeText = (TextView) findViewById(R.id.tv_pk_type);
        timeSettingText = (TextView) findViewById(R.id.tv_pk_time_setting);
        createConfirmButton = (Button) findViewById(R.id.btn_pk_create_confirm);
        leftAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        rightAvatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        leftAvatar.setBorder(0xff7300ff, 5);
        rightAvatar.setBorder(0xffee00ff, 5);
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        pkInfo = new PkInitiateInfo();
        // The 30-second default lets a submit pass the time check even if the picker is never
        // opened.
        pkInfo.setPk_type(PkInitiateInfo.PkType.TYPE_USER_NUM.getValue());// 默认按人数模式
        pkInfo.setPk_time(30);
        // The room info must already be loaded here; it is used without a null check.
        LiveRoomInfoP liveRoomInfoP = FRuntimeData.getInstance().getLiveRoomInfoP();
        if (liveRoomInfoP.getRoom_seats() != null) {
            for (LiveSeatB liveSeatB : liveRoomInfoP.getRoom_seats()) {
                // Clearing the flags keeps picks left over from earlier from showing as chosen.
                liveSeatB.setSelect(false);
                seats.add(liveSeatB);
            }
            // The room id is set only when the room has a seat list.
            pkInfo.setId(liveRoomInfoP.getId());
        }
        if (liveRoomInfoP.getPk_history() != null) {
            expireTime = liveRoomInfoP.getPk_history().getExpire_at() * 1000L;
        }
        // The host gets a seat of its own that is not in `seats`, so the grid never shows it. The
        // dialog's separate host avatar stands for it.
        hostSeat = new LiveSeatB();
        hostSeat.setNickname(liveRoomInfoP.getNickname());
        hostSeat.setUser_id(liveRoomInfoP.getUser_id());
        hostSeat.setAvatar_small_url(liveRoomInfoP.getAvatar_small_url());

        // Must run after hostSeat is built, because the dialog reads the host's avatar and
        // nickname.
        initSeatDialog();
        // 注册观察者
        EventManager.getInstance().register(this);
    }

    @Override
    protected void addViewAction() {
        setLeftPic(com.app.hx.R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightText("PK记录", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goTo(PKHistoryActivity.class);
            }
        });
        leftAvatar.setOnClickListener(this);
        rightAvatar.setOnClickListener(this);
        pkTypeText.setOnClickListener(this);
        timeSettingText.setOnClickListener(this);
        createConfirmButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.img_pk_left_avatar == id) { // 左侧选座
            isLeftSide = true;
            if (rightSeat != null) // 右侧已选的用户不可再选
                seatAdapter.setSelectedUserId(rightSeat.getUser_id());
            else
                seatAdapter.setSelectedUserId(0);

            // The host avatar is disabled when the host already holds the other side, so the host
            // cannot take both sides.
            if (rightSeat != null && rightSeat.getUser_id() == hostSeat.getUser_id()) {
                hostAvatar.setEnabled(false);
            } else {
                hostAvatar.setEnabled(true);
            }

            // Each call installs a new host-avatar listener, so a host tap always acts on the side
            // that opened the dialog.
            showSeatDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // There are three cases. An empty side takes the host. A side held by another
                    // user has that user's grid flag cleared and takes the host. A side already
                    // held by the host is emptied.
                    hostCheckBox.setChecked(!hostCheckBox.isChecked());
                    if (leftSeat == null) {
                        leftSeat = hostSeat;
                        hostSeat.setSelect(true);
                    } else if (leftSeat.getUser_id() != hostSeat.getUser_id()) {
                        clearSeatSelection(leftSeat);
                        leftSeat = hostSeat;
                        hostSeat.setSelect(true);
                    } else if (leftSeat.getUser_id() == hostSeat.getUser_id()) {
                        leftSeat = null;
                        hostSeat.setSelect(false);
                    }
                    // With null this resets the left header to the placeholder.
                    updateLeftSeat(leftSeat);
                    seatDialog.cancel();
                }
            });
        } else if (R.id.img_pk_right_avatar == id) { // 右侧选座
            isLeftSide = false;
            seatAdapter.setSelectedUserId(leftSeat != null ? leftSeat.getUser_id() : 0);

            // Mirrors the left-side check: the host is disabled here if already on the left.
            if (leftSeat != null && leftSeat.getUser_id() == hostSeat.getUser_id()) {
                hostAvatar.setEnabled(false);
            } else {
                hostAvatar.setEnabled(true);
            }

            showSeatDialog(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hostCheckBox.setChecked(!hostCheckBox.isChecked());
                    if (rightSeat == null) {
                        rightSeat = hostSeat;
                        hostSeat.setSelect(true);
                    } else if (rightSeat.getUser_id() != hostSeat.getUser_id()) {
                        clearSeatSelection(rightSeat);
                        rightSeat = hostSeat;
                        hostSeat.setSelect(true);
                    } else if (rightSeat.getUser_id() == hostSeat.getUser_id()) {
                        rightSeat = null;
                        hostSeat.setSelect(false);
                    }
                    updateRightSeat(rightSeat);
                    seatDialog.cancel();
                }
            });
        } else if (R.id.btn_pk_create_confirm == id) { // 创建
            submitPk();

        } else if (R.id.tv_pk_type == id) { // 设置投票类型
            showTypePopup();
        } else if (R.id.tv_pk_time_setting == id) { // 设置投票时长
            // The picker is built once and then reused, so it reopens at the last chosen wheel
            // positions.
            if (timePicker == null) {
                showTimePicker();
            }
            timePicker.show();
        }
    }

    /**
     * 创建时间选择器
     */
    private void showTimePicker() {
        //选项1
        List<String> minuteList = new ArrayList<>();//分
        //选项2
        List<String> secondList = new ArrayList<>(); //秒
        // The first wheel is minutes 0–30 and the second is seconds 0–59. The longest possible
        // time is 30 min 59 s = 1859 seconds.
        for (int i = 0; i < 60; i++) {//循环60次，表示60秒
            String sno2 = i + "秒";
            secondList.add(sno2);
        }
        for (int i = 0; i <= 30; i++) {//循环31次，表示0到30分
            String sno = i + "分";
            minuteList.add(sno);
        }

        List<List<String>> options2Items = new ArrayList<>();
        // Every minute option shares the same seconds list, so the second wheel never changes with
        // the minute.
        for (int i = 0; i < minuteList.size(); i++) {//每个分钟选项对应同一组秒数
            options2Items.add(secondList);
        }

        timePicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Under 10 seconds with 0 minutes, pk_time becomes 0, so submitPk refuses until a
                // new time is picked. The label keeps its previous text.
                if (options1 == 0 && options2 < 10) {
                    pkInfo.setPk_time(0);
                    showToast("时间不能小于10秒");
                } else if (options1 == 0 && options2 >= 10) {
                    pkInfo.setPk_time(options2);
                    timeSettingText.setText(options2 + "秒");
                } else if (options1 != 0 && options2 == 0) {
                    // Whole minutes are converted to seconds, e.g. 5分 → 300. Mixed values add up,
                    // e.g. 2分15秒 → 135.
                    pkInfo.setPk_time(options1 * 60);
                    timeSettingText.setText(options1 + "分");
                } else if (options1 != 0 && options2 != 0) {
                    pkInfo.setPk_time(options1 * 60 + options2);
                    timeSettingText.setText(options1 + "分" + options2 + "秒");
                }

            }
        })
                .build();

        timePicker.setPicker(minuteList, options2Items);
    }

    /**
     * 显示投票类型弹窗，选择投票类型
     */
    private void showTypePopup() {
        // The popup is built on first use only; its listeners write straight into pkInfo and
        // pkTypeText.
        if (null == typePopup) {
            typePopupView = View.inflate(this, R.layout.pop_pk_type, null);
            typePopup = new PopupWindow(typePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            typePopup.setFocusable(true);
            typePopup.setTouchable(true);
            // A background drawable is set so that touching outside the popup dismisses it.
            typePopup.setBackgroundDrawable(new BitmapDrawable());
            typePopup.setOutsideTouchable(true);
            typePopup.setAnimationStyle(R.style.popupwindow_anim_style);
            // Full opacity is restored however the popup closes, undoing the dimming from showing
            // it.
            typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setWindowAlpha(1.0f);
                }
            });
            // 设置点击事件
            View userNumberLayout = typePopupView.findViewById(R.id.layout_type_user_number);
            View diamondLayout = typePopupView.findViewById(R.id.layout_type_diamond);
            TextView cancelText = (TextView) typePopupView.findViewById(R.id.tv_cancle);
            userNumberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // submitPk only checks that pk_type is not empty.
                    pkInfo.setPk_type("send_gift_user");
                    pkTypeText.setText("按人数PK");
                    typePopup.dismiss();
                }
            });
            diamondLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pkInfo.setPk_type("send_gift_amount");
                    pkTypeText.setText("按钻石价值PK");
                    typePopup.dismiss();
                }
            });
            // 取消
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling clears any earlier choice, so submitPk reports a missing type
                    // until one is picked again. The label is not reset.
                    pkInfo.setPk_type("");
                    typePopup.dismiss();
                }
            });
        }
        // This avoids showing a popup on an activity that is closing. The window is dimmed to half
        // opacity while the popup is open.
        if (!isFinishing()) {
            typePopup.showAtLocation(typePopupView, Gravity.BOTTOM, 0, 0);
            setWindowAlpha(0.5f);
        }
    }

    /**
     * 初始化选择座位的Dialog
     */
    private void initSeatDialog() {
        View view = View.inflate(this, R.layout.pop_pk_selector_seat, null);
        seatDialog = new Dialog(this, com.app.hx.R.style.myDialogTheme);
        // Back cannot close the dialog. It closes only through the close icon, a host-avatar tap
        // or a seat pick.
        seatDialog.setCancelable(false);
        seatDialog.setContentView(view);
        RecyclerView gridView = (RecyclerView) view.findViewById(R.id.gridview_pk_seat);
        // The grid has four columns and scrolling turned off.
        MyGridLayoutManager gridLayoutManager = new MyGridLayoutManager(this, 4);
        gridLayoutManager.setScrollEnabled(false);
        gridView.setLayoutManager(gridLayoutManager);
        hostAvatar = (CircleImageView) view.findViewById(R.id.img_host_avatar);
        TextView hostUsername = (TextView) view.findViewById(R.id.tv_host_name);
        hostCheckBox = (CheckBox) view.findViewById(R.id.cb_host_check_status);
        ImageView closeImg = (ImageView) view.findViewById(R.id.img_close);

        // The adapter gets the shared list and this activity as its OnSeatSelectListener.
        seatAdapter = new PkSeatAdapter(seats, this);
        gridView.setAdapter(seatAdapter);
        // hostSeat is already set at this point, because initData builds it before calling here.
        if (hostSeat != null) {
            if (!TextUtils.isEmpty(hostSeat.getAvatar_small_url())) {
                imageLoader.displayImage(hostSeat.getAvatar_small_url(), hostAvatar);
            }
            if (!TextUtils.isEmpty(hostSeat.getNickname())) {
                hostUsername.setText(hostSeat.getNickname());
            }
        }

        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                seatDialog.cancel();
            }
        });
    }

    /**
     * 显示座位选择
     */
    private void showSeatDialog(View.OnClickListener listener) {

        if (hostAvatar != null && listener != null) {
            hostAvatar.setOnClickListener(listener);
        }
        // The checkbox is synced to the host's select flag each time the dialog opens, since
        // either side may have changed it.
        if (hostCheckBox != null) {
            hostCheckBox.setChecked(hostSeat.isSelect());
        }
        seatDialog.show();
    }

    /**
     * 更新左侧根据userId更新左侧显示
     * 当leftSeat的userId为0或者leftSeat为null表示要重置左侧展示
     */
    private void updateLeftSeat(LiveSeatB leftSeat) {
        // User id 0 means an empty seat. The field is cleared too, because the parameter hides the
        // field of the same name.
        if (leftSeat == null || leftSeat.getUser_id() == 0) {
            leftAvatar.setImageResource(R.drawable.icon_pk_add_people);
            leftUsername.setText("虚位以待");
            this.leftSeat = null;
        } else {
            if (!TextUtils.isEmpty(leftSeat.getAvatar_small_url())) {
                imageLoader.displayImage(leftSeat.getAvatar_small_url(), leftAvatar);
            }
            if (!TextUtils.isEmpty(leftSeat.getNickname())) {
                leftUsername.setText(leftSeat.getNickname());
            }
        }
    }

    private void updateRightSeat(LiveSeatB rightSeat) {
        if (rightSeat == null || rightSeat.getUser_id() == 0) {
            rightAvatar.setImageResource(R.drawable.icon_pk_add_people);
            rightUsername.setText("虚位以待");
            this.rightSeat = null;
        } else {
            if (!TextUtils.isEmpty(rightSeat.getAvatar_small_url())) {
                imageLoader.displayImage(rightSeat.getAvatar_small_url(), rightAvatar);
            }
            if (!TextUtils.isEmpty(rightSeat.getNickname())) {
                rightUsername.setText(rightSeat.getNickname());
            }
        }
    }

    @Override
    public void onSeatSelected(LiveSeatB seat) {
        // The current pick's flag is cleared first. If the same seat is tapped with the same user,
        // the side is emptied. If the same seat now holds a different user, the side takes the new
        // object, and the host check is cleared if the host held it. Any other seat becomes the
        // new pick.
        if (isLeftSide) {
            if (leftSeat != null) {
                clearSeatSelection(leftSeat);
            }
            if (leftSeat != null && leftSeat.getId() == seat.getId()) { // 点击的本来就是已经选好的
                if (leftSeat.getUser_id() != seat.getUser_id()) { // 切换为别的主播
                    if (leftSeat.getUser_id() == hostSeat.getUser_id()) { // 清除主播选择状态
                        hostSeat.setSelect(false);
                        hostCheckBox.setChecked(false);
                    }
                    leftSeat = seat;
                } else {
                    leftSeat = null;
                }
            } else {
                leftSeat = seat;
                seat.setSelect(true);
                seatAdapter.notifyDataSetChanged();
            }
            updateLeftSeat(leftSeat);

        } else {
            // clearSeatSelection ignores null, so this is fine when the right side is empty.
            clearSeatSelection(rightSeat);
            if (rightSeat != null && rightSeat.getId() == seat.getId()) { // 点击的本来就是已经选好的
                if (rightSeat.getUser_id() != seat.getUser_id()) {
                    if (rightSeat.getUser_id() == hostSeat.getUser_id()) { // 清除主播选择状态
                        hostSeat.setSelect(false);
                        hostCheckBox.setChecked(false);
                    }
                    rightSeat = seat;
                } else {
                    rightSeat = null;
                }
            } else {
                seat.setSelect(true);
                rightSeat = seat;
                seatAdapter.notifyDataSetChanged();
            }
            updateRightSeat(rightSeat);
        }
        // The dialog closes after any grid pick.
        seatDialog.cancel();
    }

    /**
     * 取消与seat用户相同的座位的选中状态
     */
    private void clearSeatSelection(LiveSeatB seat) {
        // 清除其他选中的为未选中状态
        for (int i = 0; i < seats.size(); i++) {
            // Matching is by user id, not seat id, so every entry holding that user is cleared;
            // null does nothing.
            if (seat != null && seat.getUser_id() == seats.get(i).getUser_id()) {
                seats.get(i).setSelect(false);
                seatAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onSeatUpdate(LiveSeatB seat) {

        // An empty seat can never stay selected.
        if (seat.getUser_id() == 0) {
            seat.setSelect(false);

        }
        // Any entry still holding this user (for example one who moved seats) is emptied, and a
        // side holding that user is reset. For example, if user 7 moves from seat 2 to seat 5
        // while picked on the left, the left side resets and seat 2's entry gets user id 0.
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).getUser_id() == seat.getUser_id()) {
                if (leftSeat != null && leftSeat.getUser_id() == seat.getUser_id()) { // 左边选中了该用户
                    updateLeftSeat(null);// 重置左边
                    if (isLeftSide) {
                        // After the reset the blocked user id is recomputed, so the grid no longer
                        // blocks the removed user.
                        seatAdapter.setSelectedUserId(rightSeat != null ? rightSeat.getUser_id() : 0);
                    } else {
                        seatAdapter.setSelectedUserId(leftSeat != null ? leftSeat.getUser_id() : 0);
                    }
                }
                if (rightSeat != null && rightSeat.getUser_id() == seat.getUser_id()) { // 右边选中了该用户
                    updateRightSeat(null);//重置右边
                    if (isLeftSide) {
                        seatAdapter.setSelectedUserId(rightSeat != null ? rightSeat.getUser_id() : 0);
                    } else {
                        seatAdapter.setSelectedUserId(leftSeat != null ? leftSeat.getUser_id() : 0);
                    }
                }
                seats.get(i).setUser_id(0);
                seatAdapter.notifyItemChanged(i);
            }
            //userId为0 也刷新
            if (seat.getId() == seats.get(i).getId()) {
                // The entry with the same seat id is replaced by the new object, unselected, even
                // when the seat is now empty.
                seat.setSelect(false);
                seats.set(i, seat);
                seatAdapter.notifyItemChanged(i);
            } else if (seat.getUser_id() == seat.getUser_id()) {
                if (seat.getUser_id() != 0) {
                }
            }
        }

        // If the left side's seat was emptied, it resets; updateLeftSeat treats user id 0 as
        // empty.
        if (leftSeat != null && leftSeat.getId() == seat.getId() && seat.getUser_id() == 0) { // 左侧占位虚位
            updateLeftSeat(seat);
        }

        // The right header shows whatever the right side's seat now holds.
        if (rightSeat != null && rightSeat.getId() == seat.getId()) { // 右侧座位更新
            updateRightSeat(seat);
        }

    }

    @Override
    public void sendPkAction(final PkActionInfoP pkInfo) {
        // Both paths set actionType 1 and wrap the info in an INITIATE_PK message. They serialise
        // it with Gson, send it on the room's channel and close the screen. The parameter hides
        // the pkInfo field.
        if (System.currentTimeMillis() < expireTime) { // 未过期
            new AlertDialog.Builder(this)
                    .setMessage("创建此PK，会覆盖现在进行的PK，\n确定覆盖PK吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            pkInfo.actionType = 1;
                            AgroaMsg agroaMsg = new AgroaMsg();
                            agroaMsg.pkInfo = pkInfo;
                            agroaMsg.action = AgroaMsg.ActionType.INITIATE_PK.getVelue();
                            AgoraHelper.getInstance(CreatPkActivity.this).sendChannelMessage(FRuntimeData.getInstance().getLiveRoomInfoP().getChannel_name(), new Gson().toJson(agroaMsg));
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .create().show();

        } else {
            pkInfo.actionType = 1;
            AgroaMsg agroaMsg = new AgroaMsg();
            agroaMsg.pkInfo = pkInfo;
            agroaMsg.action = AgroaMsg.ActionType.INITIATE_PK.getVelue();
            AgoraHelper.getInstance(CreatPkActivity.this).sendChannelMessage(FRuntimeData.getInstance().getLiveRoomInfoP().getChannel_name(), new Gson().toJson(agroaMsg));
            finish();
        }
    }

    /**
     * 提交PK
     */
    private void submitPk() {
        // The checks run in order (both sides, type, time), and only the first failure is
        // reported.
        if (leftSeat == null || rightSeat == null) {
            showToast("请选择要进行pk的主播");
        } else if (TextUtils.isEmpty(pkInfo.getPk_type())) {
            showToast("请先设置选择投票类型");
        } else if (pkInfo.getPk_time() <= 0) {
            showToast("请设置投票时间");
        } else {
            pkInfo.setLeft_pk_user_id(leftSeat.getUser_id());
            pkInfo.setRight_pk_user_id(rightSeat.getUser_id());
            // The filled pkInfo is passed to the presenter; nothing else changes here.
            presenter.createPk(pkInfo);
        }
    }

    @Override
    protected Presenter getPresenter() {
        // The presenter is created once. submitPk reads the field directly, so this must have run
        // before a submit.
        if (presenter == null){
            presenter = new CreatPkPresenter(this);
        }
        return presenter;
    }


    /**
     * Sets the alpha of the whole activity window: 0.5 while the type popup is open and 1.0 to
     * restore it.
     */
    private void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
