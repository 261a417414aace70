/*
 * Shows a pull-to-refresh list of system notifications, with loading and paging handled by
 * SysNotifyAdapter through one shared ChatController. getPresenter returns the controller that
 * obtainPresenter creates on first use, and onCreateContent passes the sysnotifyPresenter field to
 * the adapter, so the adapter gets a controller only if getPresenter has already run. Pull-down
 * reloads and pull-up pages on, and the first page is requested after creation. Results come back
 * through showSysNotify, and requestDataFinish stops the pull indicator.
 */
package com.app.yuewangame.chatMessage;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.app.activity.YWBaseActivity;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.SysnotifyChatP;
import com.app.yuewangame.chatMessage.adapter.SysNotifyAdapter;
import com.app.yuewangame.chatMessage.presenter.ChatController;
import com.app.yuewangame.chatMessage.view.SysNotifyView;
import com.app.yy.message.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class SysnotifyActivity extends YWBaseActivity implements SysNotifyView {

    private ChatController sysnotifyPresenter;
    private PullToRefreshListView refreshList;
    private SysNotifyAdapter adapter;

    @Override
    protected BasePresenter getPresenter() {
        return obtainPresenter();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_sysnotify);
        super.onCreateContent(savedInstanceState);
        setTitle("系统通知");
        setLeftPic(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshList = (PullToRefreshListView)findViewById(R.id.prl_notify_list);
        // BOTH enables pull-down and pull-up, and addViewAction routes them to refreshData and
        // loadMoreData.
        refreshList.setMode(PullToRefreshBase.Mode.BOTH);

        // This reads the field directly rather than calling obtainPresenter, so it passes whatever
        // instance, or null, exists at this point.
        adapter = new SysNotifyAdapter(this,this,sysnotifyPresenter,refreshList.getRefreshableView());
        refreshList.setAdapter(adapter);

    }

    @Override
    protected void addViewAction() {
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadMoreData();
            }
        });
    }

    /**
     * Lazily creates the controller and returns the same instance on every later call, so the
     * activity and adapter share one controller.
     */
    protected ChatController obtainPresenter() {
        if (this.sysnotifyPresenter == null) {
            this.sysnotifyPresenter = new ChatController(this);
        }
        return this.sysnotifyPresenter;
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // The first page is fetched through the load-more path, not the refresh path.
        loadMoreData();
    }

    @Override
    public void requestDataFail(String message) {
        super.requestDataFail(message);
    }

    private void loadMoreData(){
        adapter.loadNotifications();
    }

    private void refreshData() {
        adapter.refreshNotifications();
    }


    @Override
    public void showSysNotify(SysnotifyChatP sysnotifyChatP) {
        adapter.bindChats(sysnotifyChatP);
        // The title set in onCreateContent is replaced by the nickname from the response, and the
        // empty-string prefix turns the value into text.
        setTitle(""+sysnotifyChatP.getNickname());
    }

    @Override
    public void requestDataFinish() {
        super.requestDataFinish();
        // Ends the refresh animation for either pull direction once a request completes.
        refreshList.onRefreshComplete();
    }
}
