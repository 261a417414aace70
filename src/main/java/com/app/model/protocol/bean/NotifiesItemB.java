/*
 * A mutable holder with a setter for every field, so code can build a reminder field by field. All
 * four values are strings, including toUserId, so it must be parsed before any numeric use.
 */
package com.app.model.protocol.bean;

/**
 * 页面顶部弹出的新消息提醒：标题、头像、消息类型和发消息的人
 */
public class NotifiesItemB {
    private String title;
    private String icon_url;
    private String messageType;
    private String toUserId;

    public String getTitle() {
        return title;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }
}
