/*
 * Shows the feed list of one topic under a header that holds the topic name, the post and view
 * counts and a follow toggle. The topic comes from the launch parameter or, later, from a pick
 * returned by the topic collection screen. In both cases its id is pushed into the FeedPresenter
 * before the adapter reloads. Pull down and pull up drive the adapter's refresh and load-more, and
 * the presenter reports back through showFeeds, finishRequest and requestDataFinish. The
 * presenter's selected flag holds the follow state that the header button mirrors.
 */
package com.app.jokes.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.presenter.BasePresenter;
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
import com.app.kotlinModule.activity.TopicCollectionActivity;
import com.app.utils.CommonUtils;
import com.example.funnyjokeprojects.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

public class TopicMainActivity extends JokeBaseActivity implements FeedsDetailsView {


    private PullToRefreshListView listView;
    private FeedAdapter feedAdapter;
    private FeedPresenter topicPresenter;

    private TextView lookNumsView;
    private ImageView followButton;

    //浏览次数
    private int browseNum;
    //帖子
    private int feedNum;
    //话题名称
    private String topicName = "";

    private String topicId = "";

    private MessageForm messageForm = null;

    //表头布局
    TextView topicNameView;

    @Override
    public BasePresenter getPresenter() {
        return getTopicPresenter();
    }

    /**
     * Creates the presenter on first call and returns the same instance afterwards; this is the
     * only place topicPresenter is assigned.
     */
    public FeedPresenter getTopicPresenter() {
        if (topicPresenter == null) {
            topicPresenter = new FeedPresenter(this);
        }
        return topicPresenter;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initFlowerView(this);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_topicmain);
        // After this call the presenter field must already be non-null, because the next
        // statements use topicPresenter directly rather than through getTopicPresenter.
        super.onCreateContent(savedInstanceState);
        //需要处理传过来的参数 是话题

        topicPresenter.setMode("main");
        // A present parameter is taken as a MessageForm. Its topic id goes to the presenter, and
        // both id and name are kept for the header, the compose button and the follow click.
        if (!CommonUtils.isEmpty(getParam())) {
            messageForm = (MessageForm) getParam();
            topicPresenter.setFeedTopicId(messageForm.getTopicId());
            topicName = messageForm.getTopicName();
            topicId = messageForm.getTopicId();
        }

