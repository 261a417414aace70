/*
 * Holds one CP pairing record: both users' id, nickname and avatar, the room and a ready-made time
 * text, all read-only.
 */
package com.app.model.protocol.bean;

/**
 * 一条 CP 记录：双方的id、昵称、头像，CP 所在房间和时间
 */
public class CpHistoriesB {
    /**
     * The user_ fields and the other_user_ fields form two separate sets, and this class does not
     * fix which side is the viewer.
     */
    private int user_id;
    private String user_nickname;
    private String user_avatar_url;
    private int other_user_id;
    private String other_user_nickname;
    private String other_user_avatar_url;
    private int room_id;
    /**
     * Already-formatted text, so there is no raw time to sort or calculate with.
     */
    private String cp_time_text;

    public int getUser_id() {
        return user_id;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public String getUser_avatar_url() {
        return user_avatar_url;
    }

    public int getOther_user_id() {
        return other_user_id;
    }

    public String getOther_user_nickname() {
        return other_user_nickname;
    }

    public String getOther_user_avatar_url() {
        return other_user_avatar_url;
    }

    public int getRoom_id() {
        return room_id;
    }

    public String getCp_time_text() {
        return cp_time_text;
    }
}
