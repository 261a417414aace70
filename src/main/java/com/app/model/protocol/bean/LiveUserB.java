/*
 * Read-only member with getters only. user_role is a bare int, so checks compare it with the
 * numeric codes directly, and an absent role reads as 0, the ordinary value.
 */
package com.app.model.protocol.bean;

/**
 * 房间里的一个用户：user_role 0 普通、5 房主、10 管理员、20 主播
 */
public class LiveUserB {
    private int id;
    private int user_role;
    private String nickname;
    private String avatar_small_url;

    public int getId() {
        return id;
    }

    public int getUser_role() {
        return user_role;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_small_url() {
        return avatar_small_url;
    }
}
