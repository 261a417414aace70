package com.app.model.protocol.bean;

/**
 * 推荐好友里的一个用户：id 为用户 id，checked 为是否选中
 */
public class RecommendFriendsB {
    private int id;
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
