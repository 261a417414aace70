/*
 * Public mutable fields with no accessors, so any holder can change them; fields left unset stay
 * null, 0 or false.
 */
package com.app.model.protocol.bean;

import com.app.form.CallInfoForm;

/**
 * 视频/语音通话频道里收发的消息：送礼、加时、锁摄像头、评价等（action）
 */
public class VChatMessage {
    public String action;
    public int user_id;
    public GiftNotifyB gift;
    public String gift_url;
    public int remain_time;
    public boolean isLock;
    public CallInfoForm form;
}
