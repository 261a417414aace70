/*
 * Search screen with three tabs, in order: rooms, friends and families, each shown by its own
 * fragment in a ViewPager linked to a TabLayout. fragments and tabTitles are filled in the same
 * order, so an index means the same page in both, and TabPagerAdapter reads from both by position.
 * An optional UserForm parameter supplies a nickname and search type, which go only to the room
 * search fragment and only when the search type is non-empty.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.app.activity.YWBaseActivity;
import com.app.form.UserForm;
import com.app.utils.CommonUtils;
import com.app.yuewangame.fragment.FindFamilyFragment;
import com.app.yuewangame.fragment.SearchFriendFragment;
import com.app.yuewangame.fragment.SearchRoomFragment;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

public class SearchModuleActivity extends YWBaseActivity {
    // 导航条
    private TabLayout tabLayout;
    // 内容区域，联合TabLayout
    private ViewPager viewPager;
    // 标题
    private List<String> tabTitles = new ArrayList<>();
    /**
     * Both default to empty and keep that value when no parameter is passed.
     */
    private String nickName = "";
    private String searchType = "";
    // ViewPager内展示的fragment内容
    private List<Fragment> fragments = new ArrayList<>();

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_search);
        super.onCreateContent(savedInstanceState);
        initViews();
    }

    private void initViews() {
        setLeftPic(com.app.hx.R.drawable.img_black_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setTitle("搜索");

        if (getParam() != null) {
            UserForm form = (UserForm) getParam();
            nickName = form.nickName;
            searchType = form.search_Type;
        }

        SearchRoomFragment searchRoomFragment = new SearchRoomFragment(); //搜索房间
        // Without a search type the room fragment gets no arguments at all, not even the nickname.
        if (!TextUtils.isEmpty(searchType)) {
            Bundle bundle = new Bundle();
            bundle.putString("name", nickName);
            bundle.putString("search_type", searchType);
            searchRoomFragment.setArguments(bundle);
        }

        fragments.add(searchRoomFragment);
        fragments.add(new SearchFriendFragment());//搜索好友
        fragments.add(new FindFamilyFragment());//搜索家族
        tabLayout = (TabLayout) findViewById(R.id.tabs_title);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        tabTitles.add(getString(R.string.txt_search_room));
        tabTitles.add(getString(R.string.txt_search_friend));
        tabTitles.add(getString(R.string.txt_search_family));
        // setupWithViewPager below fills the tabs from the adapter's getPageTitle, so the titles
        // shown come from tabTitles by position.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(tabTitles.get(2)));

        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        //预加载页面设置
        viewPager.setOffscreenPageLimit(2);
        // Posted so the padding is applied after the tab views have been created and laid out,
        // with 35 on each side.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                //设置导航条的内边距
                CommonUtils.setIndicatorPadding(tabLayout, 35, 35);
            }
        });
    }

    class TabPagerAdapter extends FragmentStatePagerAdapter {
        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the fragments built in initViews instead of creating new ones, so their
            // arguments stay as set there.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Three pages, matching the three tabs and titles.
            return fragments.size();
        }

        // 覆写下列方法，返回标题
        @NonNull
        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

    }
}
