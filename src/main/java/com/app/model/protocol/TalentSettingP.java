/*
 * Talent call settings parsed by Gson, Serializable so the object can travel in an Intent as a
 * Form.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.GiftB;

import java.io.Serializable;
import java.util.List;

/**
 * 才艺接单设置：可选的通话时长（秒），视频、语音各自选定的时长和礼物
 */
public class TalentSettingP extends BaseProtocol implements Serializable {
    private List<Integer> call_duration;
    /**
     * The chosen durations are strings while call_duration holds integers, so option 60 equals
     * video_duration only once it is converted to "60".
     */
    private String video_duration;
    private String voice_duration;
    private List<GiftB> video_gifts;
    private List<GiftB> voice_gifts;

    public List<Integer> getCall_duration() {
        return this.call_duration;
    }

    public String getVideo_duration() {
        return this.video_duration;
    }

    public String getVoice_duration() {
        return this.voice_duration;
    }

    public List<GiftB> getVideo_gifts() {
        return this.video_gifts;
    }

    public List<GiftB> getVoice_gifts() {
        return this.voice_gifts;
    }
}
