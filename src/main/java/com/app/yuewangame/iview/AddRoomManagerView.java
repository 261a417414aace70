package com.app.yuewangame.iview;

/**
 * 添加房间管理员页面
 */
public interface AddRoomManagerView extends FindUserView {
    /** 这个人已设为管理员 */
    void onManagerAdded(int userId);
}
