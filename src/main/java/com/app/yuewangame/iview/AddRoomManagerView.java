package com.app.yuewangame.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.UserDetailP;

/**
 * 添加房间管理员页面
 */
public interface AddRoomManagerView extends BaseView {
    /** 按 ID 找到的人 */
    void onUserFound(UserDetailP user);

    /** 这个人已设为管理员 */
    void onManagerAdded(int userId);
}
