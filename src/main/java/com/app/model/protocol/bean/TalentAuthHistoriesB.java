/*
 * Read-only card data with getters only. The video and voice counts are separate ints that read 0
 * when absent, and nothing here totals them. cover_url and avatar_small_url are separate image
 * links.
 */
package com.app.model.protocol.bean;

/**
 * 才艺广场上的一位认证达人：封面和视频、语音的满意数
 */
public class TalentAuthHistoriesB {
    private int user_id;
    private String nickname;
    private String avatar_small_url;
    private String cover_url;
    private int video_satisfied_num;
    private int voice_satisfied_num;

    public int getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_small_url() {
        return avatar_small_url;
    }

    public String getCover_url() {
        return cover_url;
    }

    public int getVideo_satisfied_num() {
        return video_satisfied_num;
    }

    public int getVoice_satisfied_num() {
        return voice_satisfied_num;
    }
}
