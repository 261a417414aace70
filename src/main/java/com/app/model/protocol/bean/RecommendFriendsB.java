package com.app.model.protocol.bean;

/**
 * 推荐好友里的一个用户：checked 为是否选中
 */
public class RecommendFriendsB {
    private boolean checked;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
