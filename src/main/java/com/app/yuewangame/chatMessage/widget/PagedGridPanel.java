/*
 * The shared base for the gift and game panels. showPages splits the list into pages of up to
 * eight, builds a four-column GridView for each page using the subclass's pageAdapter, and adds
 * one dot per page to the indicator. The panel keeps the pager and the dots so a page-change
 * listener can highlight the dot of the current page. release drops the listener, the page
 * listener and the dot references, so the next show must be given the views again.
 */
package com.app.yuewangame.chatMessage.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.yy.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天页面板（礼物、游戏）的共同部分：把 T 每页 8 个（4 列）放进页面给的 ViewPager，每页一个小圆点，
 * 当前页的圆点亮；选中的交给 L 类型的 listener
 */
public abstract class PagedGridPanel<T, L> {
    private static final int PAGE_SIZE = 8;
    private static final int COLUMNS = 4;

    /**
     * Protected so subclass callbacks can read the value that is current when an item is clicked.
     */
    protected L listener;
    private ViewPager pager;
    /**
     * Dot i belongs to page i; selectDot relies on this order.
     */
    private final List<ImageView> indicators = new ArrayList<>();

    public void setListener(L listener) {
        this.listener = listener;
    }

    /** 一页的格子：items 是这一页的几个 */
    protected abstract BaseAdapter pageAdapter(Context context, List<T> items);

    /** 显示 items（替换面板上原来的页和圆点） */
    protected void showPages(Context context, List<T> items, LinearLayout indicator, ViewPager pager) {
        // Null input returns without changes. An empty list is accepted: the old dots are removed
        // and the pager gets an adapter with no pages.
        if (context == null || items == null || indicator == null || pager == null) {
            return;
        }
        this.pager = pager;
        indicator.removeAllViews();
        indicators.clear();
        final List<View> pages = new ArrayList<>();
        // For example, 19 items give pages starting at 0, 8 and 16, holding 8, 8 and 3 items, plus
        // three dots.
        for (int start = 0; start < items.size(); start += PAGE_SIZE) {
            // Copying the subList into a new ArrayList means the page's adapter does not hold a
            // view of the caller's list.
            List<T> pageItems = new ArrayList<>(items.subList(start, Math.min(start + PAGE_SIZE, items.size())));
            GridView grid = new GridView(context);
            grid.setNumColumns(COLUMNS);
            grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            grid.setVerticalScrollBarEnabled(false);
            grid.setOverScrollMode(View.OVER_SCROLL_NEVER);
            grid.setGravity(Gravity.CENTER);
            grid.setAdapter(pageAdapter(context, pageItems));
            pages.add(grid);
            indicators.add(addDot(context, indicator));
        }
        pager.setAdapter(new ViewsAdapter(pages));
        // Setting the listener replaces any earlier one on this pager, so repeated shows do not
        // stack listeners.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        pager.setCurrentItem(0);
        // The first dot is highlighted directly, because setCurrentItem(0) may not call
        // onPageSelected when the pager is already on page 0.
        selectDot(0);
    }

    /** 页面关掉时：放开页面、控件和 listener */
    public void release() {
        listener = null;
        if (pager != null) {
            pager.setOnPageChangeListener(null);
            pager = null;
        }
        indicators.clear();
    }

    private static ImageView addDot(Context context, LinearLayout indicator) {
        ImageView dot = new ImageView(context);
        dot.setBackgroundResource(R.drawable.img_vp_point_normal);
        // The 18 size and 10 margins are raw pixels, not dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(18, 18);
        params.leftMargin = 10;
        params.rightMargin = 10;
        params.gravity = Gravity.CENTER_VERTICAL;
        indicator.addView(dot, params);
        return dot;
    }

    /**
     * Highlights only the dot at position and resets all the others. A position outside the list
     * leaves every dot normal.
     */
    private void selectDot(int position) {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setBackgroundResource(i == position ? R.drawable.img_vp_point_presss : R.drawable.img_vp_point_normal);
        }
    }

    /** 每页一个现成的控件 */
    static class ViewsAdapter extends PagerAdapter {
        private final List<View> views;

        ViewsAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key object for each page is its view itself, as instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            // Page views are built once in showPages and only attached here. destroyItem just
            // detaches them, so a page keeps its state when it is scrolled away and back.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
