/*
 * Shows the room home screen: two tab labels above a pager of HomeItemFragment pages, a banner
 * carousel, and buttons that open the rank list, search and the user's own room. onActivityCreated
 * wires these up in a fixed order: views and tab labels first, then the pager, then the banner
 * callback, and only then the banner request that uses it. The tab labels and the pager stay in
 * step through selectTab, which is called both when a label is clicked and when the pager changes
 * page. The current user snapshot taken at start decides whether the own-room button enters a room
 * or offers to create one, and it is updated when a room is created.
 */
package com.app.yuewangame.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.form.UserForm;
import com.app.fragment.LazyFragment;
import com.app.jokes.adapter.TabPagerAdapter;
import com.app.model.FRuntimeData;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.LiveSimpleP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.BannerB;
import com.app.model.protocol.bean.BannerP;
import com.app.presenter.BasePresenter;
import com.app.presenter.ImageLoader;
import com.app.widget.CircleImageView;
import com.app.widget.ConfirmDialog;
import com.app.yuewangame.RankListActivity;
import com.app.yuewangame.SearchModuleActivity;
import com.app.yuewangame.chatMessage.widget.AppBarStateListener;
import com.yougeng.main.R;

import java.util.ArrayList;
import java.util.List;

public class NewRoomFragment extends LazyFragment implements View.OnClickListener{
    private TextView mineRoomText;
    private ViewPager viewPager;
    private TextView hotText;
    private TextView allText;
    /**
     * Time of the last banner tap in milliseconds, shared by every banner page; it starts at 0, so
     * the first tap always passes the 200 ms check in BannerAdapter.
     */
    private long lastClickTime=0;
    /**
     * One HomeItemFragment is built per entry, in this order, and each label is passed to its page
     * under the "data" argument; index 0 is the tab selected at start.
     */
    private String[] tabNames = new String[]{"热门","全部"};
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Tab labels indexed like tabNames and the pager pages; assigned in onActivityCreated, so
     * selectTab must not run before that.
     */
    private TextView[] tabViews = null;
    /**
     * Snapshot of the current user, read once in onActivityCreated; its room id decides between
     * entering a room and creating one.
     */
    private UserDetailP userDetail;
    private ViewPager bannerPager;
    private AppBarLayout appBarLayout;
    private Toolbar toolbar;



