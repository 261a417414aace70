package com.app.yuewangame.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserDetailP;
import com.app.presenter.BasePresenter;
import com.app.yuewangame.iview.AddFriendView;

/**
 * 加好友：按 ID（uid）找人，或读出资料页带来的用户，再附上验证消息发好友申请
 */
public class AddFriendPresenter extends BasePresenter {
    private final AddFriendView view;
    private final UserManager controller;

    public AddFriendPresenter(AddFriendView view) {
        this.view = view;
        this.controller = UserManager.getInstance();
    }

    @Override
    public BaseView getView() {
        return view;
    }

    public void searchUser(String uid) {
        if (TextUtils.isEmpty(uid)) {
            view.requestDataFail("请输入对方的ID");
            return;
        }
        view.startRequestData();
        controller.searchUser(uid.trim(), new DataCallback<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP result) {
                view.requestDataFinish();
                if (checkResult(result, true)) {
                    view.onUserFound(result);
                }
            }
        });
    }

    /** 资料页带来的用户：读出他的资料（和自己的关系） */
    public void loadUser(int userId) {
        view.startRequestData();
        controller.getUserDetail(userId, 0, new DataCallback<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP result) {
                view.requestDataFinish();
                if (checkResult(result, true)) {
                    view.onUserFound(result);
                }
            }
        });
    }

    /** 向 userId 发好友申请，message 是验证消息 */
    public void sendRequest(int userId, String message) {
        view.startRequestData();
        controller.addFriends(String.valueOf(userId), message, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                view.requestDataFinish();
                if (checkResult(result, true)) {
                    view.onRequestSent();
                }
            }
        });
    }
}
