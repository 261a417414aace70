/*
 * Carries the result of a room theme action: the diamond balance, a payment URL and a nested theme
 * that groups four image URLs. Every field is read-only through a getter, and nothing in these
 * classes sets them.
 */
package com.app.model.protocol;

/**
 * 购买或使用房间主题的结果：主题图片、剩余钻石和充值地址
 */
public class ThemeP extends BaseProtocol {
    /**
     * Kept as a String rather than a number, so a caller that needs arithmetic must parse it
     * first.
     */
    private String diamond;
    private String pay_url;
    /**
     * Null on a new object, so callers must check it before reading the four URLs through it.
     */
    private RoomTheme room_theme;

    public String getDiamond() {
        return this.diamond;
    }

    public String getPay_url() {
        return this.pay_url;
    }

    public RoomTheme getRoom_theme() {
        return this.room_theme;
    }

    /**
     * 房间主题的四张图
     */
    public static class RoomTheme {
        private String theme_image_url;
        private String title_background_image_url;
        private String avatar_background_image_url;
        private String seat_background_image_small_url;

        public String getTheme_image_url() {
            return this.theme_image_url;
        }

        public String getTitle_background_image_url() {
            return this.title_background_image_url;
        }

        public String getAvatar_background_image_url() {
            return this.avatar_background_image_url;
        }

        public String getSeat_background_image_small_url() {
            return this.seat_background_image_small_url;
        }
    }
}