    @Override
    protected BasePresenter createPresenter() {
        // No presenter is used; network calls go straight through UserManager.
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_newroom, container,false);
        // Registered before returning so the findView lookups in onActivityCreated have a root to
        // search.
        setRootView(contentView);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userDetail = UserManager.getInstance().getCurrentUser();
        viewPager = (ViewPager)findView(R.id.view_pager);
        mineRoomText = (TextView)findView(R.id.txt_mine_room);
        mineRoomText.setOnClickListener(this);
        hotText = (TextView)findView(R.id.txt_hot);
        allText = (TextView)findView(R.id.txt_all);
        // These tags are the tab indexes that onClick passes to selectTab.
        hotText.setTag(0);
        allText.setTag(1);
        hotText.setOnClickListener(this);
        allText.setOnClickListener(this);
        tabViews = new TextView[]{hotText,allText};
        // Runs before setupViewPager, so the pager has no adapter yet and this call only styles
        // the labels; the pager is put on page 0 once its adapter is set.
        selectTab(0);
        findView(R.id.img_rank_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(RankListActivity.class);
            }
        });
        findView(R.id.img_top_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openActivity(SearchModuleActivity.class);
            }
        });
        toolbar = (Toolbar)findView(R.id.toolbar);
        appBarLayout = (AppBarLayout)findView(R.id.appbarlayout);
        // The toolbar is made visible once the bar is collapsed or part-way; the expanded state
        // leaves its visibility as it was.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, AppBarState state) {
                if (state == AppBarState.EXPANDED) {
                } else if (state == AppBarState.COLLAPSED) {
                    toolbar.setVisibility(View.VISIBLE);
                } else {
                    toolbar.setVisibility(View.VISIBLE);
                }
            }
        });
        setupViewPager();
        // bannerCallback must exist before getBanners is called, or the request would be given a
        // null callback.
        initBannerCallback();
        UserManager.getInstance().getBanners(2,bannerCallback);
    }

    private void setupViewPager(){
        for (String tabName:tabNames) {
            HomeItemFragment fragment = new HomeItemFragment();
            Bundle bundle = new Bundle();
            bundle.putString("data",tabName);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getFragmentManager(),fragments,tabNames);
        // Keeps every tab page alive, because the limit equals the page count (two here).
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(tabPagerAdapter);
        viewPager.setCurrentItem(0);
        // A swipe restyles the labels through selectTab, which then sets the pager to the page it
        // already shows.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void openMyRoom(){
        // A positive room id means the user already owns a room; otherwise, including when
        // userDetail is null, the create dialog is offered.
        if (userDetail != null && userDetail.getRoom_id() > 0) {
            enterRoom(userDetail);
        } else {
            showCreateRoomDialog();
        }
    }

    private void showCreateRoomDialog(){
        ConfirmDialog.getInstance().setCancelable(true);
        // The dialog is shown only when room tags are cached in FRuntimeData; with none cached,
        // nothing happens.
        if(FRuntimeData.getInstance().getRoomsTypeP() != null && FRuntimeData.getInstance().getRoomsTypeP().getRoom_tags().size() > 0){
            ConfirmDialog.getInstance().showTagDialog(getActivity(), FRuntimeData.getInstance().getRoomsTypeP().getRoom_tags(), null,
                    "创建房间", "创建", "", new ConfirmDialog.TagSelectListener() {
                        @Override
                        public void onTagsSelected(List<String> tagSelected) {
                            // A null or empty selection creates no room, which keeps createRoom's
                            // tags.get(0) in range.
                            if(tagSelected != null && tagSelected.size() > 0){
                                createRoom(tagSelected);
                            }
                        }
                    });
        }
    }

    /**
     * Reads the first tag and, when there is one, the second.
     */
    void createRoom(List<String> tags) {
        // The callback enters the new room on success and, as a separate check, shows any
        // non-empty error reason from the response.
        UserManager.getInstance().createRoom(tags.get(0),tags.size() > 1 ? tags.get(1) : null, new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                onRoomCreated((LiveSimpleP) obj);
            }
            public void onRoomCreated(LiveSimpleP result) {
                if (result != null && result.isErrorNone()) {
                    if (userDetail != null) {
                        // The new id is saved with the user so later openMyRoom calls enter the
                        // room instead of offering to create one; without a userDetail, nothing is
                        // stored or entered.
                        userDetail.setRoom_id(result.getId());
                        UserManager.getInstance().saveCurrentUser(userDetail);
                        enterRoom(userDetail);
                    }
                }
                if (result != null && !TextUtils.isEmpty(result.getError_reason())) {
                    requestDataFail(result.getError_reason());
                }

            }
        });
    }

    private void showBanners(BannerP data){
        bannerPager = (ViewPager)findView(R.id.layout_banner_view);
        // The pager is shown only when there are hot banners; otherwise it is made invisible and
        // still takes up its layout space.
        if(data.getHot_banners().size()>0){
            bannerPager.setVisibility(View.VISIBLE);
            // Turning off clipping lets the neighbouring banners show at the sides of the centred
            // one, scaled by ScaleTransformer.
            bannerPager.setClipChildren(false);
            BannerAdapter bannerAdapter = new BannerAdapter(getActivity(),data.getHot_banners());
            bannerPager.setPageTransformer(true,new ScaleTransformer());
            bannerPager.setOffscreenPageLimit(3);
            bannerPager.setPageMargin(0);
            bannerPager.setAdapter(bannerAdapter);
            // Starts on the second banner so that a neighbour is visible on each side; with a
            // single banner, ViewPager clamps this to index 0.
            bannerPager.setCurrentItem(1);
        }else {
            bannerPager.setVisibility(View.INVISIBLE);
        }

    }

    private DataCallback<BannerP> bannerCallback;
    void initBannerCallback(){
        bannerCallback = new DataCallback() {
            @Override
            public void dataCallback(Object obj) {
                onBannerLoaded((BannerP)obj);
            }
            public void onBannerLoaded(BannerP result) {
                // A failed or null response leaves the banner area as it was laid out.
                if(result != null && result.isErrorNone()){
                    showBanners(result);
                }
            }
        };
    }

    /**
     * Scales pages from MIN_SCALE at one page width away up to MAX_SCALE when centred, and nudges
     * off-centre pages a couple of pixels toward the middle.
     */
    class ScaleTransformer implements ViewPager.PageTransformer{
        private static final float MIN_SCALE = 0.93f;
        private static final float MAX_SCALE = 1.02f;

        @Override
        public void transformPage(View view, float position) {
            if (position >= -1 && position <= 1) {
                // The scale is linear in distance: position 0 gives 0.93 + 1 × 0.09 = 1.02,
                // position ±0.5 gives 0.975, and position ±1 gives 0.93.
                float scaleFactor = MIN_SCALE
                        + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
                view.setScaleX(scaleFactor);
                // Pages to the right shift left and pages to the left shift right by twice the
                // scale, e.g. 0.975 × 2 = 1.95 px at position 0.5; the centred page keeps its
                // translation.
                if (position > 0)
                {
                    view.setTranslationX(-scaleFactor * 2);
                } else if (position < 0)
                {
                    view.setTranslationX(scaleFactor * 2);
                }
                view.setScaleY(scaleFactor);
            } else {
                // Pages more than one width to either side stay at MIN_SCALE.
                view.setScaleX(MIN_SCALE);
                view.setScaleY(MIN_SCALE);
            }
        }
    }

    public void enterRoom(UserDetailP userDetail) {
        UserForm goRoomForm = new UserForm();
        // Only the room id is filled in; the room controller does the rest of entering the room.
        goRoomForm.room_id = userDetail.getRoom_id();
        AppController.getRoomController().enterRoom(this, goRoomForm);
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_mine_room) {
            openMyRoom();
        } else if (v.getId() == R.id.txt_hot || v.getId() == R.id.txt_all) {
            // The tag is 0 for the first label and 1 for the second, as set in onActivityCreated.
            selectTab((Integer)v.getTag());
        }
    }

    private void selectTab(int position){
        // Every label is first reset to the normal look, so exactly one label ends up highlighted.
        for (int i=0;i<tabViews.length;i++) {
            tabViews[i].setTextColor(0xff2B2B2B);
            tabViews[i].setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
            tabViews[i].setCompoundDrawablePadding(0);
            tabViews[i].setTextSize(14);
            tabViews[i].setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
        TextView tv = tabViews[position];
        tv.setTextSize(16);
        tv.setTextColor(0xff4ED6FE);
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.setCompoundDrawablePadding(10);
        tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,null,getResources().getDrawable(R.drawable.shape_homepage_tab));
        // Guards against a call made before viewPager is assigned.
        if(viewPager!= null){
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Pages one banner view per BannerB, building a fresh view for each position and removing it
     * when the pager discards it.
     */
    class BannerAdapter extends PagerAdapter{
        private ImageLoader imageLoader = new ImageLoader(0);
        Context context;
        List<BannerB> banners;

        public BannerAdapter(Context context, List<BannerB> list) {
            this.context = context;
            this.banners = list;
        }

        @Override
        public int getCount() {
            // The list is used as given; showBanners builds this adapter only for a non-empty
            // list.
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // matches it.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_gallery_banner, container, false);
            CircleImageView gallery = (CircleImageView) view.findViewById(R.id.img_banner);
            // The small image URL only decides whether the page gets an image and a tap handler;
            // the image actually loaded is image_url, and pages without a small URL stay blank.
            if (!TextUtils.isEmpty(banners.get(position).getImage_small_url())) {
                gallery.setRoundCorner(3, 3);
                gallery.setScaleType(ImageView.ScaleType.FIT_XY);
                imageLoader.displayImage(banners.get(position).getImage_url(), gallery);
                gallery.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taps within 200 ms of the previous tap are dropped, and every tap,
                        // dropped or not, resets lastClickTime: taps at 0, 150 and 300 ms open
                        // only the first, because each later tap comes 150 ms after the one before
                        // it.
                        if ((System.currentTimeMillis() - lastClickTime) > 200) {
                            // The click is reported and the banner URL is opened without waiting;
                            // the report's result is not used.
                            UserManager.getInstance().reportBannerClick(banners.get(position).getId(), new DataCallback() {
                                @Override
                                public void dataCallback(Object obj) {
                                    onResultReceived((GeneralResultP) obj);
                                }

                                public void onResultReceived(GeneralResultP result) {

                                }
                            });
                            AppController.getInstance().getRouter().openUrl(banners.get(position).getUrl());
                        }
                        lastClickTime = System.currentTimeMillis();
                    }
                });
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the view added in instantiateItem, which is the same object it returned.
            container.removeView((View) object);
        }
    }
}
