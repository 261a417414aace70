/*
 * checked has a setter but no getter, so it can be set from outside but read back only by this
 * class or by reflection. It starts false.
 */
package com.app.model.protocol.bean;

/**
 * 推荐好友里的一个用户：id 为用户 id，nickname、avatar_url 给格子显示，checked 为是否选中
 */
public class RecommendFriendsB {
    private int id;
    private String nickname;
    private String avatar_url;
    private boolean checked;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
