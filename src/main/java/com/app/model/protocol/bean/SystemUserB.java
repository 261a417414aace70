/*
 * All three fields have setters but no getters, so they can be read only by reflection. created_at
 * is an int, and last_message_time is a separate string.
 */
package com.app.model.protocol.bean;

/**
 * 消息列表里的系统消息一栏：最新一条的内容和时间
 */
public class SystemUserB {
    private String description;
    private int created_at;
    private String last_message_time;

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public void setLast_message_time(String last_message_time) {
        this.last_message_time = last_message_time;
    }
}
