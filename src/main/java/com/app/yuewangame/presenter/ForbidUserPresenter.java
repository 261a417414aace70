/*
 * Loads a paged list of blocked users through the UserManager controller and unblocks users from
 * it. refreshForbidUsers asks with no page, and loadMoreForbidUsers passes the last stored page to
 * the controller. Both share one lazily built callback, and that callback stores each page that
 * comes back without an error. When the stored page is already the last one, a Handler message
 * tells the view there is no more data and no request is sent. The callback is built only by
 * refreshForbidUsers, so a load-more relies on a refresh having run first.
 */
package com.app.yuewangame.presenter;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.ApiController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.ForBidUserP;
import com.app.model.protocol.GeneralResultP;
import com.app.yuewangame.iview.ForbidUserView;

public class ForbidUserPresenter extends BasePresenter {

    private ForbidUserView view;
    private ApiController controller;
    /**
     * Last page response that came back without an error. It is null until the first such
     * response, and after that it is the cursor passed to load-more.
     */
    private ForBidUserP forbidUserData;
    private DataCallback<ForBidUserP> forbidUserCallback = null;
    /**
     * Set to true by refreshForbidUsers and to false by a load-more that sends a request. A
     * load-more that hits the last page leaves it unchanged.
     */
    private boolean refreshing;

    public ForbidUserPresenter(ForbidUserView view) {
        this.view = view;
        this.controller = UserManager.getInstance();
    }

    public void refreshForbidUsers() {
        refreshing = true;
        initForbidUserCallback();
        // forbidUserData is not cleared here, so it keeps the old page until the refresh response
        // replaces it.
        requestForbidUsers(null);
    }

    private void requestForbidUsers(ForBidUserP forbidUser) {
        controller.loadForbidUsers(forbidUser, forbidUserCallback);
    }

    private void initForbidUserCallback() {
        // Built once and reused by every refresh and load-more request.
        if (forbidUserCallback == null) {
            forbidUserCallback = new DataCallback<ForBidUserP>() {
                @Override
                public void dataCallback(ForBidUserP object) {
                    handleForbidUsers(object);
                }

                void handleForbidUsers(ForBidUserP forBidUserP) {
                    if (checkCallbackData(forBidUserP, false)) {
                        // An error response stores nothing and shows nothing, but
                        // requestDataFinish below still runs.
                        if (forBidUserP.isErrorNone()) {
                            forbidUserData = forBidUserP;
                            view.showForbidUsers(forBidUserP);
                        }
                    }
                    view.requestDataFinish();
                }
            };
        }
    }

    public void loadMoreForbidUsers() {
        // For example, current page 2 of a total of 5 sends a request with the stored page, while
        // 5 of 5 goes to emptyHandler. With no page stored yet, a request is sent with null.
        if (forbidUserData == null || forbidUserData.getCurrent_page() < forbidUserData.getTotal_page()) {
            refreshing = false;
            requestForbidUsers(forbidUserData);
        } else {
            // Going through the Handler runs the view calls later on the looper of the thread that
            // built the presenter, not inside this call.
            emptyHandler.sendEmptyMessage(0);
        }
    }

    private Handler emptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            view.requestDataFail("没有更多了!");
            view.requestDataFinish();
        }
    };

    /**
     * The list is refreshed on success. A non-empty reason, on success or failure, is shown
     * through requestDataFail.
     */
    public void unblockUser(int user_id) {
        controller.cancelForbidUser(user_id, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP object) {
                handleUnblock(object);
            }

            void handleUnblock(GeneralResultP generalResultP) {
                // A null response calls nothing on the view, not even requestDataFinish.
                if (generalResultP != null && generalResultP.isErrorNone()) {
                    view.refreshList();
                    // A success can still carry a reason, and it is shown after the list refresh
                    // is asked for.
                    if (!TextUtils.isEmpty(generalResultP.getError_reason())) {
                        view.requestDataFail(generalResultP.getError_reason());

                    }
                } else if (generalResultP != null && !TextUtils.isEmpty(generalResultP.getError_reason())) {
                    view.requestDataFail(generalResultP.getError_reason());
                }
            }
        });
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public BaseView getView() {
        return this.view;
    }
}
