package com.app.yuewangame.view;

import com.app.iview.BaseView;
import com.app.model.protocol.UserP;

/**
 * 新朋友页面
 */
public interface NewFriendView extends BaseView {
    /** 一页好友申请 */
    void addFriend(UserP user);

    /** 好友申请数和群组数 */
    void updateCounts(int addFriendCount, int myGroupCount);

    /** 列表数据变了，重画 */
    void onDataChanged();
}
