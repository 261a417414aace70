/*
 * Holds one leaderboard entry with getters only; with no setters or constructor, its fields can be
 * filled only by reflection, and any missing one stays 0 or null.
 */
package com.app.model.protocol.bean;

/**
 * 贡献榜（嗨币榜）上的一个用户：名次、嗨币数和资料
 */
public class HiCoinsB {
    private int id;
    private int rank;
    private String nickname;
    private String avatar_url;
    private int sex;
    private int age;
    private String segment;
    private String medal_image_url;
    /**
     * Kept as a String, not a number, so sorting or adding coins needs parsing first.
     */
    private String hi_coin;

    public int getId() {
        return id;
    }

    public int getRank() {
        return rank;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public int getSex() {
        return sex;
    }

    public int getAge() {
        return age;
    }

    public String getSegment() {
        return segment;
    }

    public String getMedal_image_url() {
        return medal_image_url;
    }

    public String getHi_coin() {
        return hi_coin;
    }
}