        setTitle("话题");

        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setRightPic(R.drawable.icon_edit, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The compose screen opens pre-set to this topic only when both id and name are
                // known; otherwise the tap does nothing.
                if (!TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(topicName)) {
                    MessageForm form = new MessageForm();
                    form.setTopicId(topicId);
                    form.setTopicName(topicName);
                    FeedNavigator.getInstance().openWriteJokes(form);
                }

            }
        });
        listView = (PullToRefreshListView) findViewById(R.id.prl_view_topic_main);
        // The header is added before setAdapter below, since older ListView versions reject
        // addHeaderView once an adapter is set.
        initHeaderView();
        // BOTH enables pull down, which calls refreshFeeds, and pull up, which calls
        // loadMoreFeeds; both are wired in bindListeners.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        feedAdapter = new FeedAdapter(this, topicPresenter, (ListView) listView.getRefreshableView()) {

            @Override
            public void requestAction(String action, String toState) {
                topicPresenter.handleAction(TopicMainActivity.this, action, toState);
            }

            @Override
            public void openImagePreview(FeedsB toDetail, ArrayList<ImageItem> images, int po) {
                FeedNavigator.getInstance().openImagePreview(toDetail, images, po);
            }

            @Override
            public void openFeedDetail(FeedsB jokeContent) {
                if (!CommonUtils.isEmpty(jokeContent)) {
                    FeedNavigator.getInstance().openFeedDetails(jokeContent);
                }
            }
            @Override
            public void deleteFeed(String topicName, int type) {

            }

            @Override
            public void sendMessage(MessageForm form) {


            }
        };


        listView.setAdapter(feedAdapter);
        bindListeners();
        // Loads the first page once the list, header and listeners are in place.
        feedAdapter.refreshFeeds();
    }


    private void initHeaderView() {
        View headView = View.inflate(this, R.layout.layout_topic_main_top, null);
        topicNameView = (TextView) headView.findViewById(R.id.txt_topic_name);
        lookNumsView = (TextView) headView.findViewById(R.id.txt_topic_look_nums);

        followButton = (ImageView) headView.findViewById(R.id.img_follow_topic);


        followButton.setOnClickListener(followClickListener);

        refreshTopicName();
        ((ListView) listView.getRefreshableView()).addHeaderView(headView);
    }


    private void bindListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                feedAdapter.refreshFeeds();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                feedAdapter.loadMoreFeeds();
            }
        });

        findViewById(R.id.txt_show_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the topic picker with request code 10010; the chosen topic comes back
                // through onActivityResult.
                goToForResult(TopicCollectionActivity.class, 10010);
            }
        });


    }


    @Override
    public FeedAdapter getCommentPresenter() {
        return null;
    }

    @Override
    public void showFeeds(FeedsP p) {

        feedAdapter.addFeeds(p.getFeeds());
        //是否亮起关注按钮 以及帖子数量和浏览数量显示
        if (p.getCurrent_page() == 1) {
            // Only the first page carries header data, so later pages just append feeds. The
            // follow flag is stored on the presenter so the next click can send its inverse. For
            // example, feed_num 12 and browse_num 340 show as "帖子: 12   浏览次数: 340".
            topicPresenter.selected = p.isIs_follow();
            if (followButton != null) {
                followButton.setSelected(p.isIs_follow());
            }
            feedNum = p.getFeed_num();
            browseNum = p.getBrowse_num();
            lookNumsView.setText("帖子: " + feedNum + "   浏览次数: " + browseNum);

        }


    }

    @Override
    public void showFeedsDetail(FeedsB details) {

    }

    @Override
    public void hideLoading() {


    }

    @Override
    public void showComments(FeedCommentP p) {

    }

    @Override
    public void showComment(FeedCommentB comment) {

    }

    @Override
    public void setAdStatus(int visible) {

    }

    @Override
    public void finishRequest() {
        // Resets the screen to an empty state: stops the refresh indicator, empties the list,
        // zeroes both counts and sets the button from the presenter's last follow flag.
        requestDataFinish();
        feedAdapter.clearFeeds();
        feedAdapter.notifyDataSetChanged();
        lookNumsView.setText("帖子: " + 0 + "   浏览次数: " + 0);
        if (followButton != null) {
            followButton.setSelected(topicPresenter.selected);
        }
    }

    @Override
    public void requestDataFinish() {
        listView.onRefreshComplete();
    }

    //点击关注按钮
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the inverse of the stored flag, so selected true requests an unfollow; without
            // a topic id the tap is ignored. The listener field is set at construction, so it
            // exists before initHeaderView attaches it.
            if (!TextUtils.isEmpty(topicId)) {
                topicPresenter.updateFollowState(topicId, !topicPresenter.selected, followButton);
            }
        }
    };


    /**
     * Wraps the name in hash marks, so "jokes" becomes "#jokes#". An empty name or a missing
     * header view leaves the text unchanged.
     */
    void refreshTopicName() {
        if (!TextUtils.isEmpty(topicName)) {
            if (topicNameView != null) {
                topicNameView.setText("#" + topicName + "#");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //返回选择的话题
        if (data != null && resultCode == RESULT_OK) {

            // Any OK result that carries both non-empty extras switches the topic, whatever the
            // request code. The presenter gets the new id, the name is redrawn, and the list is
            // cleared and then reloaded for that topic.
            if (!TextUtils.isEmpty(data.getStringExtra("feedid")) &&
                    !TextUtils.isEmpty(data.getStringExtra("feedname"))) {

                topicId = data.getStringExtra("feedid");
                topicName = data.getStringExtra("feedname");

                topicPresenter.setFeedTopicId(topicId);

                refreshTopicName();
                feedAdapter.clearFeeds();
                feedAdapter.refreshFeeds();
            }

        } else {
            // Only results that are not OK or carry no data reach the superclass; an OK result
            // without both extras is dropped here.
            super.onActivityResult(requestCode, resultCode, data);
        }

    }
}
