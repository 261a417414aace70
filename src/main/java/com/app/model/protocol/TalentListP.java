/*
 * Certification state for the video and voice talents, with text helpers that map each status
 * code.
 */
package com.app.model.protocol;

/**
 * 才艺认证的状态：视频、语音各自的审核状态和才艺描述
 */
public class TalentListP extends BaseProtocol {
    private String description;
    /**
     * video_auth_status and voice_auth_status: 0 not submitted, 1 passed, 2 refused, 3 under review.
     */
    private int video_auth_status;
    private int voice_auth_status;

    public String getDescription() {
        return this.description;
    }

    public int getVideo_auth_status() {
        return this.video_auth_status;
    }

    public int getVoice_auth_status() {
        return this.voice_auth_status;
    }

    public String getVideoState() {
        return stateText(this.video_auth_status);
    }

    public String getVoiceState() {
        return stateText(this.voice_auth_status);
    }

    /**
     * Codes outside 1 to 3, including 0 and unknown values, fall to default and read as not
     * certified. For example, status 3 gives 审核中 and 7 gives 未认证.
     */
    private static String stateText(int status) {
        switch (status) {
            case 1:
                return "已认证";
            case 2:
                return "未通过";
            case 3:
                return "审核中";
            default:
                return "未认证";
        }
    }
}
