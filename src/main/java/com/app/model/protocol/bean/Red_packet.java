package com.app.model.protocol.bean;

/**
 * 房间里的红包活动
 */
public class Red_packet {
}
