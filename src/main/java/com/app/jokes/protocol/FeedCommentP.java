/*
 * Response holding one page of comments for a single feed; the list stays null unless the response
 * filled it.
 */
package com.app.jokes.protocol;

import com.app.jokes.protocol.model.FeedCommentB;
import com.app.model.protocol.BaseListProtocol;

import java.util.List;

/**
 * Comment list of one feed, one page.
 */
public class FeedCommentP extends BaseListProtocol {
    private List<FeedCommentB> feed_comments;

    public List<FeedCommentB> getFeed_comments() {
        return feed_comments;
    }
}
