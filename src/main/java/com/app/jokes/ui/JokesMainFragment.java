/*
 * Hosts the jokes home screen: a tab strip over a ViewPager with one NewsListFragment per menu
 * type, plus an avatar icon and a write icon. Menu types come from the FRuntimeData cache or, when
 * that is empty, from UserManager. Either way applyMenuTypes copies them into menuTypes, and
 * setupTabs builds the pages, titles and listeners from that list. lastRefreshTimes records when
 * each type's list was last counted as fresh, and page selection uses it to refresh a list again
 * after two minutes. The host activity must implement the nested RefreshListener, because onAttach
 * casts to it.
 */
package com.app.jokes.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.fragment.BaseFragment;
import com.app.form.UserForm;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.jokes.adapter.TabPagerAdapter;
import com.app.jokes.feed.FeedNavigator;
import com.app.model.FRuntimeData;
import com.app.model.protocol.MenuTypeP;
import com.app.model.protocol.bean.MenuTypeB;
import com.app.utils.CommonUtils;
import com.app.widget.CircleImageView;
import com.example.funnyjokeprojects.R;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JokesMainFragment extends BaseFragment {

    private CircleImageView leftIcon;
    private ImageView rightEditIcon;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    public RefreshListener listener;
    /**
     * Keyed by menu type. A missing key means that tab has never been selected, which
     * onPageSelected treats differently from a stale entry.
     */
    private Map<String, Long> lastRefreshTimes;
    /**
     * Rebuilt by setupTabs in the same order as menuTypes, so index i in fragments, in menuTypes
     * and in the pager all describe the same type.
     */
    private List<Fragment> fragments = new ArrayList<>();

    //tabs
    private String[] tabTitles = {"最新", "精华", "关注"};
    private String[] tabKeys = {"new", "essence", "follow"};
    private List<MenuTypeB> menuTypes = new ArrayList<MenuTypeB>();

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity != null) {
            // Throws ClassCastException if the host activity does not implement RefreshListener.
            listener = (RefreshListener) activity;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jokesmain, container, false);
        setRootView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        leftIcon = (CircleImageView) findView(R.id.icon_left);
        rightEditIcon = (ImageView) findView(R.id.icon_right_edit);
        tabLayout = (SlidingTabLayout) findView(R.id.tab_layout);
        viewPager = (ViewPager) findView(R.id.view_pager_yougeng);

        //记录各种刷新的时间，超过一定时间则刷新对应列表
        lastRefreshTimes = new HashMap<>();

        // An empty cache starts a network load, and its callback applies only a non-empty list, so
        // setupTabs is reached with at least one type from either branch.
        if (FRuntimeData.getInstance().getTypes().size() == 0) {
            this.loadMenuTypes();
        } else {
            this.applyMenuTypes(FRuntimeData.getInstance().getTypes());
        }

        configImagePicker();
    }

    /**
     * tab及子列表
     */
    void setupTabs() {
        // Cleared first so a second call does not append duplicate pages.
        fragments.clear();
        List<String> typeNameList = new ArrayList<>();
        for (int i = 0; i < menuTypes.size(); i++) {
            NewsListFragment tab = new NewsListFragment();
            //通过bundle传值
            Bundle b = new Bundle();
            // NewsListFragment reads this "type" argument in onCreateView, and refreshTab later
            // matches pages on the same key.
            b.putString("type", menuTypes.get(i).getType());
            tab.setArguments(b);
            fragments.add(tab);
            // Every type gets a fragment and a title; a type without a name gets an empty title.
            String name = menuTypes.get(i).getName();
            typeNameList.add(TextUtils.isEmpty(name) ? "" : name);
        }

        String[] titles = typeNameList.toArray(new String[typeNameList.size()]);

        TabPagerAdapter mAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments, titles);
        // Every page stays within the offscreen limit, so switching tabs keeps each list's views
        // and loaded feeds instead of rebuilding them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(mAdapter);

        if (titles != null && titles.length > 0) {
            tabLayout.setViewPager(viewPager, titles);
            // Showing the first tab by default does not fire onPageSelected, so its type is
            // stamped with the current time just below; without that, the first return to it would
            // count as a first visit and never refresh.
            tabLayout.setCurrentTab(0);
        }

        //默认fragment
        lastRefreshTimes.put(menuTypes.get(0).getType(), CommonUtils.now());

        bindListeners();
    }

    /**
     * 获取分类
     */
    private void loadMenuTypes() {
        UserManager.getInstance().getMenuTypes(new DataCallback() {
            @Override
            public void dataCallback(Object object) {
                handleMenuTypes((MenuTypeP) object);
            }

            public void handleMenuTypes(MenuTypeP result) {
                if (result != null && result.isErrorNone()) {
                    if (result.getTypes() != null && result.getTypes().size() > 0) {
                        FRuntimeData.getInstance().setTypes(result.getTypes());
                        // The types are cached first, then posted to the current thread's Looper
                        // so the tabs are built in a later message rather than inside the network
                        // callback.
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                applyMenuTypes(FRuntimeData.getInstance().getTypes());
                            }
                        });
                    }
                }
            }
        });
    }

    private void applyMenuTypes(List<MenuTypeB> types) {
        if (menuTypes.size() > 0) {
            menuTypes.clear();
        }
        menuTypes.addAll(types);
        this.setupTabs();
    }

    // 选择图片
    private void configImagePicker() {
        // ImagePicker is a shared singleton, so these settings apply to later picker launches:
        // multi-select up to 9 images, no camera entry, no cropping, and output sized 1000 by
        // 1000.
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(com.lzy.imagepicker.loader.GlideImageLoader.getInstance());   //设置图片加载器
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(false);
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(9);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);      //裁剪框的形状
        imagePicker.setFocusWidth(-1);
        imagePicker.setFocusHeight(-2);
        imagePicker.setOutPutX(1000);
        imagePicker.setOutPutY(1000);
    }

    /**
     * Uses leftIcon, which is assigned in onActivityCreated, so callers must wait until that has
     * run.
     */
    public void loadAvatar(String avatar) {
        ImageLoader imageLoader = new ImageLoader(0);
        imageLoader.displayImage(avatar, leftIcon);
    }


    private void bindListeners() {

        this.rightEditIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedNavigator.getInstance().openWriteJokes(null);
            }
        });

        this.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserForm userForm = new UserForm();
                userForm.user_id = UserManager.getInstance().getCurrentUser().getId();
                AppController.getInstance().openUserPage(userForm);
            }
        });

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab strip in sync on swipes. A type's first selection only records the
                // time. Later selections refresh the list once CommonUtils.hasElapsed reports 2 *
                // 60 * 1000 ms since the stored time; e.g. a tab stamped at 0 s and selected again
                // at 140 s is refreshed and restamped.
                tabLayout.setCurrentTab(i);

                String type = menuTypes.get(i).getType();
                if (!lastRefreshTimes.containsKey(type)) {
                    lastRefreshTimes.put(type, CommonUtils.now());
                } else {
                    if (CommonUtils.hasElapsed(2 * 60 * 1000, lastRefreshTimes.get(type))) {
                        refreshTab(type);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });


        this.tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // Tab taps only move the pager, and onPageSelected then does the refresh check, so
                // taps and swipes share one timing rule.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int i) {

            }
        });


    }

    /**
     * 刷新对应列表
     */
    private void refreshTab(String type) {
        Fragment fragment;
        Bundle bdl;

        // Finds the page whose "type" argument equals the requested type. A page without arguments
        // compares as an empty string.
        for (int i = 0; i < fragments.size(); i++) {
            fragment = fragments.get(i);
            bdl = fragment.getArguments();
            String targetListType = bdl != null ? bdl.getString("type") : "";
            if (TextUtils.equals(type, targetListType)) {
                // The timestamp is updated only when refresh() does not throw. A failure is logged
                // and keeps the old time, so the next selection tries again. The loop stops at the
                // first match.
                try {
                    ((NewsListFragment) fragment).refresh();
                    lastRefreshTimes.put(type, CommonUtils.now());
                } catch (Exception e) {
                    Log.i("XX", "JokesMainFragment外部计时刷新失败");
                }
                return;
            }

        }
    }

    public interface RefreshListener extends com.app.jokes.ui.RefreshListener {
        void onRefreshRequested();
    }
}
