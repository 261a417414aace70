/*
 * Describes one user's full profile, with relation flags, counts, certification codes, privacy
 * settings, matching filters and messaging login values. Profile text, privacy and filter fields
 * have setters, so a screen can edit them on the object itself, while counts, lists and login
 * values are read-only. Several int fields are status codes, and the boolean helpers at the end
 * turn them into yes/no checks each time they are called. Sex and both sex filters start at -1, so
 * an untouched object can be told apart from one set to 0 (female).
 */
package com.app.model.protocol;

import com.app.jokes.protocol.model.FeedsB;
import com.app.model.protocol.bean.AlbumB;

import java.io.Serializable;
import java.util.List;

/**
 * 用户的详细资料（自己或他人），登录后也带 IM 和声网的登录信息
 */
public class UserDetailP extends BaseProtocol implements Serializable {
    private int id;
    /**
     * The number shown to users as "ID"; id is the key used by the API and IM.
     */
    private int uid;
    private String nickname;
    /** 绑定的手机号，没有绑定时为空 */
    private String mobile;
    /**
     * 0 female, 1 male; -1 not set yet (a new UserDetailP).
     */
    private int sex = -1;
    /**
     * Read-only and separate from birthday, so setBirthday does not change the age this object
     * reports.
     */
    private int age;
    /**
     * Neither avatar URL has a setter; a newly picked image is kept in avatar_file instead of
     * overwriting these.
     */
    private String avatar_url;
    private String avatar_small_url;
    /**
     * Local path of a newly picked avatar, uploaded with the profile.
     */
    private String avatar_file;
    /**
     * Kept as a String; setBirthday stores whatever it is given, with no format check.
     */
    private String birthday;
    /**
     * In cm, 0 when not given.
     */
    private int height;
    /**
     * Province and city are set independently, and nothing here keeps them consistent with each
     * other.
     */
    private String province_name;
    private String city_name;
    private String monologue;
    private String friend_note;
    private String segment;
    /** 勋章图片，没有勋章时为空 */
    private String medal_image_url;
    /**
     * Both lists are null when absent, and the getters return the same list instances, so a change
     * made through a getter changes this object.
     */
    private List<AlbumB> albums;
    private List<FeedsB> feeds;
    /**
     * Nothing here ties feed_num to the size of feeds, so the two can differ.
     */
    private int feed_num;
    /**
     * follow_num and followed_num are read-only, and changing is_follow through its setter does
     * not adjust either count.
     */
    private int follow_num;
    private int followed_num;
    /**
     * Settable, unlike the counts, so the follow and friend relation can be changed on this object
     * alone.
     */
    private boolean is_follow;
    private boolean is_friend;
    /**
     * The user's own room, 0 when none.
     */
    private int room_id;
    /**
     * app_id, signaling_key and im_password have getters only, so nothing in this class can change
     * them.
     */
    private String app_id;
    private String signaling_key;
    private String im_password;
    /**
     * Null and the empty string both mean no recording; isHaveVoiceUrl treats them the same way.
     */
    private String voice_file_url;
    /**
     * Set separately from voice_file_url, and nothing keeps the duration in step with the file.
     */
    private int voice_duration;
    /**
     * Talent certification: 0 none, 1 passed, 2 refused, 3 under review.
     */
    private int talent_status;
    /**
     * Video and voice certification, coded like talent_status: 3 is under review.
     */
    private int video_auth_status;
    /**
     * Neither status has a getter or setter, so the only way to read them is through
     * isWaitingVideo and isWaitingVoice.
     */
    private int voice_auth_status;
    /**
     * Real-name (ID card) certification: 1 passed.
     */
    private int id_card_auth_status;
    /**
     * 2 hides the phone model from others, 1 shows it.
     */
    private int hide_device_model;
    /**
     * 0 accepts messages from strangers.
     */
    private int is_accept_message;
    /**
     * is_accept_friend_voice and is_accept_friend_video: 2 on, 1 (or 0) off.
     */
    private int is_accept_friend_voice;
    private int is_accept_friend_video;
    /**
     * CP matching: sex wanted (-1 not set yet, 0 female, 1 male, 2 either), ages 18-50, distance in km, and 1/2 to widen the distance automatically or not.
     */
    private int cp_match_sex = -1;
    /**
     * Min and max are independent ints; nothing here enforces the 18 to 50 range or that min is at
     * most max, so the caller must.
     */
    private int cp_match_min_age;
    private int cp_match_max_age;
    private int cp_match_distance;
    /**
     * Coded 1 or 2 rather than as a boolean, so the default of 0 on a new object is neither
     * choice.
     */
    private int is_auto_enlarge_distance;
    /**
     * Nearby filter, same values as the cp_match_ fields.
     */
    private int nearby_sex = -1;
    /**
     * A new object holds 0 for both ages, which is below the 18 floor, so they must be set before
     * use.
     */
    private int nearby_min_age;
    private int nearby_max_age;
    private int nearby_distance;
    private int nearby_is_auto_enlarge_distance;

