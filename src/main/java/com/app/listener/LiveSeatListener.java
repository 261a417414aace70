/*
 * Single callback through which an updated LiveSeatB seat is handed to its listener.
 */
package com.app.listener;

import com.app.model.protocol.bean.LiveSeatB;

public interface LiveSeatListener {

    /**
     * 座位更新
     *
     * @param seatB
     */
    public void onSeatUpdate(LiveSeatB seatB);

}
