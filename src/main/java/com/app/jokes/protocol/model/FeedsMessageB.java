/*
 * Holds one feed-related message: who commented, what they wrote, when, and a summary of the feed
 * it concerns. That summary can include a video and a reply user's details. All members are plain
 * fields with accessors, and unlike FeedsB this class does not implement Serializable.
 */
package com.app.jokes.protocol.model;

import com.app.model.protocol.UserDetailP;

public class FeedsMessageB {
    private String id;
    /**
     * An int code with no meaning defined here; setType accepts any value, and nothing in this
     * class branches on it.
     */
    private int type;
    private String commenter_avatar_small_url;
    private String commenter_nickname;
    private String content;
    /**
     * A primitive int, so an unset timestamp reads as 0. No text form is kept alongside it, unlike
     * FeedsB.
     */
    private int created_at;
    private String feed_image_small_url;
    /**
     * The feed's id, text and small image URL are held as flat fields here rather than as a FeedsB
     * reference.
     */
    private String feed_id;
    private String feed_content;
    /**
     * Nested objects stay null until set, so code reading feed_video or reply_user_detail must
     * handle null.
     */
    private FeedVideoB feed_video;
    private UserDetailP reply_user_detail;

    public void setReply_user_detail(UserDetailP reply_user_detail) {
        this.reply_user_detail = reply_user_detail;
    }

    public UserDetailP getReply_user_detail() {
        return reply_user_detail;
    }

    public FeedVideoB getFeed_video() {
        return feed_video;
    }

    public void setFeed_video(FeedVideoB feed_video) {
        this.feed_video = feed_video;
    }

    public String getFeed_content() {
        return feed_content;
    }

    public void setFeed_content(String feed_content) {
        this.feed_content = feed_content;
    }

    public String getFeed_id() {
        return feed_id;
    }

    public void setFeed_id(String feed_id) {
        this.feed_id = feed_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getCommenter_avatar_small_url() {
        return commenter_avatar_small_url;
    }

    public void setCommenter_avatar_small_url(String commenter_avatar_small_url) {
        this.commenter_avatar_small_url = commenter_avatar_small_url;
    }

    public String getCommenter_nickname() {
        return commenter_nickname;
    }

    public void setCommenter_nickname(String commenter_nickname) {
        this.commenter_nickname = commenter_nickname;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFeed_image_small_url() {
        return feed_image_small_url;
    }

    public void setFeed_image_small_url(String feed_image_small_url) {
        this.feed_image_small_url = feed_image_small_url;
    }

    public int getCreated_at() {
        return created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }
}
