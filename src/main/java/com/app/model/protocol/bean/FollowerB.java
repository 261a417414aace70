/*
 * Describes one followed user by id, nickname, note, small avatar, monologue and current room, all
 * read-only.
 */
package com.app.model.protocol.bean;

/**
 * 关注列表里的一个用户：在房间里时 current_room_id 大于 0
 */
public class FollowerB {
    private int id;
    private String nickname;
    private String friend_note;
    private String avatar_small_url;
    private String monologue;
    /**
     * 0 by default on a new object, so a missing value reads as not being in a room.
     */
    private int current_room_id;

    public int getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFriend_note() {
        return friend_note;
    }

    public String getAvatar_small_url() {
        return avatar_small_url;
    }

    public String getMonologue() {
        return monologue;
    }

    public int getCurrent_room_id() {
        return current_room_id;
    }
}
