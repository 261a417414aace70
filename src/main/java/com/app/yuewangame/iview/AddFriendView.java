package com.app.yuewangame.iview;

/**
 * 加好友页面；onUserFound 收到要加的人（按 ID 找到的，或资料页带来的）
 */
public interface AddFriendView extends FindUserView {
    /** 好友申请已发出 */
    void onRequestSent();
}
