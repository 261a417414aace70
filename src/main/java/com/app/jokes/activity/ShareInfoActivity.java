/*
 * Share screen with two tabs, friends and group chats, each backed by a fragment in a ViewPager. A
 * SegmentTabLayout with the same titles is kept in step with it in both directions. Share details
 * come from the MessageForm passed as the launch parameter and are exposed through
 * getShareDetails.
 */
package com.app.jokes.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.activity.YWBaseActivity;
import com.app.core.BasePresenter;
import com.app.jokes.adapter.TabPagerAdapter;
import com.app.jokes.protocol.MessageForm;
import com.app.jokes.ui.FriendListFragment;
import com.app.jokes.ui.GroupChatFragment;
import com.app.model.protocol.bean.ShareDetailsP;
import com.app.utils.CommonUtils;
import com.example.funnyjokeprojects.R;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表分享
 */
public class ShareInfoActivity extends YWBaseActivity {
    private   SegmentTabLayout tabLayout;
    private ViewPager viewPager;
    private ShareDetailsP shareDetails;
    // 定义Tab数据
    private String[] titles = {"好友", "群聊"};
    // 定义Fragment数据
    private List<Fragment> fragments = new ArrayList<>();
    // 定义好友列表Fragment
    private FriendListFragment friendFragment = new FriendListFragment();
    // 定义我的群聊列表Fragment
    private GroupChatFragment groupFragment = new GroupChatFragment();
    @Override
    protected BasePresenter getPresenter() {
        // No presenter; this screen only hosts the two fragments.
        return null;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_shareinfo);
        super.onCreateContent(savedInstanceState);
        setTitle("分享");
        setLeftPic(R.drawable.icon_back_finish, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Without a parameter, or without share details in it, shareDetails stays null.
        if (!CommonUtils.isEmpty(getParam())){
            MessageForm messageForm=(MessageForm)getParam();
            if (!CommonUtils.isEmpty(messageForm.getShareDetailsP())){
                shareDetails=messageForm.getShareDetailsP();
            }
        }
        viewPager=(ViewPager)findViewById(R.id.view_pager);
        tabLayout=(SegmentTabLayout)findViewById(R.id.tab_layout);
        // Each fragment gets its "type" argument before it is added: 9 for friends and 8 for group
        // chats.
        Bundle bundle1=new Bundle();
        bundle1.putInt("type",9);
        friendFragment.setArguments(bundle1);
        fragments.add(friendFragment);
        Bundle bundle2=new Bundle();
        bundle2.putInt("type",8);
        groupFragment.setArguments(bundle2);
        fragments.add(groupFragment);
        // Fragment order matches the titles order: index 0 is friends and index 1 is group chats.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        // ViewPager treats limits below 1 as 1, so the neighbouring page is still kept alive.
        viewPager.setOffscreenPageLimit(0);
        tabLayout.setTabData(titles);
    }
    /**
     * Returns null when no share details were passed in.
     */
    public ShareDetailsP getShareDetails(){
        return shareDetails;
    }
    @Override
    protected void addViewAction() {
        // A tab tap moves the pager, and a page swipe below moves the tab, so the two stay on the
        // same index.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }
}
