package com.app.jokes.protocol.model;

import com.app.model.protocol.BaseProtocol;
import com.app.model.protocol.bean.UserSimpleB;

/**
 * One comment on a feed; also the result of posting a comment.
 */
public class FeedCommentB extends BaseProtocol {
    private String id;
    private int user_id;
    private String nickname;
    private String avatar_small_url;
    private int sex;
    private int age;
    private String content;
    private int created_at;
    private int like_users_num;
    private boolean is_liked;
    /**
     * The user this comment replies to, null for a plain comment.
     */
    private UserSimpleB reply_feed_comment_user;
    /**
     * false only for the placeholder row shown when a feed has no comments yet.
     */
    private boolean has = true;

    public String getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_small_url() {
        return avatar_small_url;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getContent() {
        return content;
    }

    public int getCreated_at() {
        return created_at;
    }

    public int getLike_users_num() {
        return like_users_num;
    }

    public void setLike_users_num(int like_users_num) {
        this.like_users_num = like_users_num;
    }

    public boolean isIs_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public UserSimpleB getReply_feed_comment_user() {
        return reply_feed_comment_user;
    }

    public boolean isHas() {
        return has;
    }

    public void setHas(boolean has) {
        this.has = has;
    }
}
