/*
 * Read-only room entry with getters only.
 */
package com.app.model.protocol.bean;

/**
 * 房间列表里的一个房间：房主、人数、标签，是否上锁
 */
public class RoomListB {
    private int id;
    private int user_id;
    private String nickname;
    private String avatar_100x100_url;
    private int user_num;
    private String[] room_tag_names;
    private boolean current_room_lock;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_100x100_url() {
        return avatar_100x100_url;
    }

    public int getUser_num() {
        return user_num;
    }

    /**
     * Returns the stored array itself, not a copy, so writing into it changes this room. The
     * result is null when no tags were set, so check it before looping.
     */
    public String[] getRoom_tag_names() {
        return room_tag_names;
    }

    public boolean isCurrent_room_lock() {
        return current_room_lock;
    }
}
