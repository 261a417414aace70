/*
 * Hosts three NewsListFragment pages ("new", "essence" and "follow") in a ViewPager that is kept
 * in step with a CommonTabLayout, and reloads a page when it is revisited after two minutes.
 * titles and types are parallel arrays, and each fragment receives its type string in its
 * arguments. lastRefreshTimes records, per type, when a page was last counted as loaded.
 * onPageSelected reads it to decide whether to call refreshFragment, which finds the fragment by
 * its type argument and refreshes it. The right icon opens the joke editor and the left icon
 * closes the screen.
 */
package com.app.jokes.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.app.base.CommonActivity;
import com.app.i.BasePresenter;
import com.app.jokes.adapter.TabPagerAdapter;
import com.app.jokes.feed.FeedNavigator;
import com.app.jokes.ui.NewsListFragment;
import com.app.utils.CommonUtils;
import com.example.funnyjokeprojects.R;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JokesMainActivity extends CommonActivity {

    private ViewPager viewPager;
    private CommonTabLayout tabLayout;

    /**
     * The index in this list matches the index in titles and types, because the fragments are
     * built in types order.
     */
    private List<Fragment> fragments = new ArrayList<>();;



    /**
     * Parallel to types by index, so tab 1 ("精华") shows the "essence" feed. Both arrays need the
     * same length.
     */
    private String [] titles = {"最新", "精华", "关注"};
    private String [] types = {"new", "essence", "follow"};

    private ImageView leftIcon;
    private ImageView rightIcon;

    /**
     * Keyed by type string and holding times from CommonUtils.getCurrentTime(). A type with no key
     * has not been visited yet.
     */
    private  Map<String, Long> lastRefreshTimes;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_jokesmain;
    }



    @Override
    public void initViews() {
        leftIcon = (ImageView)findViewById(R.id.icon_left);
        leftIcon.setImageDrawable(getResources().getDrawable(com.app.baseProduct.R.drawable.icon_back_finish));

        rightIcon = (ImageView)findViewById(R.id.icon_right_edit);

        tabLayout = (CommonTabLayout)findViewById(R.id.tab_layout);
        viewPager = (ViewPager)findViewById(R.id.view_pager_yougeng);
        lastRefreshTimes = new HashMap<>();

        for (String type : types) {
            NewsListFragment fragment = new NewsListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", type);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
        for (int i = 0; i < titles.length; i ++) {
            // A final copy of the index, which the anonymous tab entry needs so it can read
            // titles[position] later.
            final int position = i;
            tabEntities.add(new CustomTabEntity() {

                @Override
                public String getTabTitle() {
                    return titles[position];
                }

                @Override
                public int getTabSelectedIcon() {
                    return 0;
                }

                @Override
                public int getTabUnselectedIcon() {
                    return 0;
                }
            });
        }

        tabLayout.setTabData(tabEntities);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), fragments, titles));
        // The limit is set to the page count, 3, so every page stays alive and the instances in
        // fragments remain the ones on screen when refreshFragment reaches them.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setCurrentTab(0);
        viewPager.setCurrentItem(0);
        // The first tab is shown right away, so it counts as freshly loaded. Returning to it
        // within two minutes will not reload it.
        lastRefreshTimes.put(types[0], CommonUtils.getCurrentTime());
    }

    @Override
    public void initListeners() {
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedNavigator.getInstance().openWriteJokes(null);
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);

                String currentType = types[position];
                // 判断是否已经有缓存数据, 且是否已经其实刷新
                if (! lastRefreshTimes.containsKey(currentType)){
                    lastRefreshTimes.put(currentType, CommonUtils.getCurrentTime());
                } else {
                    // 是否已经2分钟未刷新数据
                    long lastRefreshTime = lastRefreshTimes.get(currentType);
                    boolean needRefresh = CommonUtils.isExpired(120000L, lastRefreshTime);
                    if (needRefresh){
                        // 刷新列表
                        refreshFragment(currentType);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                //tab点击
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
                //tab重选
            }
        });

        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected BasePresenter getPresenter() {
        // This screen runs without a presenter.
        return null;
    }

    /**
     * Looks through the fragments for the first one whose "type" argument equals refreshType. A
     * fragment without arguments compares as "" and never matches. The timestamp is updated only
     * after refresh() returns, so if it throws, the exception is logged, the old time stays and
     * the next visit tries again.
     */
    private void refreshFragment(String refreshType) {
        for (int i = 0; i < fragments.size(); i ++){
            Fragment fragment = fragments.get(i);
            Bundle bundle = fragment.getArguments();
            String type = bundle != null ? bundle.getString("type") : "";
            if (TextUtils.equals(refreshType, type)){
                // 刷新一个 Fragment
                try {
                    NewsListFragment newsListFragment = (NewsListFragment)fragment;
                    newsListFragment.refresh();
                    lastRefreshTimes.put(refreshType, CommonUtils.getCurrentTime());
                } catch (Exception e) {
                    Log.i("XX", "JokesMainFragment外部计时刷新失败");
                }

                break;
            }
        }
    }
}
