/*
 * One result type for two calls: room_tags lists tag strings, and id is 0 when the response has no
 * id key.
 */
package com.app.model.protocol;

import java.util.List;

/**
 * 房间标签（建房时可选）；匹配房间时 id 是匹配到的房间
 */
public class RoomsTypeP extends BaseProtocol {
    private int id;
    private List<String> room_tags;

    public int getId() {
        return this.id;
    }

    public List<String> getRoom_tags() {
        return this.room_tags;
    }
}
