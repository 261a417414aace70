/*
 * View for topics: receives either a list of topic items or a single topic info response.
 */
package com.app.jokes.view;

import com.app.iview.BaseView;
import com.app.jokes.protocol.TopicInfoP;
import com.app.jokes.protocol.model.TopicInfoB;

import java.util.List;

public interface TopicListView extends BaseView {
    public void showTopics(List<TopicInfoB> topics);

    public void showTopicInfo(TopicInfoP topicsP);
}
