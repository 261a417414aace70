/*
 * Carries one share request as a mutable object that Java serialization can write, for example
 * into an Intent extra. share_platform is a raw string that is never checked, so to store a
 * defined platform pass Platform.getVelue(). share_history_id reads 0 until it is set.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

import java.io.Serializable;

/**
 * 分享内容：标题、描述、图片、链接；type 为 web_page、text 或 image，share_platform 为 Platform 的值
 */
public class ShareDetailsP extends BaseProtocol implements Serializable {
    private String title;
    private String description;
    private String image_url;
    private String url;
    private String type;
    private String share_platform;
    /**
     * An int, so "no history id yet" and id 0 look the same.
     */
    private int share_history_id;

    /** 分享到的平台 */
    public enum Platform {
        WX_FRIEND("weixin_friend"),
        WX_MOMENTS("weixin_moments"),
        SINAWEIBO("sinaweibo"),
        QQ_FRIEND("qq_friend"),
        QQ_ZONE("qq_zone"),
        ROOMSHARECONTENT("room_share_content");

        /**
         * This is each constant's string form. Platform.valueOf takes the constant name, for
         * example WX_FRIEND, not this string. valueOf("weixin_friend") throws
         * IllegalArgumentException, so mapping a stored value back means looping over values() and
         * comparing getVelue().
         */
        private final String velue;

        Platform(String velue) {
            this.velue = velue;
        }

        public String getVelue() {
            return velue;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShare_platform() {
        return share_platform;
    }

    public void setShare_platform(String share_platform) {
        this.share_platform = share_platform;
    }

    public int getShare_history_id() {
        return share_history_id;
    }

    public void setShare_history_id(int share_history_id) {
        this.share_history_id = share_history_id;
    }
}
