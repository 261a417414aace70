/*
 * Lists PK history in a pull-to-refresh list whose paging is driven by PkHistoryAdapter, which
 * holds the presenter. initView builds the adapter, wires pull-down to refreshData and pull-up to
 * loadMoreData, then requests the first page. Results come back through showHistory, which appends
 * them and ends the refresh. requestDataFail reports errors by toast.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.PkHistoryP;
import com.app.yuewangame.adapter.PkHistoryAdapter;
import com.app.yuewangame.view.PkHistoryView;
import com.app.yuewangame.presenter.PkHistoryPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yougeng.main.R;

/**
 * PK history list. An empty page with no entries loaded swaps the list for an empty-state text.
 */
public class PKHistoryActivity extends YWBaseActivity implements PkHistoryView {

    private PullToRefreshListView historyListView;
    private PkHistoryAdapter adapter;     //项目的适配器
    private PkHistoryPresenter presenter;
    private TextView emptyText;


    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_pkhistory);
        super.onCreateContent(savedInstanceState);
        initView();
    }

    @Override
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = new PkHistoryPresenter(this);
        }
        return presenter;
    }

    private void initView() {
        setTitle("PK记录");
        emptyText = findViewById(R.id.txt_null_history);
        historyListView = findViewById(R.id.lst_view_pk);
        adapter = new PkHistoryAdapter(this, presenter, historyListView.getRefreshableView());
        // BOTH enables both the pull-down and the pull-up callbacks registered below.
        historyListView.setMode(PullToRefreshBase.Mode.BOTH);
        historyListView.setAdapter(adapter);

        setLeftPic(com.app.hx.R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        historyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.loadMoreData();
            }
        });

        // Runs after the listener is attached, so the first page is fetched through the same
        // adapter path as a pull-down.
        adapter.refreshData();
    }

    @Override
    public void showHistory(PkHistoryP pkHistoryList) {
        // Non-empty pages are appended to the adapter. An empty page with nothing loaded hides
        // the list and shows emptyText.
        if (pkHistoryList.getPk_histories().size() > 0) {
            historyListView.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            adapter.addData(pkHistoryList.getPk_histories());
        } else if (adapter.getCount() == 0) {
            historyListView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
        // Called for every result, empty or not, so the refresh indicator stops in each case.
        requestDataFinish();
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // onRefreshComplete stops the spinner for whichever pull direction started the request.
        historyListView.onRefreshComplete();
    }

    @Override
    public void requestDataFail(String message) {
        // A null or empty message shows nothing; only a message with text is shown as a toast.
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        }
    }
}
