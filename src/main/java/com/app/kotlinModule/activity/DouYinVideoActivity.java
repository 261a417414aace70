/*
 * Plays video feeds in a vertical, one-per-page list. onCreateContent takes the feed passed in as
 * a SimpleForm parameter and closes the page at once when that feed has no video URL; otherwise it
 * seeds the adapter with that single feed and lets the FeedPresenter append related videos. The
 * adapter reports comment taps through showInputComment, which stores the target feed id and shows
 * the bottom input; sendComment posts through the same presenter and hides the input again. The
 * back key closes an open input before it leaves the page. The adapter holds the media player and
 * handler; the activity pauses playback in onPause and stops and releases both in onDestroy.
 */
package com.app.kotlinModule.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.app.activity.YWBaseActivity;
import com.app.jokes.Form.SimpleForm;
import com.app.jokes.feed2.FeedPresenter;
import com.app.jokes.protocol.model.FeedsB;
import com.app.jokes.widgets.ViewPagerLayoutManager;
import com.app.kotlinModule.videoadapter.VideoViewAdapter;
import com.app.presenter.BasePresenter;
import com.app.utils.CommonUtils;
import com.example.funnyjokeprojects.R;

import java.util.ArrayList;

/**
 * 竖划的视频播放页：先放点开的那条视频动态，后面接着别的视频动态（一页一条，划到最后一条时再要一页）。
 * 每页可以关注作者、赞、踩、分享、评论；评论时底部出现输入框
 */
public class DouYinVideoActivity extends YWBaseActivity {

    private FeedPresenter presenter;
    private VideoViewAdapter adapter;
    private View inputLayout;
    private EditText commentEdit;
    /** 正在评论的动态 */
    private String commentFeedId;

    @Override
    protected BasePresenter getPresenter() {
        // Created on the first call and then reused, so the base class, onCreateContent and the
        // adapter all work with one FeedPresenter.
        if (presenter == null) {
            presenter = new FeedPresenter();
        }
        return presenter;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_douyin_video);
        super.onCreateContent(savedInstanceState);
        // A parameter that is not a SimpleForm, or a form without a feed, gives a null feed, and
        // the page closes at the next check.
        FeedsB feed = getParam() instanceof SimpleForm ? ((SimpleForm) getParam()).getFeedsB() : null;
        // The video object and a non-empty file URL are both required; an empty URL is treated the
        // same as a missing one.
        if (feed == null || feed.getVideo() == null || TextUtils.isEmpty(feed.getVideo().getVideo_file_url())) {
            showToast("视频不存在");
            finish();
            return;
        }
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        inputLayout = findViewById(R.id.rl_input);
        commentEdit = (EditText) findViewById(R.id.edit_comment_feed);
        findViewById(R.id.btn_send_message).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        // The input starts hidden and only openCommentInput shows it.
        inputLayout.setVisibility(View.GONE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recy_view_video);
        // 适配器建时就要用到这个布局管理器
        recyclerView.setLayoutManager(new ViewPagerLayoutManager(this, LinearLayoutManager.VERTICAL));
        ArrayList<FeedsB> feeds = new ArrayList<>();
        feeds.add(feed);
        // The anonymous subclass overrides showInputComment, so a comment tap on any page of the
        // list opens this activity's single input box.
        adapter = new VideoViewAdapter(this, feeds, presenter, recyclerView) {
            @Override
            public void showInputComment(String feedId) {
                openCommentInput(feedId);
            }
        };
        recyclerView.setAdapter(adapter);
        // The list starts with exactly one item; the related videos are added after it through the
        // adapter passed here.
        presenter.startRelatedVideos(adapter, feed);
    }

    private void openCommentInput(String feedId) {
        // sendComment uses this id to know which feed to post to; it stays set until the next
        // openCommentInput replaces it.
        commentFeedId = feedId;
        inputLayout.setVisibility(View.VISIBLE);
        // The box takes focus before showSoftInput is asked to show the keyboard, because the
        // keyboard opens for the focused view; a null manager only skips the keyboard.
        commentEdit.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(commentEdit, 0);
        }
    }

    private void sendComment() {
        // The text is trimmed, so input made only of spaces counts as empty and the box stays
        // open.
        String content = commentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast("评论的内容不能为空");
            return;
        }
        // With no feed id the text is not posted, but the box is still cleared and hidden below.
        if (!TextUtils.isEmpty(commentFeedId)) {
            presenter.postComment(commentFeedId, content, "");
        }
        commentEdit.setText("");
        inputLayout.setVisibility(View.GONE);
        CommonUtils.hideKeyboard(this);
    }

    @Override
    public void onBackPressed() {
        // inputLayout is still null when onCreateContent returned early for a missing video, so
        // back then goes straight to the default behaviour.
        if (inputLayout != null && inputLayout.getVisibility() == View.VISIBLE) {
            inputLayout.setVisibility(View.GONE);
            CommonUtils.hideKeyboard(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The adapter is null when the page closed before it was built; only a playing player is
        // paused.
        if (adapter != null && adapter.getMediaPlayer() != null && adapter.getMediaPlayer().isPlaying()) {
            adapter.getMediaPlayer().pause();
        }
    }

    @Override
    protected void onDestroy() {
        // Removing with a null token drops every pending callback and message of the adapter's
        // handler. After release the player reference is set to null, so the null checks here and
        // in onPause skip the released player.
        super.onDestroy();
        if (adapter != null) {
            if (adapter.getHandler() != null) {
                adapter.getHandler().removeCallbacksAndMessages(null);
            }
            if (adapter.getMediaPlayer() != null) {
                adapter.getMediaPlayer().stop();
                adapter.getMediaPlayer().release();
                adapter.setMediaPlayer(null);
            }
        }
    }
}
