package com.app.yuewangame.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.UserDetailP;

/**
 * 按 ID 找人的页面（加好友、添加房间管理员）
 */
public interface FindUserView extends BaseView {
    /** 找到的人 */
    void onUserFound(UserDetailP user);
}
