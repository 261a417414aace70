package com.app.jokes.protocol;

import com.app.jokes.protocol.model.FeedsMessageB;
import com.app.model.protocol.BaseListProtocol;

import java.util.List;

/**
 * Feed messages (likes, comments, replies) of the current user, one page.
 */
public class FeedsMessageP extends BaseListProtocol {
    private List<FeedsMessageB> feed_messages;

    public List<FeedsMessageB> getFeed_messages() {
        return feed_messages;
    }
}
