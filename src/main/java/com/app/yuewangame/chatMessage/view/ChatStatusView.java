package com.app.yuewangame.chatMessage.view;

import com.app.view.BaseView;

/**
 * Declares argument-free onStart and onStop on the view itself.
 */
public interface ChatStatusView extends BaseView {

    void onStart();

    void onStop();
}
