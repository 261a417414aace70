/*
 * Shows one feed post with its comment thread and lets the user post comments or replies.
 * onCreateContent reads the feed id from the MessageForm param and hands it to FeedPresenter,
 * which loads the feed detail. It also builds a pull-to-refresh list whose header is the feed item
 * and whose rows come from CommentAdapter. The presenter answers through the FeedsDetailsView
 * methods: showFeedsDetail builds the FeedItemHolder, showComments and showComment fill the
 * adapter, and requestDataFinish stops the pull indicator. A banner ad is requested at start and
 * attached to the feed holder once both exist.
 */
package com.app.jokes.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;

import com.app.activity.YWBaseActivity;
import com.app.gdtunionlib.GDTUnionController;
import com.app.gdtunionlib.IGDTBannerListener;
import com.app.jokes.adapter.CommentAdapter;
import com.app.jokes.adapter.FeedAdapter;
import com.app.jokes.feed.FeedNavigator;
import com.app.jokes.feed2.FeedPresenter;
import com.app.jokes.protocol.FeedCommentP;
import com.app.jokes.protocol.FeedsP;
import com.app.jokes.protocol.MessageForm;
import com.app.jokes.protocol.model.FeedCommentB;
import com.app.jokes.protocol.model.FeedsB;
import com.app.jokes.view.FeedsDetailsView;
import com.app.jokes.widgets.FeedItemHolder;
import com.app.jokes.widgets.MentionEditText;
import com.app.presenter.BasePresenter;
import com.app.service.AudioPlayManager;
import com.app.utils.CommonUtils;
import com.example.funnyjokeprojects.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.imagepicker.bean.ImageItem;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.List;

public class FeedsDetailsActivity extends YWBaseActivity implements TextWatcher, IGDTBannerListener, FeedsDetailsView {
    private CommentAdapter commentAdapter;
    private PullToRefreshListView listView;
    private FeedPresenter feedPresenter;
    private MentionEditText commentEdit;
    private Button sendButton;
    /**
     * Top flag taken from the launching MessageForm and copied onto the loaded feed in
     * showFeedsDetail, not read from the loaded data.
     */
    private boolean isTop;
    /**
     * Stays empty unless a MessageForm with a non-empty feed id arrives; while it is empty the
     * send button posts nothing.
     */
    private String feedId = "";

    private BannerView bannerView = null;

    /**
     * Created in showFeedsDetail; onADReceiv needs it non-null before it can place the banner.
     */
    private FeedItemHolder feedItemHolder = null;

    FeedAdapter feedAdapter;

    @Override
    public BasePresenter getPresenter() {
        return getFeedPresenter();
    }

    /**
     * Creates the presenter on the first call and returns the same instance afterwards;
     * getPresenter goes through here, so the base class and this activity share one presenter.
     */
    public FeedPresenter getFeedPresenter() {
        if (feedPresenter == null) {
            feedPresenter = new FeedPresenter(this);
        }
        return feedPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFlowerView(this);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The layout must be set before super.onCreateContent and before the findViewById calls
        // below, which look up its views.
        setContentView(R.layout.activity_feedsdeatails);
        super.onCreateContent(savedInstanceState);
        // feedPresenter is used directly from here on, so it must already have been created
        // through getFeedPresenter() by this point.
        feedPresenter.setMode("comment");
        feedPresenter.setFlag(true);
        setTitle("");
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commentEdit = (MentionEditText) findViewById(R.id.edit_comment_feed);
        CommonUtils.adjustInputPosition(findViewById(R.id.fl_root), findViewById(R.id.rl_input));
        sendButton = (Button) findViewById(R.id.btn_send_message);
        commentEdit.addTextChangedListener(this);
        // The param is cast to MessageForm; a missing param or an empty feed id leaves feedId
        // empty and loads no detail.
        if (!CommonUtils.isEmpty((Object) getParam())) {
            MessageForm messageForm = (MessageForm) getParam();
            if (!TextUtils.isEmpty(messageForm.getFeedId())) {
                isTop = messageForm.isTop();
                feedId = messageForm.getFeedId();
                feedPresenter.setFeedId(feedId);
                feedPresenter.loadFeedDetail(feedId);
            }
        }
        // The banner is requested with this activity as its listener; onADReceiv attaches it only
        // once the feed holder exists.
        bannerView = GDTUnionController.Companion.getSplashAd().initFeedsBannerView(this, this);

        listView = (PullToRefreshListView) findViewById(R.id.prl_view_feed_deatails);
        ListView listView1 = listView.getRefreshableView();
        View feedView = View.inflate(this, R.layout.item_feed_content, null);
        // The feed item layout becomes the list header, added before setAdapter as ListView
        // requires on older platform versions.
        listView1.addHeaderView(feedView);
        // BOTH enables pull-down and pull-up; initListeners routes them to refresh and loadMore
        // respectively.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        commentAdapter = new CommentAdapter(this, listView.getRefreshableView(), feedPresenter) {
            @Override
            protected void replyTo(String commentUserId, String commentUserName) {
                // The adapter calls replyTo when a comment is chosen. Any earlier text is cleared,
                // the target user id is stored as the edit's tag, and the text is prefilled as
                // "@name:", the exact form the send handler later parses.
                if (!isKeyboardShown()) {
                    showKeyboard();
                }
                if (!TextUtils.isEmpty(commentEdit.getText().toString().trim())) {
                    commentEdit.setText("");
                }
                commentEdit.setTag(commentUserId);
                commentEdit.setText("@" + commentUserName + ":");
            }
        };
        listView.setAdapter(commentAdapter);

