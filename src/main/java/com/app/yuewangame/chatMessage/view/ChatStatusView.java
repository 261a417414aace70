package com.app.yuewangame.chatMessage.view;

import com.app.view.BaseView;

/**
 * Group mute view: told when the whole group has been muted or unmuted.
 */
public interface ChatStatusView extends BaseView {

    void onAllMuted();

    void onAllUnmuted();
}
