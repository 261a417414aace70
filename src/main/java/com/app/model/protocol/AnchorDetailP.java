package com.app.model.protocol;

import java.io.Serializable;

/**
 * 才艺主播的详情：用户资料、才艺描述、视频和语音展示、接听设置
 */
public class AnchorDetailP extends BaseProtocol implements Serializable {
    private UserDetailP user_info;
    private String description;
    private String video_url;
    private String video_fragment_image;
    private int video_width;
    private int video_height;
    private String voice_url;
    private int video_satisfied_num;
    private int voice_satisfied_num;
    /**
     * is_accept_stranger, is_accept_voice and is_accept_video: 2 means refused, any other value accepts.
     */
    private int is_accept_stranger;
    private int is_accept_voice;
    private int is_accept_video;
    /**
     * Set on the client, not by the server: true shows the video talent first, false the voice one.
     */
    private boolean mediaState;

    public UserDetailP getUser_info() {
        return this.user_info;
    }

    public String getDescription() {
        return this.description;
    }

    public String getVideo_url() {
        return this.video_url;
    }

    public String getVideo_fragment_image() {
        return this.video_fragment_image;
    }

    public int getVideo_width() {
        return this.video_width;
    }

    public int getVideo_height() {
        return this.video_height;
    }

    public String getVoice_url() {
        return this.voice_url;
    }

    public int getVideo_satisfied_num() {
        return this.video_satisfied_num;
    }

    public int getVoice_satisfied_num() {
        return this.voice_satisfied_num;
    }

    public int getIs_accept_stranger() {
        return this.is_accept_stranger;
    }

    public int getIs_accept_voice() {
        return this.is_accept_voice;
    }

    public int getIs_accept_video() {
        return this.is_accept_video;
    }

    public void setMediaState(boolean mediaState) {
        this.mediaState = mediaState;
    }

    /** true when the video page is shown first (see setMediaState) */
    public boolean isVideo() {
        return this.mediaState;
    }
}
