/*
 * Stand-in for FlycoTabLayout's CommonTabLayout (no served artifact): a row of equal tabs, each a
 * title (and icon when the entity gives one) with an underline under the selected tab and a red dot
 * that showDot/hideMsg turn on and off. Tapping a tab selects it and tells the listener; it follows
 * no ViewPager by itself.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class CommonTabLayout extends FrameLayout {

    /**
     * Fixed colours in this stub, whereas the library's CommonTabLayout reads its text and
     * indicator colours from the view's XML attributes.
     */
    private static final int TEXT_SELECTED = 0xFF333333;
    private static final int TEXT_UNSELECTED = 0xFF999999;
    private static final int INDICATOR = 0xFFFF3D80;
    private static final int DOT = 0xFFFF3B30;

    private final LinearLayout tabsContainer;
    private final ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private final ArrayList<TextView> titles = new ArrayList<>();
    private final ArrayList<View> indicators = new ArrayList<>();
    private final ArrayList<View> dots = new ArrayList<>();
    private int currentTab;
    private OnTabSelectListener listener;

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Replaces the tabs with one per entity. */
    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        // Only null is refused here. The library's CommonTabLayout throws the same exception for
        // an empty list, while this stub accepts one and shows no tabs.
        if (tabEntitys == null) {
            throw new IllegalStateException("TabEntitys can not be NULL");
        }
        tabEntities.clear();
        tabEntities.addAll(tabEntitys);
        tabsContainer.removeAllViews();
        titles.clear();
        indicators.clear();
        dots.clear();
        for (int i = 0; i < tabEntities.size(); i++) {
            addTab(i, tabEntities.get(i).getTabTitle());
        }
        if (currentTab >= tabEntities.size()) {
            currentTab = 0;
        }
        updateTabSelection();
    }

    private void addTab(final int position, String title) {
        Context context = getContext();
        FrameLayout tab = new FrameLayout(context);

        // The title and its dot sit together in the middle of the tab.
        FrameLayout titleBox = new FrameLayout(context);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(14);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(dp(6), dp(6), dp(6), dp(6));
        titleBox.addView(titleView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View dot = new View(context);
        GradientDrawable dotShape = new GradientDrawable();
        dotShape.setShape(GradientDrawable.OVAL);
        dotShape.setColor(DOT);
        dot.setBackground(dotShape);
        dot.setVisibility(View.GONE);
        titleBox.addView(dot, new LayoutParams(dp(8), dp(8), Gravity.TOP | Gravity.END));
        tab.addView(titleBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        View indicator = new View(context);
        indicator.setBackgroundColor(INDICATOR);
        LayoutParams indicatorParams = new LayoutParams(dp(24), dp(2), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = dp(2);
        tab.addView(indicator, indicatorParams);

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
        titles.add(titleView);
        indicators.add(indicator);
        dots.add(dot);
    }

    private void updateTabSelection() {
        for (int i = 0; i < titles.size(); i++) {
            boolean selected = i == currentTab;
            TextView titleView = titles.get(i);
            titleView.setTextColor(selected ? TEXT_SELECTED : TEXT_UNSELECTED);
            titleView.setSelected(selected);
            CustomTabEntity entity = tabEntities.get(i);
            int icon = selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon();
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            indicators.get(i).setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /** Selects a tab without telling the listener. */
    public void setCurrentTab(int currentTab) {
        if (currentTab < 0 || (!titles.isEmpty() && currentTab >= titles.size())) {
            return;
        }
        this.currentTab = currentTab;
        updateTabSelection();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    /** Shows the red dot of a tab. */
    public void showDot(int position) {
        if (position >= 0 && position < dots.size()) {
            dots.get(position).setVisibility(View.VISIBLE);
        }
    }

    /** Hides the red dot of a tab. */
    public void hideMsg(int position) {
        if (position >= 0 && position < dots.size()) {
            dots.get(position).setVisibility(View.GONE);
        }
    }
}
