package com.app.model.protocol;

/**
 * 发起语音或视频通话的结果：会话 id、通话号和声网频道
 */
public class VoiceCallP extends BaseProtocol {
    public String id;
    public String call_no;
    public String channel_name;
    public String sender_channel_key;
    public String receiver_channel_key;
    /**
     * 1 when the call must be paid for first; the call is then not started.
     */
    public int need_pay;
}
