package com.app.jokes.controller;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.jokes.feed.FeedService;
import com.app.jokes.protocol.TopicInfoP;

/**
 * Topic requests of the topic collection screens (kotlinModule TopicPresenter), paged the way
 * FeedService pages: a null or last page asks for page 1, otherwise the next page. It is the app
 * controller of the feed module, so a presenter's getController() can hand it out in place of the
 * AppController.
 */
public class JokesBaseController extends AppController {
    private static JokesBaseController instance;

    public static synchronized JokesBaseController getInstance() {
        if (instance == null) {
            instance = new JokesBaseController();
        }
        return instance;
    }

    /** All topics, or those whose name holds query. */
    public void searchTopics(TopicInfoP page, String query, DataCallback<TopicInfoP> callback) {
        FeedService.getInstance().searchTopics(page, query, callback);
    }

    /** The topics the current user follows. */
    public void loadFollowedTopics(TopicInfoP page, DataCallback<TopicInfoP> callback) {
        FeedService.getInstance().loadFollowedTopics(page, callback);
    }
}
