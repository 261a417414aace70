package com.app.yuewangame.iview;

import com.app.iview.BaseView;

/**
 * 按 ID 找朋友的页面
 */
public interface FriendView extends BaseView {
    /** 没找到等提示 */
    void showSearchMessage(String message);

    /** 找到了，打开这个用户的详情 */
    void openUserDetail(int userId);
}
