/*
 * Holds two read-only values: a room id, and a notice flag that is false by default.
 */
package com.app.model.protocol.bean;

/**
 * 私聊里的 CP 提示：是否提示，以及 CP 房间
 */
public class CpMessageB {
    private int room_id;
    private boolean is_show_cp_notice;

    public int getRoom_id() {
        return room_id;
    }

    public boolean isIs_show_cp_notice() {
        return is_show_cp_notice;
    }
}
