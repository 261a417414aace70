/*
 * View for a topic's detail, which can also be handed an Intent to process.
 */
package com.app.jokes.view;

import android.content.Intent;

import com.app.iview.BaseView;
import com.app.jokes.protocol.TopicInfoP;

public interface TopicDetailView extends BaseView {
    public void showTopicDetail(TopicInfoP detail);

    public void handleIntent(Intent intent);
}
