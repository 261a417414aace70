/*
 * Stand-in for FlycoTabLayout's SlidingTabLayout (no served artifact): a scrollable row of titled
 * tabs bound to a ViewPager. The selected tab (underlined) follows the pager's page; tapping a tab
 * turns the pager to it and tells the listener.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Fixed colours in this stub, whereas the library's SlidingTabLayout reads its text and
     * indicator colours from the view's XML attributes.
     */
    private static final int TEXT_SELECTED = 0xFF333333;
    private static final int TEXT_UNSELECTED = 0xFF999999;
    private static final int INDICATOR = 0xFFFF3D80;

    private final LinearLayout tabsContainer;
    private final ArrayList<TextView> titles = new ArrayList<>();
    private final ArrayList<View> indicators = new ArrayList<>();
    private ViewPager viewPager;
    private int currentTab;
    private OnTabSelectListener listener;

    /**
     * Only a finished page change moves the selection here. The library's SlidingTabLayout also
     * moves its indicator along while the pager is dragged, through onPageScrolled.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
        }
    };

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Binds the pager and shows one tab per title; the selected tab starts at the pager's page. */
    public void setViewPager(ViewPager vp, String[] titles) {
        if (vp == null || vp.getAdapter() == null) {
            throw new IllegalStateException("ViewPager or ViewPager adapter can not be NULL !");
        }
        // Titles are checked only for null or empty. The library's SlidingTabLayout also throws
        // when their count differs from the adapter's page count, which this stub does not check.
        if (titles == null || titles.length == 0) {
            throw new IllegalStateException("Titles can not be EMPTY !");
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = vp;
        viewPager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        this.titles.clear();
        indicators.clear();
        for (int i = 0; i < titles.length; i++) {
            addTab(i, titles[i]);
        }
        selectTab(vp.getCurrentItem());
    }

    private void addTab(final int position, String title) {
        Context context = getContext();
        FrameLayout tab = new FrameLayout(context);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        tab.addView(titleView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        View indicator = new View(context);
        indicator.setBackgroundColor(INDICATOR);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(dp(24), dp(2), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(2);
        tab.addView(indicator, indicatorParams);
        tab.setPadding(dp(16), 0, dp(16), 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = viewPager != null ? viewPager.getCurrentItem() : currentTab;
                if (current != position) {
                    setCurrentTab(position);
                    if (listener != null) {
                        listener.onTabSelect(position);
                    }
                } else if (listener != null) {
                    listener.onTabReselect(position);
                }
            }
        });
        // Wide enough tabs scroll; narrow ones share the width.
        tabsContainer.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        titles.add(titleView);
        indicators.add(indicator);
    }

    private void selectTab(int position) {
        if (position < 0 || position >= titles.size()) {
            return;
        }
        currentTab = position;
        for (int i = 0; i < titles.size(); i++) {
            boolean selected = i == position;
            titles.get(i).setTextColor(selected ? TEXT_SELECTED : TEXT_UNSELECTED);
            titles.get(i).setSelected(selected);
            indicators.get(i).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
        final View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Brings the selected tab into view, centred when the row is wider than the screen.
                    smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
                }
            });
        }
    }

    /** Selects a tab; with a pager bound, the pager turns to that page. */
    public void setCurrentTab(int currentTab) {
        if (viewPager != null && viewPager.getAdapter() != null
                && currentTab >= 0 && currentTab < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(currentTab);
        }
        selectTab(currentTab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
