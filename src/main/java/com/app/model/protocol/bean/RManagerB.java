package com.app.model.protocol.bean;

/**
 * 房间管理员
 */
public class RManagerB {
    private int user_id;

    public int getUser_id() {
        return user_id;
    }
}
