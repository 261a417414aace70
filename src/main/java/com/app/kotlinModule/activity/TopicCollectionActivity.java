/*
 * Lists all topics in a pull-to-refresh list and returns the chosen topic to the page that opened
 * it. A pull down calls adapter.refreshData and a pull up calls loadMoreData; the adapter forwards
 * both to TopicPresenter. The presenter answers through ITopicCollectionView: dataSuccess passes
 * each page to the adapter, requestDataFinish stops the refresh indicator and requestDataFail
 * shows the message. A tap on a topic reaches toViewItemFeed, which returns the intent as
 * RESULT_OK and closes the page. The followed-topics page is opened for a result, and an OK result
 * from it is passed back the same way.
 */
package com.app.kotlinModule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.activity.YWBaseActivity;
import com.app.jokes.protocol.TopicInfoP;
import com.app.kotlinModule.iview.ITopicCollectionView;
import com.app.kotlinModule.presenter.TopicPresenter;
import com.app.kotlinModule.videoadapter.TopicCollectionAdapter;
import com.app.presenter.Presenter;
import com.example.funnyjokeprojects.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 话题集：全部话题（按热度），右上角"我的关注"打开关注的话题。选中的话题（"feedid"、"feedname"）
 * 以 RESULT_OK 交回打开它的页面（话题页换成这个话题），从"我的关注"里选的也一样交回
 */
public class TopicCollectionActivity extends YWBaseActivity implements ITopicCollectionView {
    /**
     * Request code for the followed-topics page; onActivityResult only acts on results that carry
     * it.
     */
    private static final int REQUEST_FOLLOWED = 10011;

    private TopicPresenter presenter;
    private TopicCollectionAdapter adapter;
    private PullToRefreshListView listView;

    @Override
    protected Presenter getPresenter() {
        if (presenter == null) {
            // The presenter gets this activity as its view, so results come back through the
            // ITopicCollectionView methods below.
            presenter = new TopicPresenter(this);
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_followtopic);
        super.onCreateContent(savedInstanceState);
        setTitle("话题集");
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightText("我的关注", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToForResult(FollowTopicActivity.class, REQUEST_FOLLOWED);
            }
        });
        // 空的 type：全部话题
        presenter.setType("");
        listView = (PullToRefreshListView) findViewById(R.id.prl_view);
        // BOTH enables pull-down and pull-up, which fire the two listener methods below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new TopicCollectionAdapter(this, presenter, listView.getRefreshableView());
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.loadMoreData();
            }
        });
        // Starts the first load; without this call the list stays empty until the user pulls.
        adapter.refreshData();
    }

    @Override
    public void dataSuccess(TopicInfoP topics) {
        // A response without a topic list is skipped, and the rows already shown stay as they are.
        if (topics.getFeed_topics() != null) {
            adapter.setData(topics.getFeed_topics());
        }
    }

    @Override
    public void toViewItemFeed(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, cancelled results and results without data go to the base class,
        // and this page stays open.
        if (requestCode == REQUEST_FOLLOWED && resultCode == RESULT_OK && data != null) {
            toViewItemFeed(data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void requestDataFinish() {
        // Ends the refresh indicator for a pull in either direction.
        listView.onRefreshComplete();
    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
    }
}
