package com.app.yuewangame.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.UserDetailP;

/**
 * 加好友页面
 */
public interface AddFriendView extends BaseView {
    /** 要加的人（按 ID 找到的，或资料页带来的） */
    void onUserFound(UserDetailP user);

    /** 好友申请已发出 */
    void onRequestSent();
}
