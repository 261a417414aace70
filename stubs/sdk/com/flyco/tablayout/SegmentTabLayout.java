/*
 * Stand-in for FlycoTabLayout's SegmentTabLayout (no served artifact): a rounded, outlined row of
 * equal segments, the selected one filled. Tapping a segment selects it and tells the listener.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class SegmentTabLayout extends FrameLayout {

    /**
     * This stub uses one fixed accent colour for the outline, the selected fill and the unselected
     * text. The library's SegmentTabLayout reads these colours from the view's XML attributes.
     */
    private static final int ACCENT = 0xFFFF3D80;

    private final LinearLayout tabsContainer;
    private final ArrayList<TextView> tabs = new ArrayList<>();
    private int currentTab;
    private OnTabSelectListener listener;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable frame = new GradientDrawable();
        frame.setCornerRadius(dp(4));
        frame.setStroke(dp(1), ACCENT);
        frame.setColor(Color.TRANSPARENT);
        tabsContainer.setBackground(frame);
        tabsContainer.setPadding(dp(1), dp(1), dp(1), dp(1));
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Replaces the segments with one per title. */
    public void setTabData(String[] titles) {
        if (titles == null || titles.length == 0) {
            throw new IllegalStateException("Titles can not be NULL or EMPTY !");
        }
        tabsContainer.removeAllViews();
        tabs.clear();
        for (int i = 0; i < titles.length; i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setTextSize(13);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(dp(8), dp(4), dp(8), dp(4));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != position) {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            tabs.add(tab);
        }
        if (currentTab >= tabs.size()) {
            currentTab = 0;
        }
        updateTabSelection();
    }

    private void updateTabSelection() {
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == currentTab;
            TextView tab = tabs.get(i);
            tab.setSelected(selected);
            tab.setTextColor(selected ? Color.WHITE : ACCENT);
            // The fill jumps straight to the selected segment here, whereas the library's
            // SegmentTabLayout slides its indicator by default.
            if (selected) {
                GradientDrawable fill = new GradientDrawable();
                fill.setCornerRadius(dp(3));
                fill.setColor(ACCENT);
                tab.setBackground(fill);
            } else {
                tab.setBackground(null);
            }
        }
    }

    /** Selects a segment without telling the listener. */
    public void setCurrentTab(int currentTab) {
        if (currentTab < 0 || (!tabs.isEmpty() && currentTab >= tabs.size())) {
            return;
        }
        this.currentTab = currentTab;
        updateTabSelection();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }
}
