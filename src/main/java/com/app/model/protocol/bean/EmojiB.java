/*
 * Describes one emoji by a code, a name, still and animated image URLs and a duration, all
 * read-only.
 */
package com.app.model.protocol.bean;

/**
 * 表情：code 区分普通动图和猜拳、骰子等游戏表情，duration 为动图播放秒数
 */
public class EmojiB {
    private String code;
    private String name;
    private String image_url;
    private String dynamic_image_url;
    /**
     * A float, so fractional seconds such as 1.5 are kept rather than rounded.
     */
    private float duration;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getDynamic_image_url() {
        return dynamic_image_url;
    }

    public float getDuration() {
        return duration;
    }
}
