/*
 * Callbacks FeedsDetailsActivity implements for its presenter: the feed detail, a page of
 * comments, a newly posted comment, request completion, ad status, and access to a feed adapter.
 */
package com.app.jokes.view;

import com.app.iview.BaseView;
import com.app.jokes.adapter.FeedAdapter;
import com.app.jokes.protocol.FeedCommentP;
import com.app.jokes.protocol.FeedsP;
import com.app.jokes.protocol.model.FeedCommentB;
import com.app.jokes.protocol.model.FeedsB;

public interface FeedsDetailsView extends BaseView {
    public void showFeeds(FeedsP feeds);

    public void showFeedsDetail(FeedsB feeds);

    public void showComments(FeedCommentP comments);

    public void showComment(FeedCommentB feedCommentB);

    public void setAdStatus(int type);

    public void hideLoading();

    public void finishRequest();

    public FeedAdapter getCommentPresenter();
}
