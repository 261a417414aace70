/*
 * Mutable holder of profile-edit values that each have a plain getter and setter. The exception is
 * match, which has only a getter in this class.
 */
package com.app.form;

import android.text.TextUtils;
import com.app.model.form.Form;

/**
 * 编辑资料时各编辑页之间传递的内容：昵称、签名、语音介绍（地址和时长，秒）
 */
public class InfoForm extends Form {
    private String name;
    private String monologue;
    private String voice_url;
    private int duration;
    private boolean match;

    /** 已有录好的语音：地址不空且时长大于 0 */
    public boolean isHaveVoice() {
        // Both conditions must hold: a url with duration 0 gives false, and so does duration 30
        // with a null url.
        return !TextUtils.isEmpty(voice_url) && duration > 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMonologue() {
        return monologue;
    }

    public void setMonologue(String monologue) {
        this.monologue = monologue;
    }

    public String getVoice_url() {
        return voice_url;
    }

    public void setVoice_url(String voice_url) {
        this.voice_url = voice_url;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isMatch() {
        return match;
    }
}
