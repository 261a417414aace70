package com.app.model.protocol.bean;

/**
 * 房间里的爆炸礼物活动
 */
public class Blasting_gift {
}
