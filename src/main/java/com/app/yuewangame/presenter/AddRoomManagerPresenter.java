package com.app.yuewangame.presenter;

import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.iview.BaseView;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.UserDetailP;
import com.app.presenter.BasePresenter;
import com.app.yuewangame.iview.AddRoomManagerView;

/**
 * 添加房间管理员：按 ID（uid）找人，把他设为房间的管理员
 */
public class AddRoomManagerPresenter extends BasePresenter {
    private final AddRoomManagerView view;
    private final UserManager controller;

    public AddRoomManagerPresenter(AddRoomManagerView view) {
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

    public void addManager(int roomId, final int userId) {
        view.startRequestData();
        controller.addRoomManager(roomId, userId, new DataCallback<GeneralResultP>() {
            @Override
            public void dataCallback(GeneralResultP result) {
                view.requestDataFinish();
                if (checkResult(result, true)) {
                    view.onManagerAdded(userId);
                }
            }
        });
    }
}
