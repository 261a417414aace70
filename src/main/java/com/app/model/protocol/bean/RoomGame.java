package com.app.model.protocol.bean;

/**
 * 房间里的小游戏活动
 */
public class RoomGame {
}
