/*
 * A process-wide singleton that keeps the chat page's emoji click listener. On show it hands that
 * listener, the emoji list, the dot container and the pager to the EmojiPagerHelper singleton,
 * which builds the pages. Unlike the game and gift panels, it does not extend PagedGridPanel.
 */
package com.app.yuewangame.chatMessage.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.app.model.protocol.bean.EmojiB;
import com.app.yuewangame.chatMessage.emoji.EmojiClickListener;
import com.app.yuewangame.chatMessage.emoji.EmojiPagerHelper;

import java.util.List;

/**
 * 聊天页的表情面板（共用一份）：把表情分页放进页面给的 ViewPager，每页一排小圆点；点了表情交给 listener。
 * 分页和圆点由 EmojiPagerHelper 完成
 */
public class EmojiPanel {
    private static EmojiPanel instance;
    private EmojiClickListener listener;

    public static synchronized EmojiPanel getInstance() {
        if (instance == null) {
            instance = new EmojiPanel();
        }
        return instance;
    }

    /** 要在 show 之前设好：已经建好的页拿到的是建页时的 listener */
    public void setListener(EmojiClickListener listener) {
        this.listener = listener;
    }

    /** 显示表情（替换面板上原来的页和圆点） */
    public void show(Context context, List<EmojiB> emojis, LinearLayout indicator, ViewPager pager) {
        // For null or empty input it returns before touching the indicator, so the earlier pages
        // and dots stay.
        if (context == null || emojis == null || emojis.isEmpty() || indicator == null || pager == null) {
            return;
        }
        indicator.removeAllViews();
        EmojiPagerHelper helper = EmojiPagerHelper.getInstance();
        // The listener is passed to the helper before init so the pages that init builds receive
        // it.
        helper.setListener(listener);
        helper.init(context, emojis, indicator, pager);
    }

    /** 页面关掉时：放开页面、控件和 listener */
    public void release() {
        listener = null;
        EmojiPagerHelper.getInstance().release();
    }
}
