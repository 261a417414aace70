/*
 * Keeps two independent paged topic lists for a TopicListView, both served by
 * FeedService.searchTopics. The full list is requested with an empty keyword and the search list
 * with the keyword from setKeyword. Each list has its own stored page and callback: refresh and
 * search build the callback and start from null. The load-more methods pass the stored page or, on
 * the last page, only end loading through finishHandler.
 */
package com.app.jokes.feed2;

import android.os.Handler;
import android.os.Message;

import com.app.controller.DataCallback;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.jokes.feed.FeedService;
import com.app.jokes.protocol.TopicInfoP;
import com.app.jokes.view.TopicListView;

public class TopicPresenter extends BasePresenter {

    TopicListView view;
    private FeedService feedRepository;
    private TopicInfoP topicInfo;
    private TopicInfoP searchInfo;

    private DataCallback<TopicInfoP> topicsCallback;
    private DataCallback<TopicInfoP> searchCallback;

    private String keyword = "";

    /**
     * Ends the view's loading on a later looper turn for either list, whatever message is posted.
     */
    private Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            view.requestDataFinish();
        }
    };

    public TopicPresenter(TopicListView view) {
        this.view = view;
        feedRepository = FeedService.getInstance();
        topicInfo = new TopicInfoP();
        searchInfo = new TopicInfoP();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public BaseView getBaseView() {
        return view;
    }

    /**
     * Uses topicsCallback as built by refresh, so refresh must run before any direct call.
     */
    public void loadTopics(TopicInfoP info) {
        feedRepository.searchTopics(info, "",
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
                        view.showTopics(p.getFeed_topics());
                    }
                }
                view.requestDataFinish();
            }
        };
    }

    public void refresh() {
        initTopicsCallback();
        loadTopics(null);
    }

    public void loadMore() {
        // Example: current_page 4 of total_page 4 only ends loading; the stored page is the last
        // one a refresh or loadMore returned.
        if (topicInfo != null && topicInfo.getCurrent_page() >= topicInfo.getTotal_page()) {
            finishHandler.sendEmptyMessage(0);
        } else {
            loadTopics(topicInfo);
        }
    }

    public void search() {
        // Call setKeyword before search; loadMoreSearch reuses both the keyword and searchInfo
        // from the last search.
        initSearchCallback();
        feedRepository.searchTopics(null, keyword,
                searchCallback);
    }

    public void loadMoreSearch() {
        if (searchInfo != null && searchInfo.getCurrent_page() >= searchInfo.getTotal_page()) {
            finishHandler.sendEmptyMessage(0);
        } else {
            feedRepository.searchTopics(searchInfo, keyword,
                    searchCallback);
        }
    }

    private void initSearchCallback() {
        searchCallback = new DataCallback<TopicInfoP>() {
            @Override
            public void dataCallback(TopicInfoP object) {
                onResult(object);
            }

            public void onResult(TopicInfoP p) {
                if (checkCallbackData(p, false)) {
                    if (p.isErrorNone()) {
                        searchInfo = p;
                        // A successful search with zero total_entries still becomes the stored
                        // page but shows nothing; loading ends either way.
                        if (p.getTotal_entries() > 0) {
                            view.showTopicInfo(p);
                        }
                    }
                }
                view.requestDataFinish();
            }
        };
    }
}
