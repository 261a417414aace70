/*
 * Process-wide store of the gifts seen in the current room channel. All access locks the one
 * instance. addGift appends a gift and trims the list to the newest 200, getmGiftList returns a
 * copy and clear empties it.
 */
package com.app.model;

import com.app.model.protocol.bean.GiftNotifyB;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前房间频道里送过的礼物（别人送的和自己送的），进程里只有一份：房间页面收到或送出礼物时记下，
 * 房间礼物列表（RoomGiftActivity）读它；离开房间时清空
 */
public class AgChannelMsgManager {
    /** 最多记住的礼物条数，多了丢掉最早的 */
    private static final int MAX_GIFTS = 200;

    private static AgChannelMsgManager instance = null;

    private final List<GiftNotifyB> mGiftList = new ArrayList<>();

    private AgChannelMsgManager() {
    }

    public static synchronized AgChannelMsgManager getInstance() {
        if (instance == null) {
            instance = new AgChannelMsgManager();
        }
        return instance;
    }

    /** 记下一次送礼；没有时间的记上收到的时间 */
    public synchronized void addGift(GiftNotifyB gift) {
        if (gift == null) {
            return;
        }
        // A timer of zero or below is replaced with the current time in milliseconds, which
        // changes the gift object the caller passed in.
        if (gift.getTimer() <= 0) {
            gift.setTimer(System.currentTimeMillis());
        }
        mGiftList.add(gift);
        // Gifts are kept oldest first, so removing index 0 drops the earliest one; with 200 held,
        // adding a 201st removes one.
        while (mGiftList.size() > MAX_GIFTS) {
            mGiftList.remove(0);
        }
    }

    /** 记下的礼物（一份拷贝，调用方可以随意排序） */
    public synchronized List<GiftNotifyB> getmGiftList() {
        return new ArrayList<>(mGiftList);
    }

    /** 离开房间：忘掉这个房间的礼物 */
    public synchronized void clear() {
        mGiftList.clear();
    }
}
