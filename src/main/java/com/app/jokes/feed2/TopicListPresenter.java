/*
 * Pages a topic list for a TopicDetailView by calling FeedService.searchTopics with an empty
 * keyword. refresh builds the callback and requests with null; loadMore sends the stored page, or
 * posts a fixed no-more-data message through emptyHandler once the last page is reached.
 * handleIntent only forwards the intent to the view.
 */
package com.app.jokes.feed2;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.jokes.feed.FeedService;
import com.app.jokes.protocol.TopicInfoP;
import com.app.jokes.view.TopicDetailView;

public class TopicListPresenter extends BasePresenter {

    private FeedService feedRepository;
    private TopicInfoP topicInfo;
    TopicDetailView view;

    private DataCallback<TopicInfoP> topicsCallback;

    /**
     * Any message posted here shows the fixed text, since msg.what is not checked.
     */
    private Handler emptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            view.requestDataFail("没有更多的数据了！");
        }
    };

    public TopicListPresenter(TopicDetailView view) {
        this.view = view;
        feedRepository = FeedService.getInstance();
        topicInfo = new TopicInfoP();
    }

    @Override
    public BaseView getBaseView() {
        return this.view;
    }

    public void refresh() {
        initTopicsCallback();
        feedRepository.searchTopics(null, "",
                topicsCallback);
    }

    private void initTopicsCallback() {
        topicsCallback = new DataCallback<TopicInfoP>() {
            @Override
            public void dataCallback(TopicInfoP object) {
                onResult(object);
            }


            public void onResult(TopicInfoP p) {
                if (checkCallbackData(p, false)) {
                    if (p.isErrorNone()) {
                        topicInfo = p;
                        view.showTopicDetail(p);
                    }
                    // Text in error_reason is shown whether or not the reply succeeded, and
                    // loading ends after every response.
                    if (!TextUtils.isEmpty(p.getError_reason())) {
                        view.requestDataFail(p.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        };
    }

    public void loadMore() {
        // Needs refresh first, since only refresh creates topicsCallback. Example: current_page 2
        // of total_page 2 shows the end message without a request.
        if (topicInfo != null && topicInfo.getCurrent_page() >= topicInfo.getTotal_page()) {
            emptyHandler.sendEmptyMessage(0);
        } else {
            feedRepository.searchTopics(topicInfo, "",
                    topicsCallback);
        }
    }

    public void handleIntent(Intent intent) {
        view.handleIntent(intent);
    }
}
