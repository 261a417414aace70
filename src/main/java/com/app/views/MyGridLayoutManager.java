/*
 * Lets the grid be frozen. After setScrollEnabled(false), both directions report no scrolling, so
 * the RecyclerView does not scroll itself. Turning it back on restores whatever the grid's
 * orientation allows.
 */
package com.app.views;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 可以关掉滚动的网格布局管理器（放在能滚动的页面里时关掉，由外面滚）
 */
public class MyGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && super.canScrollVertically();
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && super.canScrollHorizontally();
    }
}
