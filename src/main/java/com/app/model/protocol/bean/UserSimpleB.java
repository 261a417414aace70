/*
 * Caches basic user info in the user_simple table through ORMLite, keyed by an app-supplied id (id
 * = true, not generated). Only seven fields are columns: id, uid, nickname, the two avatar urls,
 * monologue and friend_note. Every field from friend_status down is not stored, so a row loaded
 * from the table reads 0, false or null there. All fields except seletor are read-only from
 * outside.
 */
package com.app.model.protocol.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 用户简要信息：列表、群成员和聊天里显示的用户；本地按 id 缓存昵称和头像等
 */
@DatabaseTable(tableName = "user_simple")
public class UserSimpleB {
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private int uid;
    @DatabaseField
    private String nickname;
    @DatabaseField
    private String avatar_small_url;
    @DatabaseField
    private String avatar_100x100_url;
    @DatabaseField
    private String monologue;
    @DatabaseField
    private String friend_note;
    private int friend_status;
    private int is_follow;
    /**
     * role and friend_status are bare ints, so callers compare them with numeric codes.
     */
    private int role;
    private int current_room_id;
    private boolean current_room_lock;
    private String device_model_text;
    private String group_name;
    private boolean is_disturb_msg;
    private boolean is_member;
    private boolean user_chat;
    /**
     * The only field with a setter. Like the fields above it, it is not saved to the table.
     */
    private boolean seletor;

    public int getId() {
        return id;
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

    public String getAvatar_100x100_url() {
        return avatar_100x100_url;
    }

    public String getMonologue() {
        return monologue;
    }

    public String getFriend_note() {
        return friend_note;
    }

    public int getFriend_status() {
        return friend_status;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public int getRole() {
        return role;
    }

    public int getCurrent_room_id() {
        return current_room_id;
    }

    public boolean isCurrent_room_lock() {
        return current_room_lock;
    }

    public String getDevice_model_text() {
        return device_model_text;
    }

    public String getGroup_name() {
        return group_name;
    }

    public boolean isIs_disturb_msg() {
        return is_disturb_msg;
    }

    public boolean isIs_member() {
        return is_member;
    }

    public boolean isUser_chat() {
        return user_chat;
    }

    public boolean isSeletor() {
        return seletor;
    }

    public void setSeletor(boolean seletor) {
        this.seletor = seletor;
    }
}
