/*
 * Holds one feed entry: author details, text, media URLs, counters and the current user's like,
 * step and follow flags. All of these are fields with getters and setters and no derived logic.
 * The class is Serializable, so an instance can be written through Java object streams together
 * with its nested image list and video object. Setters store values as given, and nothing keeps
 * related fields, such as created_at and created_at_text, consistent with each other.
 */
package com.app.jokes.protocol.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class structure. Adding, removing
 * or retyping a field changes that value, and previously serialized instances then fail to
 * deserialize.
 */
public class FeedsB implements Serializable {

    private String id;
    private int user_id;
    private int sex;
    private String avatar_url;
    private String avatar_small_url;
    private String nickname;
    private String created_at_text;
    private int created_at;
    /**
     * is_liked, is_step and is_follow are primitive booleans, so an unset value reads as false and
     * cannot be told apart from an explicit false.
     */
    private boolean is_liked;
    private boolean is_step;
    private boolean is_follow;
    /**
     * These counters are plain ints. Their setters accept any value, including negatives, and none
     * of them change when is_liked or is_step change.
     */
    private int like_users_num;
    private int share_users_num;
    private int comment_users_num;
    private int step_users_num;
    private String content;
    private String voice_file_url;
    private int age;
    private String file_type;
    /**
     * Stored by reference and null until set. Serializing the entry also serializes each element,
     * which fails with NotSerializableException if an element's class is not serializable.
     */
    private List<FeedsImageInfo> feed_images;
    private String location;
    private int duration;
    private String feed_topic_name;
    private String feed_topic_id;
    private int share_num;
    /**
     * A long, unlike the int duration fields; no code here relates it to duration, video_duration
     * or isCountDown.
     */
    private long remin_duration;
    /**
     * Kept separately from video_file_url, video_image_file_url, video_image_size and
     * video_duration, so setting one does not update the others.
     */
    private VideoInfoB video;
    private int browse_num;
    private boolean isTop;
    private int current_room_id;
    private int video_duration;
    private String video_file_url;
    private String video_image_file_url;
    /**
     * A String rather than a numeric width and height, so any parsing happens outside this class.
     */
    private String video_image_size;
    private boolean isCountDown;
    /**
     * Public and set to the empty string, so reads see null only if code assigns null directly. It
     * bypasses the accessors entirely.
     */
    public String action = "";

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public int getVideo_duration() {
        return video_duration;
    }

    public void setVideo_duration(int video_duration) {
        this.video_duration = video_duration;
    }

    public void setCurrent_room_id(int current_room_id) {
        this.current_room_id = current_room_id;
    }

    public int getCurrent_room_id() {
        return current_room_id;
    }

    public String getVideo_file_url() {
        return video_file_url;
    }

    public void setVideo_file_url(String video_file_url) {
        this.video_file_url = video_file_url;
    }

    public String getVideo_image_file_url() {
        return video_image_file_url;
    }

    public void setVideo_image_file_url(String video_image_file_url) {
        this.video_image_file_url = video_image_file_url;
    }

    public String getVideo_image_size() {
        return video_image_size;
    }

    public void setVideo_image_size(String video_image_size) {
        this.video_image_size = video_image_size;
    }

    public boolean isCountDown() {
        return isCountDown;
    }

    /**
     * Writes isCountDown; like isTop, the accessor pair drops the is prefix from the field name.
     */
    public void setCountDown(boolean countDown) {
        isCountDown = countDown;
    }

    public void setBrowse_num(int browse_num) {
        this.browse_num = browse_num;
    }

    public int getBrowse_num() {
        return browse_num;
    }

    public void setVideo(VideoInfoB video) {
        this.video = video;
    }

    public VideoInfoB getVideo() {
        return video;
    }

    public boolean isTop() {
        return isTop;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public void setRemin_duration(long remin_duration) {
        this.remin_duration = remin_duration;
    }

    public long getRemin_duration() {
        return remin_duration;
    }

    public void setStep_users_num(int step_users_num) {
        this.step_users_num = step_users_num;
    }

    public int getStep_users_num() {
        return step_users_num;
    }

    public void setFeed_topic_name(String feed_topic_name) {
        this.feed_topic_name = feed_topic_name;
    }

    public int getShare_num() {
        return share_num;
    }

    public void setShare_num(int share_num) {
        this.share_num = share_num;
    }

    public String getFeed_topic_name() {
        return feed_topic_name;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getAge() {
        return age;
    }

    /**
     * Writes voice_file, a field separate from voice_file_url; the two are never kept in step
     * here.
     */
    public void setVoice_file(String voice_file) {
        this.voice_file = voice_file;
    }

    public String getVoice_file() {
        return voice_file;
    }

    /**
     * Declared after its accessors, which Java allows because field order inside a class does not
     * affect access from its methods.
     */
    private String voice_file;

    public String getFeed_topic_id() {
        return feed_topic_id;
    }

    public void setFeed_topic_id(String feed_topic_id) {
        this.feed_topic_id = feed_topic_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getAvatar_small_url() {
        return avatar_small_url;
    }

    public void setAvatar_small_url(String avatar_small_url) {
        this.avatar_small_url = avatar_small_url;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    public int getCreated_at() {
        return created_at;
    }

    /**
     * Stores the numeric timestamp only, so changing it leaves created_at_text unchanged.
     */
    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getShare_users_num() {
        return share_users_num;
    }

    public void setShare_users_num(int share_users_num) {
        this.share_users_num = share_users_num;
    }

    public boolean isIs_liked() {
        return is_liked;
    }

    public void setIs_liked(boolean is_liked) {
        this.is_liked = is_liked;
    }

    public boolean isIs_step() {
        return is_step;
    }

    public void setIs_step(boolean is_step) {
        this.is_step = is_step;
    }

    public boolean isIs_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getVoice_file_url() {
        return voice_file_url;
    }

    public void setVoice_file_url(String voice_file_url) {
        this.voice_file_url = voice_file_url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getLike_users_num() {
        return like_users_num;
    }

    public void setLike_users_num(int like_users_num) {
        this.like_users_num = like_users_num;
    }

    public int getComment_users_num() {
        return comment_users_num;
    }

    public void setComment_users_num(int comment_users_num) {
        this.comment_users_num = comment_users_num;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public List<FeedsImageInfo> getFeed_images() {
        return feed_images;
    }

    public void setFeed_images(List<FeedsImageInfo> feed_images) {
        this.feed_images = feed_images;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
