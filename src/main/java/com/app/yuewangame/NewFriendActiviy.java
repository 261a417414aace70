/*
 * Shows new-friend entries in a pull-to-refresh list whose loading is driven by NewFriendAdapter,
 * which receives the presenter and the inner ListView. onAfterCreate requests the first page;
 * pulling down reloads and pulling up loads more. Presenter callbacks through NewFriendView add
 * entries, update counts, clear the list or stop the refresh indicator.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.activity.YWBaseActivity;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.UserP;
import com.app.yuewangame.adapter.NewFriendAdapter;
import com.app.yuewangame.view.NewFriendView;
import com.app.yuewangame.presenter.NewFriendPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yougeng.main.R;

public class NewFriendActiviy extends YWBaseActivity implements NewFriendView {

    private PullToRefreshListView friendListView;
    private NewFriendAdapter adapter;
    private boolean isFirstLoad = true;

    private NewFriendPresenter presenter;

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new NewFriendPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_new_friend);
        super.onCreateContent(savedInstanceState);
        setTitle("新的朋友");
        setRightText("清空", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only asks the presenter to clear; the list itself is emptied in
                // onDataChanged.
                presenter.clearNewFriends();
            }
        });
        setLeftPic(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        friendListView = findViewById(R.id.prl_new_friend);
        // BOTH enables both the pull-down refresh and the pull-up load-more callbacks registered
        // in addViewAction.
        friendListView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new NewFriendAdapter(this, this, presenter, friendListView.getRefreshableView());
        friendListView.setAdapter(adapter);
    }

    @Override
    protected void addViewAction() {
        friendListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMore();
            }
        });
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // The first load starts here, after creation, through the adapter built in
        // onCreateContent.
        refreshList();
    }

    private void refreshList() {
        adapter.refreshData();
    }

    private void loadMore() {
        adapter.loadMoreData();
    }

    @Override
    public void addFriend(UserP user) {
        adapter.addData(user);
    }

    @Override
    public void updateCounts(int addFriendCount, int myGroupCount) {
        // Guarded so a count update arriving before the adapter exists is ignored instead of
        // failing.
        if (adapter != null) {
            adapter.updateCounts(addFriendCount, myGroupCount);
        }
    }

    @Override
    public void onDataChanged() {
        // Drops all entries and redraws, which leaves an empty list until the next refresh.
        adapter.clearData();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Stops the pull-to-refresh spinner for whichever pull direction started the request.
        friendListView.onRefreshComplete();
    }
}
