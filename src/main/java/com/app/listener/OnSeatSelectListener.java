/*
 * Single-method callback that receives the seat object the user picked.
 */
package com.app.listener;

import com.app.model.protocol.bean.LiveSeatB;

/**
 * 座位列表的监听者：用户点选了一个座位
 */
public interface OnSeatSelectListener {
    /**
     * Receives the chosen seat as a LiveSeatB.
     */
    void onSeatSelected(LiveSeatB seat);
}
