package com.app.jokes.protocol;

import com.app.jokes.protocol.model.TopicInfoB;
import com.app.model.protocol.BaseListProtocol;

import java.util.List;

/**
 * Feed topics, one page (also the result of creating a topic).
 */
public class TopicInfoP extends BaseListProtocol {
    private List<TopicInfoB> feed_topics;

    public List<TopicInfoB> getFeed_topics() {
        return feed_topics;
    }
}
