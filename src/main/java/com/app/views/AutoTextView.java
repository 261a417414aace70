/*
 * A TextView that every constructor sets up, through init, as a single-line marquee that starts
 * without user focus.
 */
package com.app.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字（游戏大厅的广播）：一行，放不下时自己从右往左滚动，不用拿到焦点
 */
public class AutoTextView extends TextView {

    public AutoTextView(Context context) {
        super(context);
        init();
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee indefinitely.
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The marquee also needs the view to be selected. Together with isFocused always returning
        // true, this makes the text scroll as soon as it overflows.
        setSelected(true);
    }

    /** 跑马灯只在有焦点时滚动：总说有焦点 */
    @Override
    public boolean isFocused() {
        return true;
    }
}
