/*
 * Lists the screen updates VideoChatPresenter pushes: a call result, sender and receiver info, and
 * a sent gift's result.
 */
package com.app.yuewangame.chatMessage.videoChat.callback;

import com.app.view.BaseView;
import com.app.model.protocol.VideoResultP;
import com.app.model.protocol.VideoUserInfoP;

public interface VideoChatView extends BaseView {

    void showVideoResult(VideoResultP videoResultP);

    void showUserInfo(VideoUserInfoP videoUserInfoP);

    void showGiftVideo(VideoResultP result);
}
