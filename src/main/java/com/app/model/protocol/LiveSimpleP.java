/*
 * id is 0 and channel_name is null when the response omits them, so check isErrorNone before using
 * either.
 */
package com.app.model.protocol;

/**
 * 进房间时拿到的房间号和频道名
 */
public class LiveSimpleP extends BaseProtocol {
    private int id;
    private String channel_name;

    public int getId() {
        return this.id;
    }

    public String getChannel_name() {
        return this.channel_name;
    }
}
