/*
 * Defines a flat message object whose action string picks which of the many public, mutable fields
 * a receiver reads. ActionType pairs each action constant with its lowercase wire string, which
 * getVelue returns.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.PkActionInfoP;

/**
 * 房间频道里（声网信令）收发的消息：action 是 ActionType 的值，其余字段按动作取用
 */
public class AgroaMsg {
    /**
     * Compare it with ActionType.X.getVelue(), not with the enum name, because the two differ in
     * case, for example "gift" versus GIFT.
     */
    public String action;
    public int user_id;
    public String content;
    public LiveSeatB seatInfo;
    public boolean isBySelf;
    public float duration;
    public String randomNumber;
    public GiftNotifyB gift;
    public String gift_url;
    public int remain_time;
    public int receive_uid;
    public int adminActionType;
    public RManagerB admin;
    public PkActionInfoP pkInfo;
    public String themeUrl;
    public String title_background_image_url;
    public String avatar_background_image_url;
    public String seat_background_image_small_url;

    /** 消息动作 */
    public enum ActionType {
        GIFT("gift"),
        SENDGIF("sendgif"),
        MODIFYRSEAT("modifyseat"),
        LEAVEROOM("leaveroom"),
        ROOMADMIN("roomadmin"),
        ROOMDES("roomdes"),
        ROOMTHEME("roomtheme"),
        INITIATE_PK("initiate_pk");

        /**
         * Set once at construction, so each constant maps to exactly one string.
         */
        private final String velue;

        ActionType(String velue) {
            this.velue = velue;
        }

        public String getVelue() {
            return velue;
        }
    }
}
