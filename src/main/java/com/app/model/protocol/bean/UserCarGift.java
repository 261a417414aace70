/*
 * Read-only car entry with getters only. status is an int, so the in-use test is getStatus() == 1.
 * render_type and the two svga fields are plain strings, and nothing ties them to each other.
 */
package com.app.model.protocol.bean;

/**
 * 用户拥有的座驾：status 0 未使用、1 使用中
 */
public class UserCarGift {
    private int gift_id;
    private int amount;
    private int status;
    private String render_type;
    private String svga_image_name;
    private String svga_image_url;

    public int getGift_id() {
        return gift_id;
    }

    public int getAmount() {
        return amount;
    }

    public int getStatus() {
        return status;
    }

    public String getRender_type() {
        return render_type;
    }

    public String getSvga_image_name() {
        return svga_image_name;
    }

    public String getSvga_image_url() {
        return svga_image_url;
    }
}
