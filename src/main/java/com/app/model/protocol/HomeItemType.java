/*
 * Plain holder with public mutable fields and no BaseProtocol error fields; which list field is
 * filled depends on type.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.RoomListB;

import java.util.List;

/**
 * 首页房间列表的一行：type 0 是一个房间（roomListB），1 是一组推荐房间（list）
 */
public class HomeItemType {
    public int type;
    public RoomListB roomListB;
    public List<RoomListB> list;
}
