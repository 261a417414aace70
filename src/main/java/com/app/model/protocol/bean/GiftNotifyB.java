/*
 * Records one gift send for display: the gift's image, sound and animation data, the count and
 * charm value, the sender's and receiver's names and avatars, two seat positions and a timer. The
 * two position fields are public while the rest go through accessors, and only some fields have
 * setters, so the names, avatars, SVGA data and pay type can be changed after creation while id,
 * images, count and charm cannot. The class implements Serializable, so a whole instance can be
 * written to an object stream.
 */
package com.app.model.protocol.bean;

import java.io.Serializable;

/**
 * 送出的一次礼物：礼物、数量、送礼人和收礼人；送礼页把它作为结果 "data" 交回
 */
public class GiftNotifyB implements Serializable {
    /**
     * Public and without accessors, unlike every other field, so any caller can change them
     * directly.
     */
    public int send_position;
    public int receive_position;
    private int id;
    private String name;
    private String image_url;
    private String image_small_url;
    /**
     * num and charm_value are separate read-only figures, and nothing here derives one from the
     * other.
     */
    private int num;
    private int charm_value;
    /**
     * Free text; unlike GiftB, this class has no isGold check, so callers must compare the string
     * themselves.
     */
    private String pay_type;
    /**
     * render_type has no setter while the SVGA name and URL do, so changing those alone leaves
     * render_type as it was received.
     */
    private String render_type;
    private String svga_image_name;
    private String svga_image_url;
    private String music_url;
    /**
     * gift_effect_image_url and total_amount have setters but no getters, so nothing in this class
     * reads them back.
     */
    private String gift_effect_image_url;
    private int total_amount;
    private String sender_nickname;
    private String sender_avatar_small_url;
    private String user_nickname;
    private String user_avatar_small_url;
    /**
     * False on a new object, and no method here changes it.
     */
    private boolean allSeat;
    /**
     * A long, so it can hold a millisecond count without overflow; this class fixes no unit.
     */
    private long timer;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getImage_small_url() {
        return image_small_url;
    }

    public int getNum() {
        return num;
    }

    public int getCharm_value() {
        return charm_value;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getRender_type() {
        return render_type;
    }

    public String getSvga_image_name() {
        return svga_image_name;
    }

    public void setSvga_image_name(String svga_image_name) {
        this.svga_image_name = svga_image_name;
    }

    public String getSvga_image_url() {
        return svga_image_url;
    }

    public void setSvga_image_url(String svga_image_url) {
        this.svga_image_url = svga_image_url;
    }

    public String getMusic_url() {
        return music_url;
    }

    public void setGift_effect_image_url(String gift_effect_image_url) {
        this.gift_effect_image_url = gift_effect_image_url;
    }

    public void setTotal_amount(int total_amount) {
        this.total_amount = total_amount;
    }

    public String getSender_nickname() {
        return sender_nickname;
    }

    public void setSender_nickname(String sender_nickname) {
        this.sender_nickname = sender_nickname;
    }

    public String getSender_avatar_small_url() {
        return sender_avatar_small_url;
    }

    public void setSender_avatar_small_url(String sender_avatar_small_url) {
        this.sender_avatar_small_url = sender_avatar_small_url;
    }

    public String getUser_nickname() {
        return user_nickname;
    }

    public void setUser_nickname(String user_nickname) {
        this.user_nickname = user_nickname;
    }

    public String getUser_avatar_small_url() {
        return user_avatar_small_url;
    }

    public void setUser_avatar_small_url(String user_avatar_small_url) {
        this.user_avatar_small_url = user_avatar_small_url;
    }

    public boolean isAllSeat() {
        return allSeat;
    }

    public long getTimer() {
        return timer;
    }

    public void setTimer(long timer) {
        this.timer = timer;
    }
}
