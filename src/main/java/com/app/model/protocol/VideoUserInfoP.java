/*
 * Exposes both call parties and the remaining time as public mutable fields with no accessors.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.VideoUserInfoB;

/**
 * 视频通话双方的资料，remain_time 是剩余秒数（0 表示不限时）
 */
public class VideoUserInfoP extends BaseProtocol {
    public VideoUserInfoB sender_info;
    public VideoUserInfoB receiver_info;
    public int remain_time;
}
