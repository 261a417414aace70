/*
 * Shows a pull-to-refresh grid of suggested users and lets the user send friend requests to a
 * selected set, or skip to the home screen. Pulling down loads the first page and pulling up loads
 * the next, and the presenter answers through onFriendsLoaded, onLoadFailed and onNoMoreData. A
 * page with no users, or a failed load, sends the user straight to HomeActivity. Every loaded user
 * starts out selected, and the adapter's check callback toggles membership in selectedFriends. The
 * add button is disabled until a page arrives, and it sends the selection together with the latest
 * page's self-introduction.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.app.base.CommonActivity;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.RecommendFriendsP;
import com.app.model.protocol.bean.RecommendFriendsB;
import com.app.utils.CommonUtils;
import com.app.yuewangame.adapter.RecommendFriendsAdapter;
import com.app.yuewangame.iview.RecommendFriendsView;
import com.app.yuewangame.presenter.RecommendFriendsPresenter;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendFriendsActivity extends CommonActivity implements View.OnClickListener,
    RecommendFriendsAdapter.OnFriendCheckListener, RecommendFriendsView {

    private TextView jumpText;
    private View addBackView;
    private PullToRefreshGridView gridView;
    private RecommendFriendsPresenter presenter;
    private RecommendFriendsAdapter adapter;
    private List<RecommendFriendsB> selectedFriends;
    //自我介绍
    private String selfIntro;
    public final static String EMPTY_INTRO = "";
    public final static String KEY_RECOMMEND="recommend";
    public final static String KEY_IDS="ids";

    @Override
    protected BasePresenter getPresenter() {
        return getRecommendPresenter();
    }

    protected RecommendFriendsPresenter getRecommendPresenter() {
        // getPresenter, onAfterCreate, the click handler and the refresh listener all share this
        // one instance.
        if (CommonUtils.isEmpty((Object) presenter)) {
            presenter = new RecommendFriendsPresenter(this);
        }
        return presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_recommend_friends;
    }

    @Override
    public void initViews() {
        jumpText = (TextView) findViewById(R.id.tv_jump);
        addBackView = findViewById(R.id.v_add_back);
        gridView = (PullToRefreshGridView) findViewById(R.id.gv_view_recommend_details);
        // BOTH enables both pull directions, one for each of the two loader calls in
        // bindListeners.
        gridView.setMode(PullToRefreshBase.Mode.BOTH);
        selectedFriends = new ArrayList<>();
    }

    @Override
    public void bindListeners() {
        jumpText.setOnClickListener(this);
        addBackView.setOnClickListener(this);
        gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                getRecommendPresenter().loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                getRecommendPresenter().loadNextPage();
            }
        });
    }

    public void enableAddButton() {
        // Guards against being called while addBackView is unset.
        if (!CommonUtils.isEmpty(addBackView)) {
            addBackView.setClickable(true);
            addBackView.setEnabled(true);
            addBackView.setBackgroundResource(R.drawable.bg_add_recommed_pressed);
        }
    }

    public void disableAddButton() {
        if (!CommonUtils.isEmpty(addBackView)) {
            addBackView.setClickable(false);
            addBackView.setEnabled(false);
            addBackView.setBackgroundResource(R.drawable.bg_add_recommed_normal);
        }
    }

    @Override
    protected void onAfterCreate(Bundle bundle) {
        super.onAfterCreate(bundle);
        getRecommendPresenter().loadFirstPage();
        //disable button defore data loading
        disableAddButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_jump:
                goTo(HomeActivity.class);
                finish();
                break;
            case R.id.v_add_back:
                // Sends the introduction from the most recent page along with the current
                // selection.
                getRecommendPresenter().addFriends(selfIntro,selectedFriends);
                break;
            default:
                break;
        }
    }

    @Override
    public void startRequestData() {
        showProgress(getString(R.string.txt_progress));
    }

    @Override
    public void requestDataFail(String s) {
        hideProgress();
        showToast(s);
    }

    @Override
    public void requestDataFinish() {
        hideProgress();
        // Ends the pull indicator, whichever direction started the refresh.
        gridView.onRefreshComplete();
    }

    @Override
    public void onFriendsLoaded(RecommendFriendsP p, boolean isFirstPage) {
        // An empty user list on any page, including later pages, leaves for the home screen.
        if (CommonUtils.isEmpty(p.getUsers())) {
            goTo(HomeActivity.class);
            finish();
        } else {
            selfIntro=p.getSelf_introduce();
            if (isFirstPage) {
                // The old list is cleared, and then the field is replaced by the page's own list
                // object, so the whole first page starts out selected.
                selectedFriends.clear();
                selectedFriends = p.getUsers();
                //enable button after first page data loading
                enableAddButton();
                adapter = new RecommendFriendsAdapter(getContext(), p.getUsers(), this);
                gridView.setAdapter(adapter);
            } else {
                // A later page that arrives before any adapter exists is dropped.
                if (!CommonUtils.isEmpty(adapter)) {
                    selectedFriends.addAll(p.getUsers());
                    enableAddButton();
                    adapter.addData(p.getUsers());
                }
            }
        }
    }

    @Override
    public void onLoadFailed(String msg) {
        goTo(HomeActivity.class);
        finish();
    }

    @Override
    public void onNoMoreData() {
        showToast("没有更多了哦!");
    }

    @Override
    public void onFriendChecked(View view, int position, RecommendFriendsB friend) {
        // Membership uses RecommendFriendsB.equals. Tapping a selected friend unchecks and removes
        // them, and removing the last one disables the add button.
        if (selectedFriends.contains(friend)) {
            view.setBackgroundResource(R.drawable.img_recommend_friend_uncheck);
            friend.setChecked(false);
            selectedFriends.remove(friend);
            if (CommonUtils.isEmpty(selectedFriends)) {
                disableAddButton();
            } else {
                enableAddButton();
            }
        } else {
            view.setBackgroundResource(R.drawable.img_recommend_friend_checked);
            friend.setChecked(true);
            selectedFriends.add(friend);
            // After an add the list holds at least one entry, so this branch enables the button.
            if (CommonUtils.isEmpty(selectedFriends)) {
                disableAddButton();
            } else {
                enableAddButton();
            }
        }
    }
}
