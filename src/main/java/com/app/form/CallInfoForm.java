/*
 * Mutable bean for a single call, with no checks of its own. Unset numbers stay 0, strings and
 * objects null, and iscoming false until a caller assigns them.
 */
package com.app.form;

import com.app.model.form.Form;
import com.app.model.protocol.VideoUserInfoP;
import com.app.model.protocol.VoiceCallP;

/**
 * 语音/视频通话的信息：双方的id、昵称、头像，频道和密钥，通话记录；也以 JSON 随邀请发给对方
 */
public class CallInfoForm extends Form {
    public String action;
    public String account;
    public int to_user_id;
    public String from_nickname;
    public String from_avatar;
    public String to_nickname;
    public String to_avatar;
    public boolean iscoming;
    public String call_no;
    public String chanle_name;
    public String channel_key;
    public String sender_channel_key;
    public String receiver_channel_key;
    public String sessionId;
    public int talent_order_history_id;
    public VoiceCallP videoCallP;
    public VideoUserInfoP userInfo;
    public int gift_num;
    public int duration;
    /**
     * This is the only private field; it is read and written through the accessor pair below.
     */
    private String msgId;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
