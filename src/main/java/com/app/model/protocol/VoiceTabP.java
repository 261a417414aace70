/*
 * Holds a list of voice tag strings, returned as the same instance and null when absent.
 */
package com.app.model.protocol;

import java.util.List;

/**
 * 语音认证可选的音色标签（如“萝莉音”“御姐音”），接口 voice_tab
 */
public class VoiceTabP extends BaseProtocol {
    private List<String> voice_tabs;

    public List<String> getVoice_tabs() {
        return this.voice_tabs;
    }
}
