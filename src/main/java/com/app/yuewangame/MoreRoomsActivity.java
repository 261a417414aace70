/*
 * Shows a pull-to-refresh grid of rooms for one category, chosen by whoever calls start. The
 * category label passed in becomes both the title and, after mapping, the key sent to the
 * presenter. A pull down calls refreshRooms, a pull up calls loadMoreRooms, and results return
 * through showRooms. Tapping a room goes to RoomEntryHelper, while enterRoom builds a UserForm and
 * hands it to the room controller.
 */
package com.app.yuewangame;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.app.activity.CoreActivity;
import com.app.base.CommonActivity;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.RoomListB;
import com.app.presenter.BasePresenter;
import com.app.utils.CommonUtils;
import com.app.utils.RoomEntryHelper;
import com.app.yuewangame.adapter.RoomGridAdapter;
import com.app.yuewangame.iview.MoreRoomsView;
import com.app.yuewangame.presenter.MoreRoomsPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.umeng.analytics.MobclickAgent;
import com.yougeng.main.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoreRoomsActivity extends CommonActivity implements RoomGridAdapter.OnRoomClickListener, MoreRoomsView, PullToRefreshBase.OnRefreshListener2 {


    private static final String TEMP_TYPE_KEY = "more_temp_type";
    private static final String BUNDLE_TEMP_TYPE_KEY = "bundle_more_temp_type";
    private String roomType;
    private MoreRoomsPresenter presenter;
    private PullToRefreshGridView roomGrid;
    private RoomGridAdapter roomAdapter;


    @Override
    protected BasePresenter getPresenter() {
        return ensurePresenter();
    }

    /**
     * 确保p初始化
     */
    protected MoreRoomsPresenter ensurePresenter() {
        if (CommonUtils.isNull(presenter)) {
            presenter = new MoreRoomsPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void setLeftPic(int res, View.OnClickListener onClickListener) {
        super.setLeftPic(res, onClickListener);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_more_temp;
    }

    @Override
    public void initViews() {
        initRoomType();
        roomGrid = (PullToRefreshGridView) findViewById(R.id.gv_view_more);
        // BOTH enables the pull-down and pull-up gestures, which reach the two OnRefreshListener2
        // callbacks.
        roomGrid.setMode(PullToRefreshBase.Mode.BOTH);
    }

    @Override
    public void bindListeners() {
        roomGrid.setOnRefreshListener(this);
    }

    /**
     * 初始化房间类型和标题
     */
    private void initRoomType() {
        // The bundle and its label must be present as start() puts them: a missing bundle or a
        // null label throws here, while an empty label falls back to the hot category.
        Bundle bundle = getIntent().getBundleExtra(BUNDLE_TEMP_TYPE_KEY);
        StringBuilder title = new StringBuilder(bundle.getString(TEMP_TYPE_KEY));
        // For example, the label "新秀" gives the title "新秀房间" and the key "star". An empty label
        // gives the title "房间" and the key "hot". Any label not in the switch is sent unchanged as
        // the key.
        roomType = CommonUtils.isEmpty(title.toString()) ? "热门" : title.toString();
        TextView titleView = (TextView) findViewById(com.app.hx.R.id.txt_top_center);
        titleView.setText(title.append("房间").toString());
        switch (roomType) {
            case "感兴趣的":
                roomType = "recommend";
                break;
            case "热门":
                roomType = "hot";
                break;
            case "新秀":
                roomType = "star";
                break;
        }
        ensurePresenter().refreshRooms(roomType);
    }

    @Override
    public void startRequestData() {
        showProgress(getString(R.string.txt_progress));
    }

    @Override
    public void requestDataFail(String error) {
        hideProgress();
        showToast(error);
    }

    @Override
    public void requestDataFinish() {
        // The guard skips UI work once getActivityContext returns null; onRefreshComplete ends the
        // pull indicator for either gesture.
        if (!CommonUtils.isNull(getActivityContext())) {
            hideProgress();
            roomGrid.onRefreshComplete();
        }
    }

    @Override
    public void onClick(RoomListB roomBean) {
        // The "recommend" key is opened as "interest"; every other key passes through as the room
        // source.
        if (CommonUtils.isEqual(roomType, "recommend")) {
            RoomEntryHelper.getInstance().openRoom(this, "interest", roomBean, true);
        } else {
            RoomEntryHelper.getInstance().openRoom(this, roomType, roomBean, true);
        }
    }

    // 下拉刷新
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        ensurePresenter().refreshRooms(roomType);
    }

    // 上拉加载更多
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        ensurePresenter().loadMoreRooms(roomType);
    }

    @Override
    public void showRooms(List<RoomListB> rooms, boolean isRefresh) {
        if (!CommonUtils.isNull(getActivityContext())) {
            // A refresh replaces the adapter and therefore the whole list. A load-more appends to
            // the adapter made by an earlier refresh, or creates one if none exists yet.
            if (isRefresh || roomAdapter == null) {
                roomAdapter = new RoomGridAdapter(this.getActivityContext(), rooms, this);
                roomGrid.setAdapter(roomAdapter);
            } else {
                roomAdapter.addRooms(rooms);
            }
        }
    }

    @Override
    public void showNoMoreData() {
        showToast("没有更多了哦!");
    }


    @Override
    public void enterRoom(int roomId, int isCreater, String channelName) {
        Map<String, String> maps = new HashMap<>();
        maps.put("src", "房间列表");
        MobclickAgent.onEvent(
                getActivityContext(),
                "10007", maps);
        com.app.form.UserForm userForm = new com.app.form.UserForm();
        userForm.room_id = roomId;
        userForm.channel_name = channelName;
        // Stores the class of the activity that RuntimeData reports as current, cast to an
        // Activity subclass.
        userForm.aClass = (Class<? extends Activity>)
                RuntimeData.getInstance().getCurrentActivity().getClass();
        com.app.controller.AppController.getRoomController().enterRoom(
                (CoreActivity) MoreRoomsActivity.this.getActivity(), userForm);
    }

    /**
     * Nests the label inside a Bundle under BUNDLE_TEMP_TYPE_KEY, the same two keys that
     * initRoomType reads back.
     */
    public static void start(@NonNull Context context, String moreType) {
        Intent intent = new Intent(context, MoreRoomsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(TEMP_TYPE_KEY, moreType);
        intent.putExtra(BUNDLE_TEMP_TYPE_KEY, bundle);
        context.startActivity(intent);
    }

}
