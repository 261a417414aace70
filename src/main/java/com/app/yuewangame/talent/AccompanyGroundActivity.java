/*
 * Shows a two-page ViewPager of AccompanyListFragment lists under a pair of tab headers. Page 0
 * holds the list created with accompany_type 1 and page 1 the list created with accompany_type 0.
 * Header taps and page swipes both restyle the headers and update microSelected, which is true
 * exactly while page 0 is current, so the flag and the pager stay in step whichever way the page
 * changes. The screen opens on page 1. A right-side title button sends the current user either to
 * the talent certification screen or to a web page, depending on their certification and talent
 * flags.
 */
package com.app.yuewangame.talent;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.app.base.CommonActivity;
import com.app.controller.web.UserManager;
import com.app.model.protocol.UserDetailP;
import com.app.utils.CommonUtils;
import com.app.yuewangame.adapter.AccompanyPagerAdapter;
import com.app.yuewangame.talent.page.AccompanyListFragment;

import java.util.ArrayList;
import java.util.List;

public class AccompanyGroundActivity extends CommonActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private View llMicro;
    private View llVideo;
    private View vMicro;
    private View vVideo;
    /**
     * True while page 0 is showing and false while page 1 is; onClick reads it to ignore taps on
     * the header of the page already shown.
     */
    private boolean microSelected = false;
    private AccompanyListFragment microFragment;
    private AccompanyListFragment videoFragment;
    private AccompanyPagerAdapter pagerAdapter;

    @Override
    public int getLayoutId() {
        return com.yougeng.main.R.layout.activity_accompany_ground;
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
    }

    @Override
    public void initViews() {
        setupRightText();
        llMicro = findViewById(com.yougeng.main.R.id.ll_micro);
        llVideo = findViewById(com.yougeng.main.R.id.ll_video);
        vMicro = findViewById(com.yougeng.main.R.id.v_micro);
        vVideo = findViewById(com.yougeng.main.R.id.v_video);
        viewPager = (ViewPager) findViewById(com.yougeng.main.R.id.v_vp);
        setTitle("陪玩广场");
        setupViewPager();
    }

    /**
     * Both fragments are the same class and differ only by the accompany_type argument, so the
     * order of the adapter's list decides which type sits at which page index.
     */
    private void setupViewPager() {
        microFragment = new AccompanyListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("accompany_type", 1);
        microFragment.setArguments(bundle);
        videoFragment = new AccompanyListFragment();
        Bundle bundle2 = new Bundle();
        bundle2.putInt("accompany_type", 0);
        videoFragment.setArguments(bundle2);
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(microFragment);
        fragmentList.add(videoFragment);
        pagerAdapter = new AccompanyPagerAdapter(getActivity(), getSupportFragmentManager(),
                fragmentList);
        viewPager.setAdapter(pagerAdapter);
        // Leaves the pager on page 1 with that page's header styling applied, which is the
        // starting state of the screen.
        selectMicroTab();
    }

    @Override
    public void bindListeners() {
        llMicro.setOnClickListener(this);
        llVideo.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Applies the same styling and flag as selectVideoTab and selectMicroTab, so a
                // swipe leaves the headers looking as a header tap would; page 0 highlights the
                // ll_video header and page 1 highlights ll_micro.
                if (position == 0) {
                    vMicro.setBackgroundResource(com.yougeng.main.R.drawable.img_accompany_micro_normal);
                    vVideo.setBackgroundResource(com.yougeng.main.R.drawable.img_accompany_video_play);
                    llVideo.setBackgroundResource(com.yougeng.main.R.drawable.bg_accompany_tab_item);
                    llMicro.setBackgroundColor(getResources().getColor(com.app.hx.R.color.transparent));
                    microSelected = true;
                } else {
                    vMicro.setBackgroundResource(com.yougeng.main.R.drawable.img_accompany_micro_play);
                    vVideo.setBackgroundResource(com.yougeng.main.R.drawable.img_accompany_video_normal);
                    llVideo.setBackgroundColor(getResources().getColor(com.app.hx.R.color.transparent));
                    llMicro.setBackgroundResource(com.yougeng.main.R.drawable.bg_accompany_tab_item);
                    microSelected = false;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Acts only while page 1 is showing (microSelected false) and then moves to page 0; a
            // tap while page 0 is already current does nothing.
            case com.yougeng.main.R.id.ll_video:
                //陪陪视频
                if (!microSelected) {
                    selectVideoTab();
                }
                break;
            // Mirror case: acts only while page 0 is showing and then moves to page 1.
            case com.yougeng.main.R.id.ll_micro:
                //陪陪语音
                if (microSelected) {
                    selectMicroTab();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Highlights the ll_video header, sets microSelected to true and shows page 0; when the page
     * actually changes, onPageSelected applies the same styling again.
     */
    private void selectVideoTab() {
        vMicro.setBackgroundResource(com.yougeng.main.R.drawable.img_accompany_micro_normal);
        vVideo.setBackgroundResource(com.yougeng.main.R.drawable.img_accompany_video_play);
        llVideo.setBackgroundResource(com.yougeng.main.R.drawable.bg_accompany_tab_item);
        llMicro.setBackgroundColor(getResources().getColor(com.app.hx.R.color.transparent));
        microSelected = true;
        viewPager.setCurrentItem(0);
    }

    /**
     * Highlights the ll_micro header, sets microSelected to false and shows page 1.
     */
    private void selectMicroTab() {
        vMicro.setBackgroundResource(com.yougeng.main.R.drawable.img_accompany_micro_play);
        vVideo.setBackgroundResource(com.yougeng.main.R.drawable.img_accompany_video_normal);
        llVideo.setBackgroundColor(getResources().getColor(com.app.hx.R.color.transparent));
        llMicro.setBackgroundResource(com.yougeng.main.R.drawable.bg_accompany_tab_item);
        microSelected = false;
        viewPager.setCurrentItem(1);
    }

    private void setupRightText() {
        setRightText("才艺认证", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserDetailP userDetailP = UserManager.getInstance().getCurrentUser();
                // Only a user who has a certification id and a talent record opens the in-app
                // certification screen; every other combination, including certified without
                // talent, opens the same web page.
                if (userDetailP.isCertificationId()) {
                    if (userDetailP.isHasTalent()) {
                        goTo(TalentCertifactionActivity.class);
                    } else {
                        CommonUtils.openWebUrl("m/talent_auth_histories", true);
                    }
                } else {
                    CommonUtils.openWebUrl("m/talent_auth_histories", true);
                }
            }
        });
    }
}