    public int getId() {
        return this.id;
    }

    public int getUid() {
        return this.uid;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getMobile() {
        return this.mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getSex() {
        return this.sex;
    }

    /**
     * Accepts any int without a check, including -1 to mark sex as unset again.
     */
    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return this.age;
    }

    public String getAvatar_url() {
        return this.avatar_url;
    }

    public String getAvatar_small_url() {
        return this.avatar_small_url;
    }

    public String getAvatar_file() {
        return this.avatar_file;
    }

    /**
     * Setting a path leaves avatar_url and avatar_small_url unchanged, so they still point at the
     * old image.
     */
    public void setAvatar_file(String avatar_file) {
        this.avatar_file = avatar_file;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return this.height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getProvince_name() {
        return this.province_name;
    }

    public void setProvince_name(String province_name) {
        this.province_name = province_name;
    }

    public String getCity_name() {
        return this.city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getMonologue() {
        return this.monologue;
    }

    public void setMonologue(String monologue) {
        this.monologue = monologue;
    }

    public String getFriend_note() {
        return this.friend_note;
    }

    public String getSegment() {
        return this.segment;
    }

    public String getMedal_image_url() {
        return this.medal_image_url;
    }

    public List<AlbumB> getAlbums() {
        return this.albums;
    }

    public List<FeedsB> getFeeds() {
        return this.feeds;
    }

    public int getFeed_num() {
        return this.feed_num;
    }

    public int getFollow_num() {
        return this.follow_num;
    }

    public int getFollowed_num() {
        return this.followed_num;
    }

    public boolean isIs_follow() {
        return this.is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public boolean isIs_friend() {
        return this.is_friend;
    }

    public void setIs_friend(boolean is_friend) {
        this.is_friend = is_friend;
    }

    public int getRoom_id() {
        return this.room_id;
    }

    public void setRoom_id(int room_id) {
        this.room_id = room_id;
    }

    public String getApp_id() {
        return this.app_id;
    }

    public String getSignaling_key() {
        return this.signaling_key;
    }

    public String getIm_password() {
        return this.im_password;
    }

    public String getVoice_file_url() {
        return this.voice_file_url;
    }

    /**
     * Passing null or an empty string makes isHaveVoiceUrl return false.
     */
    public void setVoice_file_url(String voice_file_url) {
        this.voice_file_url = voice_file_url;
    }

    public int getVoice_duration() {
        return this.voice_duration;
    }

    public void setVoice_duration(int voice_duration) {
        this.voice_duration = voice_duration;
    }

    public int getTalent_status() {
        return this.talent_status;
    }

    /**
     * isHasTalent reads this field on every call, so the change takes effect at once.
     */
    public void setTalent_status(int talent_status) {
        this.talent_status = talent_status;
    }

    /** 认证视频在审核中 */
    public boolean isWaitingVideo() {
        // Only 3 gives true; 0 (none), 1 (passed) and 2 (refused) all give false.
        return this.video_auth_status == 3;
    }

    /** 认证语音在审核中 */
    public boolean isWaitingVoice() {
        // Uses the same codes as video, so a refused voice (2) returns false, as does the 0 of a
        // new object.
        return this.voice_auth_status == 3;
    }

    public int getHide_device_model() {
        return this.hide_device_model;
    }

    /**
     * isHidePhone reads this value on each call, so setting 2 hides the model at once.
     */
    public void setHide_device_model(int hide_device_model) {
        this.hide_device_model = hide_device_model;
    }

    public int getIs_accept_message() {
        return this.is_accept_message;
    }

    public void setIs_accept_message(int is_accept_message) {
        this.is_accept_message = is_accept_message;
    }

    public int getIs_accept_friend_voice() {
        return this.is_accept_friend_voice;
    }

    public void setIs_accept_friend_voice(int is_accept_friend_voice) {
        this.is_accept_friend_voice = is_accept_friend_voice;
    }

    public int getIs_accept_friend_video() {
        return this.is_accept_friend_video;
    }

    public void setIs_accept_friend_video(int is_accept_friend_video) {
        this.is_accept_friend_video = is_accept_friend_video;
    }

    public int getCp_match_sex() {
        return this.cp_match_sex;
    }

    public void setCp_match_sex(int cp_match_sex) {
        this.cp_match_sex = cp_match_sex;
    }

    public int getCp_match_min_age() {
        return this.cp_match_min_age;
    }

    public void setCp_match_min_age(int cp_match_min_age) {
        this.cp_match_min_age = cp_match_min_age;
    }

    public int getCp_match_max_age() {
        return this.cp_match_max_age;
    }

    public void setCp_match_max_age(int cp_match_max_age) {
        this.cp_match_max_age = cp_match_max_age;
    }

    public int getCp_match_distance() {
        return this.cp_match_distance;
    }

    public void setCp_match_distance(int cp_match_distance) {
        this.cp_match_distance = cp_match_distance;
    }

    public int getIs_auto_enlarge_distance() {
        return this.is_auto_enlarge_distance;
    }

    public void setIs_auto_enlarge_distance(int is_auto_enlarge_distance) {
        this.is_auto_enlarge_distance = is_auto_enlarge_distance;
    }

    public int getNearby_sex() {
        return this.nearby_sex;
    }

    public void setNearby_sex(int nearby_sex) {
        this.nearby_sex = nearby_sex;
    }

    public int getNearby_min_age() {
        return this.nearby_min_age;
    }

    public void setNearby_min_age(int nearby_min_age) {
        this.nearby_min_age = nearby_min_age;
    }

    public int getNearby_max_age() {
        return this.nearby_max_age;
    }

    public void setNearby_max_age(int nearby_max_age) {
        this.nearby_max_age = nearby_max_age;
    }

    public int getNearby_distance() {
        return this.nearby_distance;
    }

    public void setNearby_distance(int nearby_distance) {
        this.nearby_distance = nearby_distance;
    }

    public int getNearby_is_auto_enlarge_distance() {
        return this.nearby_is_auto_enlarge_distance;
    }

    public void setNearby_is_auto_enlarge_distance(int nearby_is_auto_enlarge_distance) {
        this.nearby_is_auto_enlarge_distance = nearby_is_auto_enlarge_distance;
    }

    /** 已通过实名（身份证）认证 */
    public boolean isCertificationId() {
        // Only 1 counts; any other value, including 0 on a new object, gives false.
        return this.id_card_auth_status == 1;
    }

    /** 才艺认证已通过 */
    public boolean isHasTalent() {
        // Only a passed status counts; 3 (under review) and 2 (refused) both give false.
        return this.talent_status == 1;
    }

    /** 已录制语音签名 */
    public boolean isHaveVoiceUrl() {
        // The null check comes first, so length() is never called on null; null and an empty
        // string give false, and any non-empty URL gives true.
        return this.voice_file_url != null && this.voice_file_url.length() > 0;
    }

    /** 对他人隐藏手机型号 */
    public boolean isHidePhone() {
        // Only 2 hides; 1 and the 0 of a new object both give false, so the model shows by
        // default.
        return this.hide_device_model == 2;
    }
}
