/*
 * Read-only admin record. user_id and uid are two distinct ints with separate getters, so callers
 * must not mix them up; each reads 0 when absent.
 */
package com.app.model.protocol.bean;

/**
 * 房间管理员：用户 id、号码、昵称和头像
 */
public class RManagerB {
    private int user_id;
    private int uid;
    private String nickname;
    private String avatar_small_url;

    public int getUser_id() {
        return user_id;
    }

    public int getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_small_url() {
        return avatar_small_url;
    }
}
