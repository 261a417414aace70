/*
 * Pages two lists through FeedService for a GroupMemberView: group members and group chats. Each
 * list starts with a refresh that passes null and continues with load-more calls that pass the
 * last stored page. When the stored page is the last one, emptyHandler reports a fixed message and
 * no request is sent. The refreshing field records which kind of load was started last.
 */
package com.app.jokes.feed2;

import android.os.Handler;
import android.os.Message;

import com.app.controller.DataCallback;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.jokes.feed.FeedService;
import com.app.jokes.view.GroupChatView;
import com.app.jokes.view.GroupMemberView;
import com.app.model.protocol.GroupChatP;
import com.app.model.protocol.UserP;

public class GroupChatPresenter extends BasePresenter {

    private FeedService feedRepository;
    /**
     * Last member page and the paging state for loadMore; it starts as an empty UserP, so a
     * loadMore before any refresh sends that empty object.
     */
    private UserP userInfo;
    private GroupChatP groupChatInfo;

    private DataCallback<UserP> usersCallback;
    private DataCallback<GroupChatP> groupChatCallback;

    private boolean refreshing = false;

    private GroupMemberView view;

    /**
     * Shared by both lists: on message 0 it reports a fixed text through requestDataFail on a
     * later looper turn.
     */
    private Handler emptyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                view.requestDataFail("已经到尽头了哟!");
            }
        }
    };

    public GroupChatPresenter(GroupMemberView view) {
        this.view = view;
        feedRepository = FeedService.getInstance();
        userInfo = new UserP();
    }

    @Override
    public BaseView getBaseView() {
        return this.view;
    }

    public void loadUsers(UserP info) {
        // A new members callback is built on every load, unlike the group chat callback below.
        initUsersCallback();
        feedRepository.getUsers(info,
                usersCallback);
    }

    private void initUsersCallback() {
        usersCallback = new DataCallback<UserP>() {
            @Override
            public void dataCallback(UserP object) {
                onResult(object);
            }


            public void onResult(UserP p) {
                if (checkCallbackData(p, false)) {
                    if (p.isErrorNone()) {
                        userInfo = p;
                        // The stored page is tagged with click_from "share" and is the object
                        // passed back on the next loadMore.
                        userInfo.setClick_from("share");
                        view.showMembers(p.getUsers());
                    }
                }
                view.requestDataFinish();
            }
        };
    }

    public void refresh() {
        refreshing = true;
        loadUsers(null);
    }

    public void loadMore() {
        // Example: current_page 3 with total_page 3 posts the end message and leaves refreshing as
        // it was, while current_page 1 requests the next members page.
        if (userInfo != null && userInfo.getCurrent_page() >= userInfo.getTotal_page()) {
            emptyHandler.sendEmptyMessage(0);
        } else {
            refreshing = false;
            loadUsers(userInfo);
        }
    }

    public void refreshGroupChats() {
        refreshing = true;
        loadGroupChats(null);
    }

    private void loadGroupChats(GroupChatP info) {
        initGroupChatCallback();
        feedRepository.getGroupChats(info, groupChatCallback);
    }

    public void loadMoreGroupChats() {
        if (groupChatInfo != null && groupChatInfo.getCurrent_page() >= groupChatInfo.getTotal_page()) {
            emptyHandler.sendEmptyMessage(0);
        } else {
            refreshing = false;
            loadGroupChats(groupChatInfo);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    private void initGroupChatCallback() {
        // Built once and reused for every later chat load; its results are cast to GroupChatView,
        // so the chat methods need a view that also implements it.
        if (groupChatCallback == null) {
            groupChatCallback = new DataCallback<GroupChatP>() {
                @Override
                public void dataCallback(GroupChatP object) {
                    onResult(object);
                }


                public void onResult(GroupChatP p) {
                    if (checkCallbackData(p, false)) {
                        if (p.isErrorNone()) {
                            groupChatInfo = p;
                            ((GroupChatView) view).showGroupChats(p.getGroup_chats());
                        }
                    }
                    // No result: checkCallbackData has already told the view.
                    // Loading ends after every chat response, successful or not.
                    view.requestDataFinish();
                }
            };
        }
    }
}
