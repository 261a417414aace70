/*
 * Binds an EmptyChatView to the shared UserManager instance and hands that view back through
 * getView. It sends no requests of its own.
 */
package com.app.yuewangame.chatMessage.presenter;

import com.app.controller.web.UserManager;
import com.app.ui.BaseView;
import com.app.presenter.BasePresenter;
import com.app.yuewangame.chatMessage.view.EmptyChatView;

public class ChatSessionPresenter extends BasePresenter {

    private EmptyChatView view;// 聊天界面
    private UserManager controller;// 数据交互接口

    public ChatSessionPresenter(EmptyChatView view) {
        this.view = view;
        controller = UserManager.getInstance();
    }

    /**
     * Leaves view null, so getView returns null for a presenter built with this constructor.
     */
    public ChatSessionPresenter() {
        controller = UserManager.getInstance();
    }

    @Override
    public BaseView getView() {
        return view;
    }

}
