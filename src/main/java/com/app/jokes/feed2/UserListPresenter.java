/*
 * Pages a user list for a UserListView through UserManager.getUserList, always with 1 as its first
 * argument. refresh builds the callback and requests with null; loadMore sends the stored page, or
 * posts a fixed end message through messageHandler once the last page is reached.
 */
package com.app.jokes.feed2;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.jokes.view.UserListView;
import com.app.model.protocol.UserP;

public class UserListPresenter extends BasePresenter {


    private UserManager userController;
    private DataCallback<UserP> userCallback;
    private UserListView view;
    /**
     * Last non-empty page and the paging state for loadMore; it starts as an empty UserP.
     */
    private UserP currentUser;
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                view.requestDataFail("没有更多的数据!");
            }
        }
    };


    public UserListPresenter(UserListView view) {
        this.view = view;
        userController = UserManager.getInstance();
        currentUser = new UserP();
    }

    @Override
    public BaseView getBaseView() {
        return this.view;
    }

    public void refresh() {
        initUserCallback();
        userController.getUserList(1, null, userCallback);
    }

    public void loadMore() {
        // Needs refresh first so that userCallback exists. Example: current_page 2 of total_page 2
        // shows the end message and sends nothing.
        if (currentUser != null && currentUser.getCurrent_page() >= currentUser.getTotal_page()) {
            messageHandler.sendEmptyMessage(0);
        } else {
            userController.getUserList(1, currentUser, userCallback);
        }
    }

    private void initUserCallback() {
        userCallback = new DataCallback<UserP>() {
            @Override
            public void dataCallback(UserP object) {
                onResult(object);
            }


            public void onResult(UserP p) {
                if (checkCallbackData(p, false)) {
                    // Only a successful reply with at least one user replaces the stored page; an
                    // empty page keeps the previous one.
                    if (p.isErrorNone() && p.getUsers().size() > 0) {
                        currentUser = p;
                        view.showUsers(p.getUsers());
                    }
                    if (!TextUtils.isEmpty(p.getError_url())) {
                        view.requestDataFail(p.getError_url());
                    }

                }
            }
        };
    }
}
