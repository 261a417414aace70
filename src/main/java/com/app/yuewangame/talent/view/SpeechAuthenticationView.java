package com.app.yuewangame.talent.view;

import com.app.iview.BaseView;
import com.app.model.protocol.VoiceTabP;

/**
 * 语音认证页面
 */
public interface SpeechAuthenticationView extends BaseView {
    /** 可选的音色标签 */
    void onVoiceTabsLoaded(VoiceTabP voiceTabs);

    /** 提交成功 */
    void onAuthSubmitted();
}
