/*
 * A singleton PagedGridPanel for gifts. show stores the style and then passes the gifts to
 * showPages. For each page, pageAdapter builds a GiftAdapter with that style and a click callback
 * that forwards to the panel's current listener.
 */
package com.app.yuewangame.chatMessage.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.app.model.protocol.bean.GiftB;
import com.app.yuewangame.chatMessage.adapter.GiftAdapter;
import com.app.yuewangame.chatMessage.emoji.GiftClickListener;

import java.util.List;

/**
 * 礼物面板（共用一份）：把礼物每页 8 个（4 列）放进页面给的 ViewPager，每页一个小圆点，当前页的圆点亮；
 * 点了礼物交给 listener。style 1 为语音通话页的样式
 */
public class GiftPanel extends PagedGridPanel<GiftB, GiftClickListener> {
    private static GiftPanel instance;

    /** 这次显示的样式，交给每页的 GiftAdapter */
    private int style;

    public static synchronized GiftPanel getInstance() {
        if (instance == null) {
            instance = new GiftPanel();
        }
        return instance;
    }

    /** 同 setListener */
    public void setOnGiftClickListener(GiftClickListener listener) {
        setListener(listener);
    }

    public void show(Context context, List<GiftB> gifts, LinearLayout indicator, ViewPager pager) {
        // The four-argument form uses style 0, which also overwrites any style left over from an
        // earlier show.
        show(context, gifts, indicator, pager, 0);
    }

    /** 显示礼物（替换面板上原来的页和圆点） */
    public void show(Context context, List<GiftB> gifts, LinearLayout indicator, ViewPager pager, int style) {
        this.style = style;
        showPages(context, gifts, indicator, pager);
    }

    @Override
    protected BaseAdapter pageAdapter(Context context, List<GiftB> gifts) {
        // The forwarding reads the listener when a gift is clicked. A listener set after show
        // still reaches pages that were already built, and after release a click is ignored.
        return new GiftAdapter(context, gifts, new GiftClickListener() {
            @Override
            public void onGiftClick(int position, View itemView, GiftB gift) {
                if (listener != null) {
                    listener.onGiftClick(position, itemView, gift);
                }
            }
        }, style);
    }
}
