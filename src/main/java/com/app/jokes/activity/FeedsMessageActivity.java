/*
 * Lists the user's feed messages in an XRecyclerView with pull-to-refresh and load-more, both
 * delegated to FeedMessagePresenter. The presenter answers through FeedsMessageView: showMessages
 * hands the list to FeedMessageAdapter, showEmptyState may swap in the empty layout, and
 * requestDataFinish ends the indicators. The right title button asks for confirmation before
 * calling markRead on the presenter.
 */
package com.app.jokes.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;

import com.app.activity.YWBaseActivity;
import com.app.jokes.adapter.FeedMessageAdapter;
import com.app.jokes.feed2.FeedMessagePresenter;
import com.app.jokes.protocol.FeedsMessageP;
import com.app.jokes.protocol.model.FeedsMessageB;
import com.app.jokes.view.FeedsMessageView;
import com.app.presenter.BasePresenter;
import com.app.utils.CommonUtils;
import com.app.widget.ConfirmDialog;
import com.example.funnyjokeprojects.R;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FeedsMessageActivity extends YWBaseActivity implements FeedsMessageView {
    private XRecyclerView recyclerView;

    private FeedMessageAdapter adapter;

    private FeedMessagePresenter feedMessagePresenter;

    private LinearLayout emptyLayout;

    /**
     * Backing list handed to the adapter at construction; later pages reach the adapter through
     * setMessages.
     */
    private List<FeedsMessageB> messages = new ArrayList<>();

    @Override
    protected BasePresenter getPresenter() {
        // Created on the first call and reused afterwards; initViews uses the field directly, so
        // this must have run before then.
        if (null == feedMessagePresenter) {
            feedMessagePresenter = new FeedMessagePresenter(this);
        }
        return feedMessagePresenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedsmessage);
        super.onCreateContent(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setTitle("动态消息");
        setRightText("清空", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearDialog();
            }
        });
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        emptyLayout = (LinearLayout) findViewById(R.id.ll_message_empty);
        recyclerView = (XRecyclerView) findViewById(R.id.prl_feeds_message);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Pull-down refresh is turned on here; both refresh and load-more are routed by the
        // listener set in initLoadingListener.
        recyclerView.setPullRefreshEnabled(true);
        recyclerView.setFootViewText("", "已经到底了，试试刷新吧");
        adapter = new FeedMessageAdapter(this, messages, feedMessagePresenter);
        recyclerView.setAdapter(adapter);
        initLoadingListener();
        // Runs after the listener is set, so the first refresh reaches presenter.refresh().
        recyclerView.refresh();
    }

    private void initLoadingListener() {
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                feedMessagePresenter.refresh();
            }

            @Override
            public void onLoadMore() {
                feedMessagePresenter.loadMore();
            }
        });
    }

    @Override
    public void showMessages(FeedsMessageP feeds) {
        // The empty layout is hidden first, in case showEmptyState showed it earlier.
        emptyLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setMessages(feeds.getFeed_messages());
    }

    @Override
    public void loadMore() {
        feedMessagePresenter.refresh();
    }

    @Override
    public void showEmptyState() {
        // The list is swapped for the empty layout only while the presenter reports isLoading();
        // in every case both indicators are stopped.
        if (feedMessagePresenter.isLoading()) {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        requestDataFinish();
    }

    public void showClearDialog() {
        ConfirmDialog.getInstance().show(this, "", "是否要清空记录", "", "", "", new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm() {
                feedMessagePresenter.markRead();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onResult(Object obj) {

            }
        });
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Both indicators are ended, because this method is not told which kind of request
        // finished.
        recyclerView.refreshComplete();
        recyclerView.loadMoreComplete();
    }


    @Override
    public void requestDataFail(String message) {
        showToast(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is nulled after destroy(), so a second pass skips it.
        if (!CommonUtils.isEmpty(recyclerView)) {
            recyclerView.destroy();
            recyclerView = null;
        }
    }


}
