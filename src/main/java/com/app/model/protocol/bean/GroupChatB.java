/*
 * Describes one group chat and, since it extends Form, can also act as a form object. Identity,
 * name, introduction, avatar and join type are settable, while type, role, counts, creation text
 * and membership flags are read-only. Two identifiers coexist, the int id and the String group_id,
 * and each has its own setter.
 */
package com.app.model.protocol.bean;

import com.app.model.form.Form;

/**
 * 群聊：id 是群号，group_id 是环信群id；role 0 成员、5 群主、10 管理员，join_type 为 all 或 review
 */
public class GroupChatB extends Form {
    private int id;
    private String group_id;
    private int uid;
    private String name;
    private String introduce;
    private String avatar_file_small_url;
    /**
     * A free string; setJoin_type accepts any value, so callers must keep it to the two values the
     * class comment names.
     */
    private String join_type;
    private int type;
    /**
     * A plain int code that no helper here maps, so callers compare it with the values in the
     * class comment.
     */
    private int role;
    private int manager_num;
    private int user_number;
    private int remind_type;
    /**
     * Preformatted text, so there is no raw time available for sorting.
     */
    private String created_at_text;
    /**
     * is_member and chat are false on a new object, and neither has a setter.
     */
    private boolean is_member;
    private boolean chat;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getGroup_id() {
        return group_id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getAvatar_file_small_url() {
        return avatar_file_small_url;
    }

    public void setAvatar_file_small_url(String avatar_file_small_url) {
        this.avatar_file_small_url = avatar_file_small_url;
    }

    public String getJoin_type() {
        return join_type;
    }

    public void setJoin_type(String join_type) {
        this.join_type = join_type;
    }

    public int getType() {
        return type;
    }

    public int getRole() {
        return role;
    }

    public int getManager_num() {
        return manager_num;
    }

    public int getUser_number() {
        return user_number;
    }

    public int getRemind_type() {
        return remind_type;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public boolean isIs_member() {
        return is_member;
    }

    public boolean isChat() {
        return chat;
    }
}
