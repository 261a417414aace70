/*
 * Shows a contribution leaderboard as three pages in a ViewPager, with a matching row of day, week
 * and total buttons. The fragments list is filled before the adapter is built from it. Its order
 * ties each button to page index 0, 1 and 2. Tapping a button moves the pager and restyles the
 * buttons, while swiping restyles them through onPageSelected, so the highlighted button follows
 * the page either way.
 */
package com.app.yuewangame;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.app.activity.YWBaseActivity;
import com.app.yuewangame.adapter.AutoPagerAdapter;
import com.app.yuewangame.fragment.ContributionFragment;
import com.app.yuewangame.fragment.ContributionFragment2;
import com.app.yuewangame.fragment.DayContributionFragment;

import java.util.ArrayList;
import java.util.List;

public class ContributionActivity extends YWBaseActivity implements View.OnClickListener{

    ViewPager viewPager;
    AutoPagerAdapter pagerAdapter;
    Button dayButton, weekButton, totalButton;
    /**
     * Shared with AutoPagerAdapter; initFragments must fill it before initViews builds the
     * adapter.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(com.yougeng.main.R.layout.activity_contribution);
        super.onCreateContent(savedInstanceState);
        setTitle("Hi币贡献榜");

        initFragments();
        initViews();
        initClickListeners();
    }

    private void initClickListeners() {
        setLeftPic(com.yougeng.main.R.drawable.icon_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        dayButton.setOnClickListener(this);
        weekButton.setOnClickListener(this);
        totalButton.setOnClickListener(this);
    }

    private void initViews() {
        viewPager = (ViewPager)findViewById(com.yougeng.main.R.id.view_pager);
        dayButton = (Button)findViewById(com.yougeng.main.R.id.btn_day_contribution);
        weekButton = (Button)findViewById(com.yougeng.main.R.id.btn_week_contribution);
        totalButton = (Button)findViewById(com.yougeng.main.R.id.btn_total_contribution);

        pagerAdapter = new AutoPagerAdapter(this, getSupportFragmentManager(), fragments);
        viewPager.setCurrentItem(0);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 with three pages keeps every fragment alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the buttons in step when the user swipes instead of tapping.
                updateTabs(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * The order sets the page indices: 0 is day, 1 is week (ContributionFragment2) and 2 is total
     * (ContributionFragment), matching onClick and updateTabs.
     */
    private void initFragments() {
        fragments.add(new DayContributionFragment());
        fragments.add(new ContributionFragment2());
        fragments.add(new ContributionFragment());
    }

    /**
     * Resets all three buttons to the grey style, then highlights the one for position. Any
     * position other than 0 or 1 highlights the total button.
     */
    public void updateTabs(int position){
        dayButton.setBackgroundResource(com.yougeng.main.R.drawable.shape_btn_conversation);
        dayButton.setTextColor(Color.parseColor("#A4A4A4"));
        weekButton.setBackgroundResource(com.yougeng.main.R.drawable.shape_btn_conversation);
        weekButton.setTextColor(Color.parseColor("#A4A4A4"));
        totalButton.setBackgroundResource(com.yougeng.main.R.drawable.shape_btn_conversation);
        totalButton.setTextColor(Color.parseColor("#A4A4A4"));
        if(position == 0){
            dayButton.setBackgroundResource(com.yougeng.main.R.drawable.shape_loginregister_btn_sel);
            dayButton.setTextColor(Color.parseColor("#FFFFFF"));
        }else if(position == 1){
            weekButton.setBackgroundResource(com.yougeng.main.R.drawable.shape_loginregister_btn_sel);
            weekButton.setTextColor(Color.parseColor("#FFFFFF"));

        }else{
            totalButton.setBackgroundResource(com.yougeng.main.R.drawable.shape_loginregister_btn_sel);
            totalButton.setTextColor(Color.parseColor("#FFFFFF"));
        }
    }

    @Override
    public void onClick(View v) {
        // Each case moves the pager and restyles the buttons directly. When the page actually
        // changes, onPageSelected calls updateTabs again, which does no harm because it restyles
        // all three buttons from scratch.
        switch (v.getId()) {
            case com.yougeng.main.R.id.btn_day_contribution: {
                viewPager.setCurrentItem(0);
                updateTabs(0);
            }
            break;
            case com.yougeng.main.R.id.btn_week_contribution: {
                viewPager.setCurrentItem(1);
                updateTabs(1);
            }
            break;
            case com.yougeng.main.R.id.btn_total_contribution: {
                viewPager.setCurrentItem(2);
                updateTabs(2);
            }
            break;
        }
    }
}
