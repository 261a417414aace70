package com.app.yuewangame.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.fragment.BaseFragment;
import com.app.model.protocol.bean.RoomListB;
import com.app.presenter.BasePresenter;
import com.app.yuewangame.adapter.RoomGridAdapter;
import com.app.yuewangame.iview.FollowView;
import com.app.yuewangame.presenter.FollowPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.yougeng.main.R;

import java.util.List;

/**
 * 房间列表页的“关注”分类：自己关注的人所在的房间；一个都没有时改为显示推荐的房间并提示。
 * 下拉刷新、上拉加载下一页，点房间进房间
 */
public class FollowFragment extends BaseFragment implements FollowView, RoomGridAdapter.OnRoomClickListener {

    private FollowPresenter presenter;
    private PullToRefreshGridView roomGrid;
    private TextView emptyText;
    private RoomGridAdapter adapter;

    @Override
    protected BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new FollowPresenter(this);
        }
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            setRootView(inflater.inflate(R.layout.fragment_typed_room, container, false));
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    protected void onFragmentCreated(Bundle savedInstanceState) {
        super.onFragmentCreated(savedInstanceState);
        if (roomGrid != null) {
            return;
        }
        roomGrid = findView(R.id.gv_view_rooms);
        emptyText = findView(R.id.txt_rooms_empty);
        roomGrid.setMode(PullToRefreshBase.Mode.BOTH);
        roomGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                presenter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                presenter.loadMore();
            }
        });
        presenter.refresh();
    }

    @Override
    public void showRooms(List<RoomListB> rooms, List<RoomListB> recommendRooms, boolean isRefresh) {
        if (getActivity() == null || roomGrid == null) {
            return;
        }
        boolean noFollowed = rooms == null || rooms.isEmpty();
        if (isRefresh || adapter == null) {
            // 没有关注的房间时看推荐的
            boolean recommend = noFollowed && recommendRooms != null && !recommendRooms.isEmpty();
            adapter = new RoomGridAdapter(getActivity(), recommend ? recommendRooms : rooms, this);
            roomGrid.setAdapter(adapter);
            emptyText.setVisibility(noFollowed ? View.VISIBLE : View.GONE);
            emptyText.setText(recommend ? "你关注的人还没有开房间，看看推荐的房间吧" : "你关注的人还没有开房间");
        } else if (!noFollowed) {
            adapter.addRooms(rooms);
        }
    }

    @Override
    public void noMoreData() {
        showToast("没有更多了哦!");
    }

    @Override
    public void onFollowChanged(View itemView, RoomListB room, boolean isFollow) {
        showToast(isFollow ? "关注成功" : "已取消关注");
        presenter.refresh();
    }

    @Override
    public void onClick(RoomListB room) {
        UserForm form = new UserForm();
        form.room_id = room.getId();
        AppController.getInstance().enterRoomFrom(this, form);
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        if (roomGrid != null) {
            roomGrid.onRefreshComplete();
        }
    }
}
