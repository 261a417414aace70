/*
 * Holds one call log entry, covering the other party, call type, status code and text, duration
 * and time, all read-only.
 */
package com.app.model.protocol.bean;

/**
 * 一条通话记录：call_type 1 视频、2 语音，status 1 为已接通，created_at 为秒
 */
public class CallHistoriesB {
    private int user_id;
    private String nickname;
    private String avatar_url;
    private int call_type;
    private int status;
    private String status_text;
    private int duration;
    /**
     * An int count of seconds; multiply by 1000L when building milliseconds, because 1,600,000,000
     * × 1000 overflows int.
     */
    private int created_at;

    public int getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public int getCall_type() {
        return call_type;
    }

    public int getStatus() {
        return status;
    }

    public String getStatus_text() {
        return status_text;
    }

    public int getDuration() {
        return duration;
    }

    public int getCreated_at() {
        return created_at;
    }
}
