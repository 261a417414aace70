/*
 * Drives a paged list of feed messages for a FeedsMessageView through the shared FeedService.
 * refresh builds the response callback and starts with a null previous result. loadMore reuses
 * that callback and passes the last stored page, or posts an empty-state message once the last
 * page has been reached. Each response either stores and shows messages, shows the empty state or
 * reports the error, and then ends the view's loading state.
 */
package com.app.jokes.feed2;

import android.os.Handler;
import android.os.Message;

import com.app.controller.DataCallback;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.jokes.feed.FeedService;
import com.app.jokes.protocol.FeedsMessageP;
import com.app.jokes.protocol.SimpleResultP;
import com.app.jokes.view.FeedsMessageView;
import com.app.model.protocol.UserDetailP;

public class FeedMessagePresenter extends BasePresenter {

    private FeedsMessageP messages;
    FeedsMessageView view;
    private FeedService feedRepository;
    /**
     * True after refresh and false after loadMore, so isLoading tells callers which kind of load
     * was started last.
     */
    private boolean loading = false;
    private UserDetailP userDetail;

    private DataCallback<FeedsMessageP> messagesCallback;

    /**
     * Posting through a Handler runs showEmptyState on a later turn of the looper the presenter
     * was built on, not inside loadMore itself.
     */
    private Handler emptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                view.showEmptyState();
            }
        }
    };

    public FeedMessagePresenter(FeedsMessageView view) {
        this.view = view;
        feedRepository = FeedService.getInstance();
        userDetail = feedRepository.getCurrentUser();
    }

    public UserDetailP getUserDetail() {
        return userDetail;
    }

    public boolean isLoading() {
        return loading;
    }

    public void refresh() {
        loading = true;
        initMessagesCallback();
        feedRepository.loadMessages(null, messagesCallback);
    }

    /**
     * Needs refresh first, because messagesCallback is only built there. Example: current_page 4
     * of total_page 4 stops here and shows the empty state instead of requesting.
     */
    public void loadMore() {
        loading = false;
        if (messages != null && messages.getCurrent_page() >= messages.getTotal_page()) {
            emptyHandler.sendEmptyMessage(0);
        } else {
            feedRepository.loadMessages(messages, messagesCallback);
        }
    }


    public void markRead() {
        feedRepository.clearMessages(new DataCallback<SimpleResultP>() {
            @Override
            public void dataCallback(SimpleResultP object) {
                onResult(object);
            }

            public void onResult(SimpleResultP p) {
                if (checkCallbackData(p, false)) {
                    if (p.isErrorNone()) {
                        view.loadMore();
                    }
                    view.requestDataFail(p.getError_reason());
                }
            }
        });
    }

    @Override
    public BaseView getBaseView() {
        return this.view;
    }

    private void initMessagesCallback() {
        messagesCallback = new DataCallback<FeedsMessageP>() {
            @Override
            public void dataCallback(FeedsMessageP object) {
                onResult(object);
            }

            public void onResult(FeedsMessageP p) {
                if (checkCallbackData(p, false)) {
                    if (p.isErrorNone()) {
                        // An empty or missing list leaves the stored page unchanged, so later
                        // paging continues from the last page that had messages.
                        if (p.getFeed_messages() != null
                                && p.getFeed_messages().size() > 0) {
                            messages = p;
                            view.showMessages(p);
                        } else {
                            view.showEmptyState();
                        }
                    } else {
                        view.requestDataFail(p.getError_reason());
                    }

                }
                view.requestDataFinish();
            }
        };
    }
}