        initListeners();
        commentAdapter.refresh();


    }


    private void initListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                commentAdapter.refresh();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                commentAdapter.loadMore();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change while the input method is reported active hides the
                // keyboard, so scrolling the thread closes the input.
                if (isKeyboardShown()) {
                    CommonUtils.hideKeyboard(FeedsDetailsActivity.this);
                }


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Content is trimmed first; empty content only shows a toast, and with no feed id
                // nothing is sent at all.
                String content = commentEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast("评论的内容不能为空");
                } else if (!TextUtils.isEmpty(feedId)) {
                    String toUserId = "";
                    // 判断是否是回复别人的评论
                    if (content.startsWith("@") && content.indexOf(":") > -1) {
                        toUserId = (String) commentEdit.getTag();
                        int nameIndex = content.indexOf(":");
                        if (nameIndex > -1) {
                            content = content.substring(nameIndex + 1, content.length());
                        }
                    }
                    // Plain comments go out with an empty toUserId; the posted comment comes back
                    // through showComment.
                    feedPresenter.postComment(feedId, content, toUserId);
                }
            }
        });
    }

    /**
     * Treats InputMethodManager.isActive() as the test for a visible keyboard.
     */
    private boolean isKeyboardShown() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(commentEdit, 0);
    }


    @Override
    public void showComment(FeedCommentB feedCommentB) {
        // Called after a successful post: clears the input, hides the keyboard and appends the
        // returned comment, skipping the add if the adapter is not yet built.
        commentEdit.setText("");
        CommonUtils.hideKeyboard(this);
        if (commentAdapter != null) {
            commentAdapter.addComment(feedCommentB);
        }
    }

    @Override
    public void setAdStatus(int type) {

    }

    @Override
    public FeedAdapter getCommentPresenter() {

        return feedAdapter;
    }

    @Override
    public void showFeeds(FeedsP feeds) {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void finishRequest() {
        requestDataFinish();
    }

    @Override
    public void requestDataFinish() {
        // Ends the pull indicator after either a refresh or a load-more; finishRequest forwards
        // here too.
        listView.onRefreshComplete();
    }

    @Override
    public void showFeedsDetail(FeedsB feeds) {
        // A null feed is ignored. Otherwise the holder renders the feed into the list, and its
        // callbacks forward feed actions to the presenter and topic or image taps to
        // FeedNavigator.
        if (feeds != null) {
            feeds.setTop(isTop);
            feedItemHolder = new FeedItemHolder(this, listView, feeds) {
                @Override
                protected void onFeedAction(String action, String feedId) {
                    feedPresenter.handleAction(FeedsDetailsActivity.this, action, feedId);
                }

                @Override
                protected void onTopicClicked(MessageForm messageForm) {
                    FeedNavigator.getInstance().openTopicMain(messageForm);
                }

                @Override
                protected void onImagesClicked(FeedsB feeds, ArrayList<ImageItem> images, int
                        clickPosition) {
                    FeedNavigator.getInstance().openImagePreview(feeds, images, clickPosition);
                }
            };

        }

    }

    @Override
    public void showComments(FeedCommentP comments) {
        // A non-empty list replaces the adapter's comments. An empty one is swapped for a single
        // placeholder marked setHas(false), so the adapter always receives at least one item.
        if (!CommonUtils.isEmpty(comments.getFeed_comments())) {

            commentAdapter.setComments(comments.getFeed_comments());
        } else {
            List<FeedCommentB> feedCommentBList = new ArrayList<>();
            FeedCommentB feedCommentB = new FeedCommentB();
            feedCommentB.setHas(false);
            feedCommentBList.add(feedCommentB);
            commentAdapter.setComments(feedCommentBList);
        }


    }

    @Override
    public void requestDataFail(String message) {
        showToast(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Audio is stopped whether it is playing or paused, so playback from this feed ends with
        // the screen; the ad controller and banner are released afterwards.
        if (AudioPlayManager.instance().isPlaying() || AudioPlayManager.instance().isPaused()) {
            AudioPlayManager.instance().stop();
        }
        GDTUnionController.Companion.setCtx(this).ondestoryListener();
        feedItemHolder = null;
        bannerView.destroy();
        bannerView = null;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // count is the number of characters about to be replaced; when it is zero, as on a pure
        // insertion, the button is reset to the common colour before afterTextChanged settles the
        // final one.
        if (count == 0) {
            sendButton.setTextColor(getResources().getColorStateList(R.color.feeds_send_btn_txt_color_common));
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text keeps the common colour and any text switches to the ready colour; only the
        // colour changes, and sending is still guarded in the click handler.
        if (s.length() == 0) {
            sendButton.setTextColor(getResources().getColorStateList(R.color.feeds_send_btn_txt_color_common));
        } else {
            sendButton.setTextColor(getResources().getColorStateList(R.color.feeds_send_btn_txt_color_ready));
        }
    }

    @Override
    public void onADReceiv() {
        // The banner is added only when both the ad view and the feed holder exist; if the ad
        // arrives before the feed detail, this call adds nothing.
        if (bannerView != null && feedItemHolder != null) {
            feedItemHolder.addBanner(bannerView);
        }
    }
}
