/*
 * A ViewPager whose height, when the parent does not fix it, is the tallest child measured without
 * a height limit, plus the top and bottom padding. Width and paging behave as in a normal
 * ViewPager.
 */
package com.app.yuewangame.chatMessage.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度随内容的 ViewPager（放在滚动的页面里用）：高度是各页里最高的那一页，
 * 不用在布局里写死高度；左右滑动照常翻页
 */
public class NoViewpager extends ViewPager {

    public NoViewpager(Context context) {
        super(context);
    }

    public NoViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With an EXACTLY spec the parent's height is kept. Only children already attached are
        // measured, so pages the adapter has not yet instantiated do not affect the height.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int height = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                height = Math.max(height, child.getMeasuredHeight());
            }
            // If no child has any height, for example before any page exists, the original spec
            // goes to super unchanged.
            if (height > 0) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
