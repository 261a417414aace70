/*
 * Shows the hot room list with an optional banner header above it. HotRoomPresenter loads rooms
 * and banners. HotRoomAdapter pages through loadFirstPage and loadNextPage, and the fragment ends
 * the pull indicators when the presenter reports back. Banners come from the cached data in
 * FRuntimeData at setup, or later through onBannersLoaded, which fills an empty cache and adds the
 * header once. Entering a room logs an analytics event, then hands an id, a channel and the
 * current activity class to AppController.
 */
package com.app.yuewangame.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.controller.AppController;
import com.app.form.UserForm;
import com.app.fragment.BaseFragment;
import com.app.image.RoundedCorners.ImageAlign;
import com.app.model.FRuntimeData;
import com.app.model.RuntimeData;
import com.app.model.protocol.bean.BannerB;
import com.app.model.protocol.bean.RoomsTypeB;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.yuewangame.adapter.HotRoomAdapter;
import com.app.yuewangame.presenter.HotRoomPresenter;
import com.app.yuewangame.view.HotRoomView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.yougeng.main.R;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 热门 房间列表
 */
public class HotRoomFragment extends BaseFragment implements HotRoomView {

    private PullToRefreshListView listView;

    private HotRoomAdapter adapter;

    private HotRoomPresenter presenter;

    private ImageLoader imageLoader = new ImageLoader(0);

    /**
     * Fixed descriptor with type "hot" and value 1, built in onCreateView and returned by
     * getRoomsType.
     */
    private RoomsTypeB roomsType;

    private Handler handler = new Handler();

    private Banner banner = null;

    /**
     * Time of the last banner tap; taps within 200 ms of it are dropped.
     */
    private long lastClickTime;

    private int[] platinumDrawables = {R.drawable.platinum1,
            R.drawable.platinum2};


    @Override
    protected BasePresenter createPresenter() {
        if (presenter == null) {
            presenter = new HotRoomPresenter(this);
        }
        return presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotroom, container,
                false);
        roomsType = new RoomsTypeB();
        roomsType.setName("热门");
        roomsType.setType("hot");
        roomsType.setValue(1);
        bindRootView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initHotList();

        initRefreshListener();
    }

    private void addBannerHeader() {

        // The header is added only when the cache holds at least one hot banner. Otherwise banner
        // stays null and setupBanner skips its view work.
        if (FRuntimeData.getInstance().getBannerP() != null && FRuntimeData.getInstance().getBannerP().getHot_banners().size() > 0) {
            //添加 banner
            View bannerLayout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_banner, null);
            banner = (Banner) bannerLayout.findViewById(R.id.banner);
            setupBanner(FRuntimeData.getInstance().getBannerP().getHot_banners());

            //设置banner样式
            banner.setBannerStyle(1);
            //设置指示器位置（当banner模式中有指示器时）
            banner.setIndicatorGravity(7);

            ListView refreshableView = listView.getRefreshableView();

            refreshableView.addHeaderView(bannerLayout);
        }

    }

    private void setupBanner(final List<BannerB> banners) {

        // The two lists are filled in the same order, so index k of images and urls belongs to the
        // same banner.
        final List<String> images = new ArrayList<>();
        final List<String> urls = new ArrayList<>();
        for (BannerB bannerB : banners) {
            urls.add(bannerB.getUrl());
            images.add(bannerB.getImage_url());
        }

        if (banner != null) {

            // A single image is not auto-played; two or more rotate every 5000 ms.
            if (images.size() > 1) {
                //设置是否循环展示
                banner.isAutoPlay(true);
            } else {
                banner.isAutoPlay(false);
            }

            //设置轮播间隔时间
            banner.setDelayTime(5000);

            banner.setImages(images, new Banner.OnLoadImageListener() {
                @Override
                public void OnLoadImage(ImageView view, Object path) {
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageLoader.displayRoundImage((String) path, view, 10,
                            ImageAlign.ALL, R.drawable.icon_banner_default, null);
                }
            });

            banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {
                @Override
                public void OnBannerClick(View view, int position) {

                    // lastClickTime is updated even on a dropped tap, so rapid taps keep being
                    // dropped. Example: taps at 0, 150 and 300 ms. The first passes, the second
                    // comes 150 ms after it and is dropped, and the third comes 150 ms after the
                    // second and is dropped too. Positions here start at 1, so position 1 maps to
                    // banners.get(0).
                    if ((System.currentTimeMillis() - lastClickTime) > 200) {
                        presenter.reportBannerClick(banners.get(position - 1).getId());
                        presenter.getController().getRouter().openUrl(urls.get(position - 1));
                    }
                    lastClickTime = System.currentTimeMillis();
                }
            });

        }
    }

    private void initHotList() {
        listView = (PullToRefreshListView) findView(R.id.prl_view_hot);

        listView.setMode(Mode.BOTH);

        // The header is added before setAdapter below, since older ListView versions reject
        // addHeaderView once an adapter is set.
        adapter = new HotRoomAdapter(getActivity(),
                listView.getRefreshableView(), presenter);

        addBannerHeader();

        listView.setAdapter(adapter);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                adapter.loadFirstPage();
            }
        }, 800); // 延迟 800ms 刷新列表
    }

    private void initRefreshListener() {
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts paging from the first page and pull-up asks the adapter for
                // the next one.
                adapter.loadFirstPage();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                adapter.loadNextPage();
            }
        });
    }

    /**
     * The null check covers a call made before createPresenter ran.
     */
    public void refreshHotRooms() {
        if (presenter != null) {
            presenter.refreshRooms();
        }
    }


    @Override
    public void onBannersLoaded(List<BannerB> hotBanners) {

        // The cache is filled only when it exists and has no hot banners, so a non-empty cache is
        // kept as it is.
        if (FRuntimeData.getInstance().getBannerP() != null && FRuntimeData.getInstance().getBannerP().getHot_banners().size() == 0) {
            FRuntimeData.getInstance().getBannerP().setHot_banners(hotBanners);
        }

        // A header count of zero means no banner header yet. addBannerHeader then reads the cache
        // just filled, so repeated callbacks add the header only once.
        if (listView.getRefreshableView().getHeaderViewsCount() == 0) {
            addBannerHeader();
        }
        // If no header could be added and banner is still null, setupBanner does nothing.
        setupBanner(hotBanners);
    }

    @Override
    public RoomsTypeB getRoomsType() {
        return roomsType;
    }

    @Override
    public void onRefreshDone() {
        // Resets both the adapter's loading state and the pull indicator.
        adapter.stopLoading();
        listView.onRefreshComplete();
    }

    @Override
    public void enterRoom(int room_id, int position, String channel_name) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("src", "房间列表");
        MobclickAgent.onEvent(getActivity(), "10007", map);
        UserForm userForm = new UserForm();
        userForm.room_id = room_id;
        userForm.channel_name = channel_name;
        // The form records the current activity's class, so RuntimeData must have a current
        // activity here.
        userForm.aClass = (Class<? extends Activity>) RuntimeData.getInstance().getCurrentActivity().getClass();
        AppController.getInstance().enterRoomFrom(this, userForm);
    }


    @Override
    public void requestDataFail(String error) {
        // Failures are only shown as a toast; requestDataFinish closes the pull indicator.
        showToast(error);
    }

    @Override
    public void requestDataFinish() {
        listView.onRefreshComplete();
    }
}
