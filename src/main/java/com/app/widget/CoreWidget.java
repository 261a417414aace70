/*
 * A FrameLayout subclass that adds nothing but the three standard view constructors, so it can be
 * created in code or inflated from XML.
 */
package com.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 页面主体控件的基类（网页页面的 WebWidget 是它）：页面在 onCreateWidget 里把它交给基类
 */
public class CoreWidget extends FrameLayout {

    public CoreWidget(Context context) {
        super(context);
    }

    public CoreWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoreWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
