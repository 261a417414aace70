/*
 * Shows one user's feed list, with extra controls when that user is the logged-in one. The user id
 * comes from a MessageForm passed as the screen parameter. A lazily created FeedPresenter loads
 * the feeds, and an anonymous FeedAdapter subclass forwards item actions to the presenter or to
 * FeedNavigator. When the owner has items removed through setAdStatus, needRefresh is set. Leaving
 * by the back icon or the back key then returns RESULT_OK with "is_refresh" true, so the caller
 * can reload.
 */
package com.app.jokes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.app.i.BasePresenter;
import com.app.jokes.adapter.FeedAdapter;
import com.app.jokes.base.JokeBaseActivity;
import com.app.jokes.feed.FeedNavigator;
import com.app.jokes.feed2.FeedPresenter;
import com.app.jokes.protocol.FeedCommentP;
import com.app.jokes.protocol.FeedsP;
import com.app.jokes.protocol.MessageForm;
import com.app.jokes.protocol.model.FeedCommentB;
import com.app.jokes.protocol.model.FeedsB;
import com.app.jokes.view.FeedsDetailsView;
import com.app.utils.CommonUtils;
import com.app.utils.GifLoader;
import com.example.funnyjokeprojects.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

import pl.droidsonroids.gif.GifImageView;

public class PersonalFeedsActivity extends JokeBaseActivity implements FeedsDetailsView {

    private PullToRefreshListView listView;
    private FeedAdapter adapter;
    private FeedPresenter presenter;
    private int userId;
    private FeedNavigator manager;
    private View emptyView;
    private GifImageView loadingGif;
    private RelativeLayout loadingLayout;
    private MessageForm messageForm;

    /**
     * Set only in setAdStatus, and only when the page belongs to the logged-in user.
     */
    private boolean needRefresh = false;  // 只有修改个人页面时 才可以

    @Override
    public BasePresenter getPresenter() {
        return getFeedsPresenter();
    }

    /**
     * Creates the presenter on first use, so getPresenter and any later caller share one
     * FeedPresenter.
     */
    public FeedPresenter getFeedsPresenter () {
        if (presenter == null) {
            presenter = new FeedPresenter(this);
        }
        return presenter;
    }

    /**
     * When the page is opened for a user other than the logged-in one, initFlowerView is also
     * called. The user's own page skips it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParam() != null) {
            messageForm = (MessageForm)getParam();
            if (messageForm != null && messageForm.getUser_id() != presenter.getUserDetail().getId()) {
                initFlowerView(this);
            }
        }
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_persolfeed);
        super.onCreateContent(savedInstanceState);

        presenter.setMode("main");
        // onCreate reads the param only after this runs (inside super.onCreate), so read it here.
        if (messageForm == null && getParam() != null) {
            messageForm = (MessageForm) getParam();
        }
        // Without a MessageForm, userId keeps its default of 0, and that is the id passed to the
        // presenter.
        if (messageForm != null) {
            userId = messageForm.getUser_id();
        }
        presenter.setUserId(userId);

        // The edit icon, which opens the joke editor, appears only on the logged-in user's own
        // page.
        if (presenter.getUserDetail().getId() == userId) {
            setRightPic(R.drawable.icon_edit, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FeedNavigator.getInstance().openWriteJokes(null);
                }
            });
        }

        setTitle("有梗");
        setLeftPic(R.drawable.icon_back_finish, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh result is set before finish(), so the caller receives it only when
                // something on the own page changed.
                if (needRefresh) {
                    setRefreshResult();
                }
                finish();
            }
        });

        loadingLayout = (RelativeLayout) findViewById(R.id.rl_gif_loading);
        loadingGif = (GifImageView) findViewById(R.id.giftView_loading);
        // The loading animation stays visible until requestDataFinish hides its layout and clears
        // the drawable.
        GifLoader.loadGif(this, loadingGif);


        manager = FeedNavigator.getInstance();
        emptyView = findViewById(R.id.view_null_feed);
        listView = (PullToRefreshListView) findViewById(R.id.prl_view_persol_feed);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // The list is driven by this adapter, and its overrides send each action out of the list:
        // actions to the presenter, and image preview, feed detail and topic screens to
        // FeedNavigator. A feed detail opens only for a non-empty feed.
        adapter = new FeedAdapter(this, presenter, listView.getRefreshableView()) {
            @Override
            public void requestAction(String feed_id, String type) {
                PersonalFeedsActivity.this.presenter.handleAction(PersonalFeedsActivity.this, feed_id, type);
            }

            @Override
            public void openImagePreview(FeedsB currentFeed, ArrayList<ImageItem> images, int index) {
                PersonalFeedsActivity.this.manager.openImagePreview(currentFeed, images, index);
            }

            @Override
            public void openFeedDetail(FeedsB currentFeed) {
                if(!CommonUtils.isEmpty(currentFeed)){
                    PersonalFeedsActivity.this.manager.openFeedDetails(currentFeed);
                }
            }

            @Override
            public void sendMessage(MessageForm messageForm) {
                FeedNavigator.getInstance().openTopicMain(messageForm);
            }

            @Override
            public void deleteFeed(String feed_id, int position) {
                PersonalFeedsActivity.this.presenter.likeComment(feed_id, position);
            }
        };
        listView.setAdapter(adapter);
        // Edit mode applies only when the page belongs to the logged-in user.
        if (userId == presenter.getUserDetail().getId()) {
            adapter.setEditMode(true);
        }


        initRefreshListener();
        // The first load starts only after the refresh listener is attached, so later pulls also
        // reach the adapter.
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
    public void showFeeds(FeedsP feedsP) {
        if(feedsP.getTotal_entries() == 0){
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            adapter.addFeeds(feedsP.getFeeds());
        }

        requestDataFinish();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void finishRequest() {
        requestDataFinish();
    }

    @Override
    public void showFeedsDetail(FeedsB feedsB) {

    }

    @Override
    public void showComments(FeedCommentP feedCommentP) {

    }

    @Override
    public void showComment(FeedCommentB comment) {

    }

    /**
     * The caller finds "is_refresh" = true and RESULT_OK in the returned intent.
     */
    private void setRefreshResult () {
        Intent intent = new Intent();
        intent.putExtra("is_refresh", true);
        setResult(RESULT_OK, intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With needRefresh set, the back key stores the refresh result and finishes before the
        // default handling runs. Without it, back behaves normally and no result is set.
        if (keyCode == KeyEvent.KEYCODE_BACK && needRefresh) {
            setRefreshResult();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Removes the row at index digg and redraws the list. On the user's own page it also marks the
     * caller for a reload when this screen closes.
     */
    @Override
    public void setAdStatus(int digg) {

        if (userId == presenter.getUserDetail().getId()) {
            needRefresh = true;
        }

        adapter.removeItem(digg);
        adapter.notifyDataSetChanged();
    }

    @Override
    public FeedAdapter getCommentPresenter() {
        return adapter;
    }

    /**
     * Shared end point for every load: it stops the pull indicator, hides the loading layout and
     * releases the GIF by clearing its drawable.
     */
    @Override
    public void requestDataFinish() {
        listView.onRefreshComplete();
        loadingLayout.setVisibility(View.GONE);
        loadingGif.setImageDrawable(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
