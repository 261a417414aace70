/*
 * Wraps the hot-room list. getHot_rooms returns the stored list itself, not a copy, and returns
 * null if no list was set.
 */
package com.app.model.protocol.bean;

import com.app.model.protocol.BaseProtocol;

import java.util.List;

/**
 * 热门房间列表结果
 */
public class HotRoomListP extends BaseProtocol {
    private List<RoomListB> hot_rooms;

    public List<RoomListB> getHot_rooms() {
        return hot_rooms;
    }
}
