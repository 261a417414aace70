/*
 * Protocol response that carries a single public room id field.
 */
package com.app.model;

import com.app.model.protocol.BaseProtocol;

/**
 * 用户当前所在的房间：current_room_id 为 0 表示不在房间里
 */
public class UserSimpleRoomInfoP extends BaseProtocol {
    public int current_room_id;
}
