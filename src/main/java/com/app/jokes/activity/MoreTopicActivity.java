/*
 * Shows the full set of topics in a list that supports both pull-down refresh and pull-up paging.
 * The TopicAdapter gets the presenter and the inner ListView and starts the loads itself through
 * refreshList and loadMoreList. The presenter answers through TopicDetailView: showTopicDetail
 * passes the data to the adapter, requestDataFail shows a toast and ends the refresh indicator,
 * and handleIntent returns a selection to the caller.
 */
package com.app.jokes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.app.activity.YWBaseActivity;
import com.app.i.BasePresenter;
import com.app.jokes.adapter.TopicAdapter;
import com.app.jokes.feed2.TopicListPresenter;
import com.app.jokes.protocol.TopicInfoP;
import com.app.jokes.view.TopicDetailView;
import com.example.funnyjokeprojects.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class MoreTopicActivity extends YWBaseActivity implements TopicDetailView {

    private PullToRefreshListView  listView;
    private TopicAdapter adapter;

    private TopicListPresenter presenter;

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null){
            presenter = new TopicListPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_moretopic);
        super.onCreateContent(savedInstanceState);
        setTitle("话题集");
        setLeftPic(R.drawable.icon_back_finish, new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = (PullToRefreshListView) findViewById(R.id.prl_view_more_topic);
        // BOTH turns on pull-down (refreshList) and pull-up (loadMoreList). Both are routed in
        // initRefreshListener.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new TopicAdapter(this, presenter,listView.getRefreshableView());

        listView.setAdapter(adapter);
        initRefreshListener();
        // The first load is started after the refresh listener is attached.
        adapter.refreshList();
    }

    private void initRefreshListener () {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refreshList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.loadMoreList();
            }
        });
    }

    @Override
    public void requestDataFail(String error) {
        if (!TextUtils.isEmpty(error)){
            showToast(error);
        }
        // The refresh indicator is ended even when the request fails, so the list does not stay in
        // its loading state.
        requestDataFinish();
    }

    @Override
    public void requestDataFinish() {
        listView.onRefreshComplete();
    }

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null){
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void showTopicDetail(TopicInfoP topicInfoP) {
        adapter.setTopics(topicInfoP);
    }
}
