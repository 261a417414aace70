/*
 * Hosts the group join-application screen as two swipeable pages, one for applications the user
 * sent and one for applications the user reviews, chosen from a segmented tab bar. Two listeners
 * keep the tab bar and the ViewPager in step: picking a tab moves the pager, and swiping the pager
 * selects the tab. Each page's fragment is created once and cached in a field, and titles holds
 * the tab labels in page order. The activity's presenter is created lazily, and its showGroupChat
 * callback does nothing here.
 */
package com.app.yuewangame.chatMessage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.activity.YWBaseActivity;
import com.app.base.BasePresenter;
import com.app.model.protocol.GroupChatP;
import com.app.util.LogUtil;
import com.app.yuewangame.chatMessage.presenter.GroupListPresenter;
import com.app.yuewangame.chatMessage.view.GroupChatInfoView;
import com.app.yuewangame.chatMessage.fragment.GroupApplyFragment;
import com.app.yuewangame.chatMessage.fragment.GroupApplyFragment2;
import com.app.yuewangame.chatMessage.fragment.VisibleAwareFragment;
import com.app.yy.message.R;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

public class GroupApplyActivity extends YWBaseActivity implements View.OnClickListener, GroupChatInfoView {


    private SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    private GroupApplyFragment contactFragment;
    private GroupApplyFragment2 applyFragment;
    private GroupListPresenter presenter = null;
    /**
     * Labels in page order: index 0 is "sent by me" and index 1 is "reviewed by me". These must
     * match the positions used in TabPagerAdapter.getItem.
     */
    private List<String> titles = new ArrayList<>();

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_groupapply);
        super.onCreateContent(savedInstanceState);

        tabLayout = (SegmentTabLayout) findViewById(R.id.tl_3);
        viewPager = (ViewPager) findViewById(R.id.vp_contact);


        titles.add("我申请的");
        titles.add("我审核的");

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setTabData(titles.toArray(new String[titles.size()]));
        // Tab to pager: selecting a tab logs its index and moves the pager to the same page.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                LogUtil.e("XX", "联系人:" + position);
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        // Pager to tab: only onPageSelected is used, so the tab changes once a swipe settles on a
        // page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        setTitle("入群申请");
        setLeftPic(R.drawable.icon_return_arrow,this);
    }

    @Override
    protected BasePresenter getPresenter() {
        // Creates the list presenter on first call and returns the same instance afterwards.
        if(presenter == null){
            presenter = new GroupListPresenter(this);
        }
        return presenter;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.view_top_left) {
            finish();
        }
    }

    @Override
    public void showGroupChat(GroupChatP p) {

    }

    /**
     * Serves the two fixed pages. Position 0 maps to GroupApplyFragment and any other position
     * maps to GroupApplyFragment2.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The fragments are cached in the activity's fields, so repeated getItem calls for a
            // position return the same instance instead of a new one.
            VisibleAwareFragment item = null;
            if (position == 0) {
                if (contactFragment == null) {
                    contactFragment = new GroupApplyFragment();
                }
                item = contactFragment;
            } else {
                if (applyFragment == null) {
                    applyFragment = new GroupApplyFragment2();
                }
                item = applyFragment;
            }
            return item;
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the two entries in titles.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes straight into titles, so positions 0 and 1 are the only valid
            // ones.
            return titles.get(position);
        }
    }

}
