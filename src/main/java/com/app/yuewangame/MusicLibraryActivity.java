/*
 * Hosts the music library: a two-tab pager with "my music" and "hot music" fragments, a play bar,
 * and a "more" popup that leads to local music or an upload notice. The MusicPlayBar is built in
 * initViews, started in onAfterCreate, and released on back and in onDestroy. Player callbacks
 * arrive here through MusicPlayerListener and are forwarded to the two fragments, which the
 * activity keeps as fields and hands to the pager adapter. The official website address is fetched
 * asynchronously at start and is used only to complete the upload notice text.
 */
package com.app.yuewangame;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.app.activity.YWBaseActivity;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.model.protocol.ProductChannelsDetailP;
import com.app.model.protocol.bean.Music;
import com.app.yuewangame.fragment.HotMusicFragment;
import com.app.yuewangame.fragment.HotMusicFragment2;
import com.app.yuewangame.iview.MusicHost;
import com.app.yuewangame.iview.MusicPlayerListener;
import com.player.MusicPlayBar;
import com.yougeng.main.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MusicLibraryActivity extends YWBaseActivity implements View.OnClickListener,
        MusicHost, MusicPlayerListener {

    private TabLayout tabLayout;

    private ViewPager viewPager;

    private ImageView backImage, moreImage;

    private LinearLayout localMusicLayout, uploadMusicLayout;

    private View popupView;

    private PopupWindow morePopup;

    private List<String> titles = new ArrayList<>();

    private HotMusicFragment2 myMusicFragment;

    private HotMusicFragment hotMusicFragment;

    private MusicPlayBar playController;

    private View playView;

    /**
     * Empty until the product-channel request succeeds; an upload notice shown before then has
     * nothing appended.
     */
    private String officialWebsite = "";

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        setContentView(R.layout.activity_musiclibrary);
        initViews();
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        // The play bar is started only here, after onCreateContent has built it in initViews.
        playController.start();
    }

    private void initViews() {
        loadOfficialWebsite();
        tabLayout = (TabLayout) findViewById(R.id.tabs_music_lib);
        playView = findViewById(R.id.view_music_play);
        viewPager = (ViewPager) findViewById(R.id.view_pager_music);
        backImage = (ImageView) findViewById(R.id.img_music_lib_back);
        moreImage = (ImageView) findViewById(R.id.img_music_lib_more);
        // These same instances are returned by MusicPagerAdapter.getItem and receive the player
        // callbacks below.
        myMusicFragment = new HotMusicFragment2();
        hotMusicFragment = new HotMusicFragment();
        playController = new MusicPlayBar(getApplicationContext(), playView);
        playController.setPlayerListener(this);
        // The popup layout is inflated once here and reused by every showMorePopup call; its two
        // rows are wired in addViewAction.
        popupView = LayoutInflater.from(this).inflate(R.layout.item_popup_music, null, false);
        uploadMusicLayout = (LinearLayout) popupView.findViewById(R.id.layout_pop_upload_music);
        localMusicLayout = (LinearLayout) popupView.findViewById(R.id.layout_pop_local_music);
        titles.add(getString(R.string.string_my_music));
        titles.add(getString(R.string.string_hot_music));
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        MusicPagerAdapter adapter = new MusicPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // setupWithViewPager rebuilds the tabs from the adapter's getPageTitle, which reads the
        // same titles list, so the labels shown come from there.
        tabLayout.setupWithViewPager(viewPager);
        // Posted so the margin change runs on a later UI pass, after setupWithViewPager has
        // created the tab views.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                setTabIndicatorPadding(tabLayout, 10, 10);
            }
        });

    }

    private void loadOfficialWebsite() {
        AppController.getInstance().getProductChannelsDetail(new DataCallback() {

            @Override
            public void dataCallback(Object object) {
                // The result is cast to ProductChannelsDetailP; only a non-null response with no
                // error updates the field.
                saveOfficialWebsite((ProductChannelsDetailP) object);
            }

            public void saveOfficialWebsite(ProductChannelsDetailP object) {
                if (object != null && object.isErrorNone()) {
                    officialWebsite = object.getOfficial_website();
                }
            }
        });
    }

    @Override
    protected void addViewAction() {
        super.addViewAction();
        backImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);
        localMusicLayout.setOnClickListener(this);
        uploadMusicLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_music_lib_back:
                onBackPressed();
                break;
            case R.id.img_music_lib_more:
                showMorePopup();
                break;
            case R.id.layout_pop_local_music:
                goTo(LocalMusicActivity.class);
                dismissMorePopup();
                break;
            case R.id.layout_pop_upload_music:
                // Joins the tip text with the website address; the dialog's button just closes it.
                String message = getString(R.string.string_music_upload_tip_message) + officialWebsite;
                AlertDialog exeDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.txt_determine, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).create();
                exeDialog.show();
                dismissMorePopup();
                break;
            default:
                break;
        }

    }

    public void showMorePopup() {
        // Created on first use and reused after that; a popup that is already showing is dismissed
        // first, so it reopens with the settings below.
        if (morePopup == null) {
            morePopup = new PopupWindow(popupView,
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        if (morePopup.isShowing()) morePopup.dismiss();
        morePopup.setAnimationStyle(R.style.popwin_anim_style);
        morePopup.setOutsideTouchable(false);
        morePopup.setFocusable(true);
        // A transparent background drawable is set, and being focusable lets the popup take key
        // events such as back.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        morePopup.setBackgroundDrawable(dw);
        // Anchored under the more icon and shifted 20 px to the right.
        morePopup.showAsDropDown(moreImage, 20, 0);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // Dims the whole window to half opacity while the popup is up; the dismiss listener
        // restores full opacity however the popup closes.
        layoutParams.alpha = 0.5f;
        getWindow().setAttributes(layoutParams);
        morePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                layoutParams.alpha = 1f;
                getWindow().setAttributes(layoutParams);
            }
        });
    }

    public void dismissMorePopup() {
        if (morePopup != null) {
            morePopup.dismiss();
        }
    }

    /**
     * 刷新我的音乐
     */
    public void refreshMyMusic() {
        if (myMusicFragment != null) {
            myMusicFragment.reloadList();
        }
    }

    public void setTabIndicatorPadding(final TabLayout tabs,
                                       final int leftTabDp,
                                       final int rightTabDp) {
        // Reads the private field "slidingTabIndicator" by reflection. getDeclaredField does not
        // search superclasses, so the field is found only when tabs is exactly a TabLayout.
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (final NoSuchFieldException e) {
            e.printStackTrace();
        }
        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (final IllegalAccessException e) {
            e.printStackTrace();
        }
        // Converts dp to pixels with the system display density and truncates; 10 dp at density
        // 3.0 gives 30 px.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                leftTabDp, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                rightTabDp, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 gives every tab an equal share of the strip, with the given
            // margins on both sides and padding cleared.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

    class MusicPagerAdapter extends FragmentPagerAdapter {

        public MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the my-music fragment and 1 the hot list; getCount of 2 keeps other
            // positions from being requested.
            return position == 0 ? myMusicFragment :
                    position == 1 ? hotMusicFragment : null;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onPlayerStopped() {
        playController.showParentView();
    }

    @Override
    public void onMusicSelected(Music music) {
        if (hotMusicFragment != null) {
            // Tells the hot list to reset the download state of the newly selected track.
            hotMusicFragment.resetMusicDownload(music);
        }
    }
    @Override
    public void onMusicFinished(Music music) {
        // Finish, stop and pause all run the same refresh of both fragments, passing false.
        hotMusicFragment.onDataUpdated(false);
        myMusicFragment.updateEmptyState(false);
    }

    @Override
    public void onPlaybackStopped() {
        hotMusicFragment.onDataUpdated(false);
        myMusicFragment.updateEmptyState(false);
    }

    @Override
    public void onPlaybackPaused() {
        hotMusicFragment.onDataUpdated(false);
        myMusicFragment.updateEmptyState(false);
    }

    @Override
    public void showMessage3(int message) {
        showToast(message);
    }

    @Override
    protected void onDestroy() {
        // Releases the player before the base teardown. onBackPressed releases it as well, so
        // release can run twice when back closes the screen.
        playController.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        playController.release();
        super.onBackPressed();
    }
}
