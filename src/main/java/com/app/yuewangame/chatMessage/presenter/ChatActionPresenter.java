/*
 * Submits a chat action code for a user to the server through AppController and does nothing with
 * the reply. The ChatBaseView is held only so getMvpView can hand it to BasePresenter.
 */
package com.app.yuewangame.chatMessage.presenter;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.protocol.GeneralResultP;
import com.app.presenter.BasePresenter;
import com.app.view.BaseView;
import com.app.yuewangame.chatMessage.view.ChatBaseView;

public class ChatActionPresenter extends BasePresenter {
    private ChatBaseView view;

    @Override
    public BaseView getMvpView() {
        return getView();
    }

    public ChatActionPresenter(ChatBaseView view) {
        this.view = view;
    }

    public ChatBaseView getView() {
        return view;
    }

    public void submitChatAction(String userId, int actionCode) {
        AppController.getInstance().submitAction(userId, actionCode, new DataCallback() {
				@Override
				public void dataCallback(Object object) {
					onResult((GeneralResultP)object);
				}
        	
            public void onResult(GeneralResultP result) {
                // checkResult gets false as its second argument, and neither outcome of this
                // condition changes any state or the view.
                if (!checkResult(result,false) || result.isErrorNone()) {
                	
                }
            }
        });
    }
}
