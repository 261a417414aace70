/*
 * Holds a seat's occupant and display state in one mutable object, so a setter call is seen by
 * every list that holds the same instance. Six fields have getters only: id, status,
 * medal_image_urls, gameResult, msgType and liveMsg. These can be set only by reflection, while
 * the rest can also be changed by app code.
 */
package com.app.model.protocol.bean;

import java.util.List;

/**
 * 房间里的一个麦位，也是房间聊天区的一条消息（msgType、liveMsg）；code 是正在播放的表情
 */
public class LiveSeatB {
    private int id;
    private int user_id;
    private String nickname;
    private String avatar_small_url;
    private String avatar_100x100_url;
    private String segment;
    private String medal_image_url;
    /**
     * Kept apart from the single medal_image_url; nothing here keeps the two in step.
     */
    private List<String> medal_image_urls;
    private int status;
    private boolean microphone;
    private int receive_gift_uid;
    /**
     * Starts false and changes only through setSelect; no other field here depends on it.
     */
    private boolean select;
    private String code;
    private boolean bySelf;
    private String gifPicUrl;
    /**
     * A float that reads 0 until set; this class fixes no unit for it.
     */
    private float gifDuration;
    /**
     * colorRandomNumber and randomArrays are separate holders, a List and an int array. Both
     * getters return the stored object itself, so changing what they return changes this seat too.
     */
    private List<Integer> colorRandomNumber;
    private int[] randomArrays;
    /**
     * Has no setter, so it is null until filled by reflection; check it before reading entries.
     */
    private int[] gameResult;
    /**
     * Reads 0 when absent. This class gives no meaning to its values, so the code that reads it
     * decides how each kind is shown.
     */
    private int msgType;
    private String liveMsg;

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar_small_url() {
        return avatar_small_url;
    }

    public void setAvatar_small_url(String avatar_small_url) {
        this.avatar_small_url = avatar_small_url;
    }

    public String getAvatar_100x100_url() {
        return avatar_100x100_url;
    }

    public void setAvatar_100x100_url(String avatar_100x100_url) {
        this.avatar_100x100_url = avatar_100x100_url;
    }

    public String getSegment() {
        return segment;
    }

    public void setSegment(String segment) {
        this.segment = segment;
    }

    public String getMedal_image_url() {
        return medal_image_url;
    }

    public void setMedal_image_url(String medal_image_url) {
        this.medal_image_url = medal_image_url;
    }

    public List<String> getMedal_image_urls() {
        return medal_image_urls;
    }

    public int getStatus() {
        return status;
    }

    public boolean isMicrophone() {
        return microphone;
    }

    public void setMicrophone(boolean microphone) {
        this.microphone = microphone;
    }

    public int getReceive_gift_uid() {
        return receive_gift_uid;
    }

    public void setReceive_gift_uid(int receive_gift_uid) {
        this.receive_gift_uid = receive_gift_uid;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isBySelf() {
        return bySelf;
    }

    public void setBySelf(boolean bySelf) {
        this.bySelf = bySelf;
    }

    public String getGifPicUrl() {
        return gifPicUrl;
    }

    public void setGifPicUrl(String gifPicUrl) {
        this.gifPicUrl = gifPicUrl;
    }

    public float getGifDuration() {
        return gifDuration;
    }

    public void setGifDuration(float gifDuration) {
        this.gifDuration = gifDuration;
    }

    public List<Integer> getColorRandomNumber() {
        return colorRandomNumber;
    }

    public void setColorRandomNumber(List<Integer> colorRandomNumber) {
        this.colorRandomNumber = colorRandomNumber;
    }

    public int[] getRandomArrays() {
        return randomArrays;
    }

    public void setRandomArrays(int[] randomArrays) {
        this.randomArrays = randomArrays;
    }

    public int[] getGameResult() {
        return gameResult;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getLiveMsg() {
        return liveMsg;
    }
}
