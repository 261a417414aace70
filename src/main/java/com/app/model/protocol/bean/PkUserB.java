/*
 * Read-only host record with getters only; user_id reads 0 and the strings read null when absent.
 */
package com.app.model.protocol.bean;

/**
 * PK 一方的主播
 */
public class PkUserB {
    private int user_id;
    private String nickname;
    private String avatar_small_url;

    public int getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_small_url() {
        return avatar_small_url;
    }
}
