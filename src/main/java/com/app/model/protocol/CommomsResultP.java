/*
 * Holds shared settings and counters: background and theme image URLs, an official website string,
 * menu lists, a SystemUserB and four message counters. The hasConversationMsg and hasNewMsg
 * helpers read those counters, so their results follow whatever values were set last. clearMsg
 * starts false and changes only through its setter. The nested MenuConfig describes one menu entry
 * with an icon, a title, a URL and a show flag.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.RoomsTypeB;
import com.app.model.protocol.bean.SystemUserB;

import java.util.List;

public class CommomsResultP extends BaseProtocol {
    private String avatar_background_image_url;
    private int feed_message_num;
    /**
     * menu_config and product_menus are public but also have accessors, so their values can change
     * through either route.
     */
    public List<MenuConfig> menu_config;
    private String official_website;
    /**
     * product_menus and types hold the same element type, RoomsTypeB, so entries can move between
     * them without conversion.
     */
    public List<RoomsTypeB> product_menus;
    private String seat_background_image_small_url;
    private SystemUserB system_user;
    private String theme_image_url;
    private String title_background_image_url;
    /**
     * types has no getter or setter and is read and written only as a public field.
     */
    public List<RoomsTypeB> types;
    /**
     * unread_num, feed_message_num, apply_add_group_chat_user_num and new_friend_num default to 0
     * when never set, which makes both helper checks false.
     */
    private int unread_num;
    private boolean clearMsg = false;
    private int apply_add_group_chat_user_num;
    private int new_friend_num;

    public String getSeat_background_image_small_url() {
        return this.seat_background_image_small_url;
    }

    public void setSeat_background_image_small_url(String seat_background_image_small_url) {
        this.seat_background_image_small_url = seat_background_image_small_url;
    }

    public String getTheme_image_url() {
        return this.theme_image_url;
    }

    public void setTheme_image_url(String theme_image_url) {
        this.theme_image_url = theme_image_url;
    }

    /**
     * True when unread_num or feed_message_num is positive. Join applications and new friends are
     * ignored here: with unread 0, feed 0 and new_friend_num 3, this returns false while hasNewMsg
     * returns true.
     */
    public boolean hasConversationMsg() {
        return this.unread_num > 0 || this.feed_message_num > 0;
    }

    /**
     * Any single positive counter is enough. Only > 0 is tested, so a negative count behaves like
     * zero: unread -2 with every other counter 0 gives false.
     */
    public boolean hasNewMsg() {
        return this.unread_num > 0 || this.apply_add_group_chat_user_num > 0 || this.new_friend_num > 0 || this.feed_message_num > 0;
    }

    public SystemUserB getSystem_user() {
        return this.system_user;
    }

    public void setSystem_user(SystemUserB system_user) {
        this.system_user = system_user;
    }

    public boolean isClearMsg() {
        return this.clearMsg;
    }

    public void setClearMsg(boolean clearMsg) {
        this.clearMsg = clearMsg;
    }

    public int getApply_add_group_chat_user_num() {
        return this.apply_add_group_chat_user_num;
    }

    public void setApply_add_group_chat_user_num(int apply_add_group_chat_user_num) {
        this.apply_add_group_chat_user_num = apply_add_group_chat_user_num;
    }

    public int getNew_friend_num() {
        return this.new_friend_num;
    }

    public void setNew_friend_num(int new_friend_num) {
        this.new_friend_num = new_friend_num;
    }

    public int getFeed_message_num() {
        return this.feed_message_num;
    }

    public void setFeed_message_num(int feed_message_num) {
        this.feed_message_num = feed_message_num;
    }

    public List<RoomsTypeB> getProduct_menus() {
        return this.product_menus;
    }

    public void setProduct_menus(List<RoomsTypeB> product_menus) {
        this.product_menus = product_menus;
    }

    /**
     * Setting unread_num to 0 alone does not make hasNewMsg false if any other counter is still
     * positive.
     */
    public void setUnread_num(int unread_num) {
        this.unread_num = unread_num;
    }

    public int getUnread_num() {
        return this.unread_num;
    }

    public List<MenuConfig> getMenu_config() {
        return this.menu_config;
    }

    public void setMenu_config(List<MenuConfig> menu_config) {
        this.menu_config = menu_config;
    }

    public void setOfficial_website(String official_website) {
        this.official_website = official_website;
    }

    public String getOfficial_website() {
        return this.official_website;
    }

    public String getTitle_background_image_url() {
        return this.title_background_image_url;
    }

    public void setTitle_background_image_url(String title_background_image_url) {
        this.title_background_image_url = title_background_image_url;
    }

    public String getAvatar_background_image_url() {
        return this.avatar_background_image_url;
    }

    public void setAvatar_background_image_url(String avatar_background_image_url) {
        this.avatar_background_image_url = avatar_background_image_url;
    }

    /**
     * Nothing in this class filters entries by show; it is stored and returned like the other
     * three fields.
     */
    public static class MenuConfig {
        private String icon;
        private boolean show;
        private String title;
        private String url;

        public boolean isShow() {
            return this.show;
        }

        public void setShow(boolean show) {
            this.show = show;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }

        public String getUrl() {
            return this.url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getIcon() {
            return this.icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }
    }
}
