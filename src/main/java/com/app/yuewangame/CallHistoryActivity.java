/*
 * Lists call history in a pull-to-refresh list backed by a CallHistoryPresenter that is created
 * lazily and also returned to the base class through getPresenter. The adapter is filled by
 * refreshData on creation and on pull down, and by loadMoreData on pull up. Results arrive in
 * showCallHistories, which passes them to the adapter. Both that method and requestDataFinish end
 * the refresh animation. The analytics event "phone_list" is sent on creation and again on
 * destroy.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.activity.YWBaseActivity;
import com.app.base.BasePresenter;
import com.app.model.protocol.bean.CallHistoriesP;
import com.app.yuewangame.chatMessage.adapter.CallHistoryAdapter;
import com.app.yuewangame.chatMessage.presenter.CallHistoryPresenter;
import com.app.yuewangame.chatMessage.view.CallHistoryView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.yougeng.main.R;

public class CallHistoryActivity extends YWBaseActivity implements CallHistoryView {
    private PullToRefreshListView listView;
    private CallHistoryAdapter adapter;
    private CallHistoryPresenter presenter;

    @Override
    protected BasePresenter getPresenter() {
        return getHistoryPresenter();
    }

    /**
     * Created on the first call and reused after that. The adapter is given the presenter field
     * rather than this getter, so the field must already be set when the adapter is built.
     */
    protected CallHistoryPresenter getHistoryPresenter() {
        if (presenter == null) {
            presenter = new CallHistoryPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_history);
        super.onCreateContent(savedInstanceState);
        MobclickAgent.onEvent(this, "phone_list");
        setTitle("通话记录");
        setLeftPic(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.listview_call_history);
        // BOTH allows pulling down and pulling up, matching the two callbacks registered in
        // addViewAction.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new CallHistoryAdapter(this, presenter, listView.getRefreshableView());
        listView.setAdapter(adapter);
        adapter.refreshData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MobclickAgent.onEvent(this, "phone_list");
    }

    @Override
    protected void addViewAction() {
        // Pull down reloads the list through refreshData and pull up pages on through
        // loadMoreData; the refresh indicator is stopped when data or a finish signal comes back.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                adapter.refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
                adapter.loadMoreData();
            }
        });
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Stops the pull animation even when a request ends without delivering data, so the list
        // does not stay in its refreshing state.
        listView.onRefreshComplete();
    }

    @Override
    public void showCallHistories(CallHistoriesP callHistoriesP) {
        // The adapter receives the whole response object and decides how to merge it; the refresh
        // indicator is then closed.
        adapter.setData(callHistoriesP);
        listView.onRefreshComplete();
    }
}
