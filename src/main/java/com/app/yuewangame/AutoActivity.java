/*
 * Shows a two-page vehicle screen: page 0 holds AutoShopFragment and page 1 holds MyAutoFragment,
 * with two text tabs kept in step with the ViewPager. onCreateContent sets the layout, calls the
 * base, then builds the fragment list, looks up the views and attaches the listeners, in that
 * order. Tab taps and page swipes both go through updateTabs, which restyles the tabs for the
 * current index.
 */
package com.app.yuewangame;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.app.activity.YWBaseActivity;
import com.app.yuewangame.adapter.AutoPagerAdapter;
import com.app.yuewangame.fragment.AutoShopFragment;
import com.app.yuewangame.fragment.MyAutoFragment;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

public class AutoActivity extends YWBaseActivity implements View.OnClickListener {
    ViewPager viewPager;
    AutoPagerAdapter adapter;
    /**
     * Filled by initFragments; the order of entries fixes the page index each tab maps to, 0 for
     * the shop and 1 for my vehicles.
     */
    List<Fragment> fragments = new ArrayList<>();

    TextView shopTab, myAutoTab;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_auto);
        super.onCreateContent(savedInstanceState);
        setTitle("座驾");
        // Order matters: the list must be filled before initViews hands it to the adapter, and
        // bindListeners needs the tabs and pager that initViews looks up, or it would call methods
        // on null views.
        initFragments();
        initViews();
        bindListeners();
        initExtras();
    }

    private void initFragments() {
        fragments.add(new AutoShopFragment());
        fragments.add(new MyAutoFragment());
    }

    private void initExtras() {
    }

    private void bindListeners() {
        shopTab.setOnClickListener(this);
        myAutoTab.setOnClickListener(this);
        // Swipes reach updateTabs through onPageSelected, so the tab highlight follows the pager
        // even when no tab was tapped.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                updateTabs(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });
    }

    private void initViews() {
        setLeftPic(R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        shopTab = (TextView) findViewById(R.id.txt_autoshop);
        myAutoTab = (TextView) findViewById(R.id.txt_myauto);
        adapter = new AutoPagerAdapter(this, getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * Resets both tabs to grey with no drawable, then gives the tab for position blue text and the
     * underline drawable; 0 picks the shop tab and every other value, such as 1, picks my
     * vehicles.
     */
    public void updateTabs(int position) {
        Drawable drawable = getResources().getDrawable(R.drawable.shape_autoshop_hg);
        // Bounds are set because setCompoundDrawables draws nothing for a drawable without bounds;
        // its minimum size is used.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                .getMinimumHeight());
        shopTab.setCompoundDrawables(null, null, null, null);
        myAutoTab.setCompoundDrawables(null, null, null, null);
        shopTab.setTextColor(Color.parseColor("#FF333333"));
        myAutoTab.setTextColor(Color.parseColor("#FF333333"));
        if (position == 0) {
            shopTab.setTextColor(Color.parseColor("#FF42CAFE"));
            shopTab.setCompoundDrawables(null, null, null, drawable);
        } else {
            myAutoTab.setTextColor(Color.parseColor("#FF42CAFE"));
            myAutoTab.setCompoundDrawables(null, null, null, drawable);
        }
    }

    @Override
    public void onClick(View view) {
        // Restyles the tab at once as well as moving the pager; if the page actually changes,
        // onPageSelected calls updateTabs again with the same index, which gives the same result.
        switch (view.getId()) {
            case R.id.txt_autoshop:
                updateTabs(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.txt_myauto:
                updateTabs(1);
                viewPager.setCurrentItem(1);
                break;
        }
    }
}
