/*
 * Holds the state of one room as a flat set of fields: identifiers and connection strings, profile
 * data, image URLs and theme numbers, the seat list, managers, and nested objects for gifts, PK,
 * red packets and games. It extends BaseListProtocol and adds no logic. Every getter returns the
 * stored value or reference, and every setter replaces it. Unset ints read 0, booleans false and
 * references null, so callers must null-check lists and nested objects. Its activities, game,
 * pk_history and red_packet use the same types as RoomActivitiesP, and blasting_gift matches that
 * class's boom_gift.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.BannerB;
import com.app.model.protocol.bean.Blasting_gift;
import com.app.model.protocol.bean.GiftNotifyB;
import com.app.model.protocol.bean.LiveSeatB;
import com.app.model.protocol.bean.MenuActionItemB;
import com.app.model.protocol.bean.RManagerB;
import com.app.model.protocol.bean.Red_packet;
import com.app.model.protocol.bean.RoomGame;

import java.util.List;

public class LiveRoomInfoP extends BaseListProtocol {
    /**
     * This is the same element type as RoomActivitiesP.getActivities, so a list taken from there
     * can be stored here with setActivities.
     */
    private List<BannerB> activities;
    /**
     * age, distance, monologue and system_tips are public and can be changed without their
     * accessors. system_tips has no getter or setter at all.
     */
    public int age;
    private String app_id;
    private int audio_id;
    private String avatar_background_image_url;
    private String avatar_small_url;
    private Blasting_gift blasting_gift;
    /**
     * channel_name, channel_key, app_id and signaling_key are kept as plain strings; nothing here
     * checks them or combines them.
     */
    private String channel_key;
    private String channel_name;
    private boolean chat;
    private int created_at;
    /**
     * current_room_id is a separate field from id, and no setter keeps the two in step.
     */
    private int current_room_id;
    public String distance;
    private RoomGame game;
    /**
     * hide_room_seat is an int, not a boolean, so any value passes through unchanged and each
     * caller decides how to read it.
     */
    private int hide_room_seat;
    private int id;
    private boolean is_follow;
    private int last_at;
    private boolean lock;
    private List<RManagerB> managers;
    /**
     * This list holds MenuActionItemB entries. The same-named lists in CommomsResultP and
     * MenuConfigP hold other types, so menus cannot be copied between these classes as one list.
     */
    private List<MenuActionItemB> menu_config;
    private boolean microphone;
    public String monologue;
    private String name;
    private String nickname;
    private boolean online_status;
    /**
     * other_user, other_user_id and other_user_online_status are three independent fields; setting
     * one does not update the others.
     */
    private LiveSeatB other_user;
    private int other_user_id;
    private boolean other_user_online_status;
    /**
     * pk_history reuses PkActionInfoP. An instance with no values set reports actionType 0 and
     * pk_type send_gift_user, while a missing instance leaves this field null.
     */
    private PkActionInfoP pk_history;
    private Red_packet red_packet;
    private List<LiveSeatB> room_seats;
    /**
     * room_tag_ids is a raw int array, stored and returned as the same array reference.
     */
    private int[] room_tag_ids;
    private int room_theme_id;
    private String seat_background_image_small_url;
    private int sex;
    private String signaling_key;
    private boolean speaker;
    public List<String> system_tips;
    private String theme_image_url;
    private int theme_type;
    private String title_background_image_url;
    private String topic;
    private int type;
    private GiftNotifyB user_car_gift;
    private boolean user_chat;
    private int user_id;
    private int user_num;
    private int user_role;

    public Blasting_gift getBlasting_gift() {
        return this.blasting_gift;
    }

    public void setBlasting_gift(Blasting_gift blasting_gift) {
        this.blasting_gift = blasting_gift;
    }

    public int[] getRoom_tag_ids() {
        return this.room_tag_ids;
    }

    /**
     * Keeps the caller's array without copying, so later edits to it show through getRoom_tag_ids.
     * Passing null makes the getter return null.
     */
    public void setRoom_tag_ids(int[] room_tag_ids) {
        this.room_tag_ids = room_tag_ids;
    }

    public int getRoom_theme_id() {
        return this.room_theme_id;
    }

    public void setRoom_theme_id(int room_theme_id) {
        this.room_theme_id = room_theme_id;
    }

    public String getTheme_image_url() {
        return this.theme_image_url;
    }

    public void setTheme_image_url(String theme_image_url) {
        this.theme_image_url = theme_image_url;
    }

    public boolean isOther_user_online_status() {
        return this.other_user_online_status;
    }

    public void setOther_user_online_status(boolean other_user_online_status) {
        this.other_user_online_status = other_user_online_status;
    }

    public int getTheme_type() {
        return this.theme_type;
    }

    public void setTheme_type(int theme_type) {
        this.theme_type = theme_type;
    }

    public int getAudio_id() {
        return this.audio_id;
    }

    public void setAudio_id(int audio_id) {
        this.audio_id = audio_id;
    }

    public boolean isUser_chat() {
        return this.user_chat;
    }

    public void setUser_chat(boolean user_chat) {
        this.user_chat = user_chat;
    }

    public String getChannel_key() {
        return this.channel_key;
    }

    public void setChannel_key(String channel_key) {
        this.channel_key = channel_key;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSex() {
        return this.sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar_small_url() {
        return this.avatar_small_url;
    }

    public void setAvatar_small_url(String avatar_small_url) {
        this.avatar_small_url = avatar_small_url;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTopic() {
        return this.topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public boolean isChat() {
        return this.chat;
    }

    public void setChat(boolean chat) {
        this.chat = chat;
    }

    public int getUser_id() {
        return this.user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getChannel_name() {
        return this.channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public boolean isLock() {
        return this.lock;
    }

    public void setLock(boolean lock) {
        this.lock = lock;
    }

    public boolean isOnline_status() {
        return this.online_status;
    }

    public void setOnline_status(boolean online_status) {
        this.online_status = online_status;
    }

    public int getCreated_at() {
        return this.created_at;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public int getLast_at() {
        return this.last_at;
    }

    public void setLast_at(int last_at) {
        this.last_at = last_at;
    }

    public int getUser_num() {
        return this.user_num;
    }

    public void setUser_num(int user_num) {
        this.user_num = user_num;
    }

    public boolean isSpeaker() {
        return this.speaker;
    }

    public void setSpeaker(boolean speaker) {
        this.speaker = speaker;
    }

    public boolean isMicrophone() {
        return this.microphone;
    }

    public void setMicrophone(boolean microphone) {
        this.microphone = microphone;
    }

    /**
     * Returns the stored list itself, so adding or removing seats through it changes this object.
     * The value is null until set.
     */
    public List<LiveSeatB> getRoom_seats() {
        return this.room_seats;
    }

    public void setRoom_seats(List<LiveSeatB> room_seats) {
        this.room_seats = room_seats;
    }

    public int getCurrent_room_id() {
        return this.current_room_id;
    }

    public void setCurrent_room_id(int current_room_id) {
        this.current_room_id = current_room_id;
    }

    public String getDistance() {
        return this.distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public int getAge() {
        return this.age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getMonologue() {
        return this.monologue;
    }

    public void setMonologue(String monologue) {
        this.monologue = monologue;
    }

    public String getApp_id() {
        return this.app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public int getUser_role() {
        return this.user_role;
    }

    public void setUser_role(int user_role) {
        this.user_role = user_role;
    }

    public List<RManagerB> getManagers() {
        return this.managers;
    }

    public void setManagers(List<RManagerB> managers) {
        this.managers = managers;
    }

    /**
     * The returned GiftNotifyB is the same type GiftBackP uses for its data field.
     */
    public GiftNotifyB getUser_car_gift() {
        return this.user_car_gift;
    }

    public void setUser_car_gift(GiftNotifyB user_car_gift) {
        this.user_car_gift = user_car_gift;
    }

    public String getSignaling_key() {
        return this.signaling_key;
    }

    public void setSignaling_key(String signaling_key) {
        this.signaling_key = signaling_key;
    }

    public List<BannerB> getActivities() {
        return this.activities;
    }

    public void setActivities(List<BannerB> activities) {
        this.activities = activities;
    }

    public RoomGame getGame() {
        return this.game;
    }

    public void setGame(RoomGame game) {
        this.game = game;
    }

    public List<MenuActionItemB> getMenu_config() {
        return this.menu_config;
    }

    public void setMenu_config(List<MenuActionItemB> menu_config) {
        this.menu_config = menu_config;
    }

    /**
     * This is null when never set, which is different from a PkActionInfoP holding its default
     * values.
     */
    public PkActionInfoP getPk_history() {
        return this.pk_history;
    }

    public void setPk_history(PkActionInfoP pk_history) {
        this.pk_history = pk_history;
    }

    public Red_packet getRed_packet() {
        return this.red_packet;
    }

    public void setRed_packet(Red_packet red_packet) {
        this.red_packet = red_packet;
    }

    public boolean isIs_follow() {
        return this.is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }

    public LiveSeatB getOther_user() {
        return this.other_user;
    }

    public void setOther_user(LiveSeatB other_user) {
        this.other_user = other_user;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getOther_user_id() {
        return this.other_user_id;
    }

    public void setOther_user_id(int other_user_id) {
        this.other_user_id = other_user_id;
    }

    /**
     * avatar_background_image_url, title_background_image_url, seat_background_image_small_url and
     * theme_image_url have the same names and types as fields in CommomsResultP, so values can be
     * copied across one by one.
     */
    public String getAvatar_background_image_url() {
        return this.avatar_background_image_url;
    }

    public void setAvatar_background_image_url(String avatar_background_image_url) {
        this.avatar_background_image_url = avatar_background_image_url;
    }

    public String getTitle_background_image_url() {
        return this.title_background_image_url;
    }

    public void setTitle_background_image_url(String title_background_image_url) {
        this.title_background_image_url = title_background_image_url;
    }

    public int getHide_room_seat() {
        return this.hide_room_seat;
    }

    public void setHide_room_seat(int hide_room_seat) {
        this.hide_room_seat = hide_room_seat;
    }

    public String getSeat_background_image_small_url() {
        return this.seat_background_image_small_url;
    }

    public void setSeat_background_image_small_url(String seat_background_image_small_url) {
        this.seat_background_image_small_url = seat_background_image_small_url;
    }
}
