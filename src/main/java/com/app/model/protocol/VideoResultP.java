/*
 * Holds figures for a call as three ints and one string: duration, gift count, remaining time and
 * a gift image URL. Only gift_url can be changed after creation.
 */
package com.app.model.protocol;

/**
 * 视频通话中的结果：加时礼物、剩余时间，结束时的时长和收到的礼物数
 */
public class VideoResultP extends BaseProtocol {
    private int duration;
    private int gift_num;
    private String gift_url;
    private int remain_time;

    public int getDuration() {
        return this.duration;
    }

    public int getGift_num() {
        return this.gift_num;
    }

    public String getGift_url() {
        return this.gift_url;
    }

    public void setGift_url(String gift_url) {
        this.gift_url = gift_url;
    }

    public int getRemain_time() {
        return this.remain_time;
    }
}
