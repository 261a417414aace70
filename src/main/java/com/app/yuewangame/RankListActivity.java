/*
 * Shows three ranking lists (charm, wealth and CP) as fragments in one container, switched by a
 * radio group, with a share button that snapshots the list layout. Each fragment is added at most
 * once under a fixed tag ("charm", "wealth", "cp"), and after that it is only shown or hidden.
 * After a restore, the fields are pointed at the fragments the fragment manager recreated under
 * those tags. The charm tab is always shown first, and each later radio change switches the
 * fragment and restyles the three buttons.
 */
package com.app.yuewangame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.app.activity.YWBaseActivity;
import com.app.utils.BitmapUtils;
import com.app.yuewangame.fragment.CharmRankFragment;
import com.app.yuewangame.fragment.CpRankFragment;
import com.app.yuewangame.fragment.WealthRankFragment;
import com.umeng.share.SharePopupWindow;
import com.yougeng.main.R;

public class RankListActivity extends YWBaseActivity {


    /**
     * One instance per tab, created with the activity or taken back from the fragment manager
     * after a restore. switchTab shows and hides these same objects.
     */
    CharmRankFragment mCharmRankFragment = new CharmRankFragment();
    WealthRankFragment mWealthRankFragment = new WealthRankFragment();
    CpRankFragment mCpRankFragment = new CpRankFragment();

    private RadioGroup mRadioGroup;
    private ImageView mBackIcon;
    private ImageView mShareIcon;
    private RadioButton mCharmRank, mWealthRank, mCPRank;
    private LinearLayout rank_list_layout;

    private SharePopupWindow sharePopupWindow = null;
    private Bitmap imageBitmap = null;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setTransparentStatusbar();
        setContentView(R.layout.activity_ranklist);

        super.onCreateContent(savedInstanceState);

        // Without this lookup, switchTab would add fresh instances under the same tags next to the
        // restored fragments in the same container.
        if (savedInstanceState != null) {
            FragmentManager restoredFm = getSupportFragmentManager();
            CharmRankFragment charm = (CharmRankFragment) restoredFm.findFragmentByTag("charm");
            WealthRankFragment wealth = (WealthRankFragment) restoredFm.findFragmentByTag("wealth");
            CpRankFragment cp = (CpRankFragment) restoredFm.findFragmentByTag("cp");
            if (charm != null) mCharmRankFragment = charm;
            if (wealth != null) mWealthRankFragment = wealth;
            if (cp != null) mCpRankFragment = cp;
        }

        initViews();
        // Runs before bindListeners, so this first switch does not go through onCheckedChanged,
        // and the initial button styling comes from the layout.
        switchTab(1);
        bindListeners();

    }

    private void initViews() {
        mRadioGroup = (RadioGroup) findViewById(R.id.group);
        mBackIcon = (ImageView) findViewById(R.id.icon_back);
        mCharmRank = (RadioButton) findViewById(R.id.rbtn_charm_list);
        mWealthRank = (RadioButton) findViewById(R.id.rbtn_wealth_list);
        mCPRank = (RadioButton) findViewById(R.id.rbtn_cp_list);
        mShareIcon = (ImageView) findViewById(R.id.iv_rank_share);
        rank_list_layout = (LinearLayout) findViewById(R.id.ll_rank_list);
    }

    private void switchTab(int switchIndex) {

        FragmentManager fm = getSupportFragmentManager();


        FragmentTransaction trans = fm.beginTransaction();//开始一个fragment 事务
        // For example, index 2 adds the wealth fragment under "wealth" if it is not added yet,
        // shows it, and hides charm and CP if they are added. A value outside 1–3 commits an empty
        // transaction.
        if (switchIndex == 1) {
            if (mCharmRankFragment.isAdded()) {
                trans.show(mCharmRankFragment);
            } else {
                // The tag passed here is the one onCreateContent searches for after a restore.
                trans.add(R.id.layout_rank, mCharmRankFragment, "charm").show(mCharmRankFragment);
            }
            // Only fragments already added are hidden. One that was never added is left alone.
            if (mWealthRankFragment != null && mWealthRankFragment.isAdded()) {
                trans.hide(mWealthRankFragment);
            }
            if (mCpRankFragment != null && mCpRankFragment.isAdded()) {
                trans.hide(mCpRankFragment);
            }

        } else if (switchIndex == 2) {
            if (mWealthRankFragment.isAdded()) {
                trans.show(mWealthRankFragment);
            } else {
                trans.add(R.id.layout_rank, mWealthRankFragment, "wealth").show(mWealthRankFragment);
            }
            if (mCharmRankFragment != null && mCharmRankFragment.isAdded()) {
                trans.hide(mCharmRankFragment);
            }
            if (mCpRankFragment != null && mCpRankFragment.isAdded()) {
                trans.hide(mCpRankFragment);
            }
        } else if (switchIndex == 3) {
            if (mCpRankFragment.isAdded()) {
                trans.show(mCpRankFragment);
            } else {
                trans.add(R.id.layout_rank, mCpRankFragment, "cp").show(mCpRankFragment);
            }
            if (mWealthRankFragment != null && mWealthRankFragment.isAdded()) {
                trans.hide(mWealthRankFragment);
            }
            if (mCharmRankFragment != null && mCharmRankFragment.isAdded()) {
                trans.hide(mCharmRankFragment);
            }
        }

        // All the show, hide and add steps go into one transaction, so the tab change is applied
        // as a single commit.
        trans.commit();
    }

    private void bindListeners() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any checked id other than charm or wealth falls through to the CP tab.
                if (checkedId == R.id.rbtn_charm_list) {
                    switchTab(1);
                    mCharmRank.setTextColor(Color.parseColor("#FF2D2D2D"));
                    mWealthRank.setTextColor(Color.parseColor("#FFA9A9A9"));
                    mCPRank.setTextColor(Color.parseColor("#FFA9A9A9"));
                    // The active tab gets a bottom drawable as its marker, and the other two have
                    // theirs cleared.
                    mCharmRank.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_view_seletor));
                    mWealthRank.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mCPRank.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else if (checkedId == R.id.rbtn_wealth_list) {
                    switchTab(2);
                    mCharmRank.setTextColor(Color.parseColor("#FFA9A9A9"));
                    mWealthRank.setTextColor(Color.parseColor("#FF2D2D2D"));
                    mCPRank.setTextColor(Color.parseColor("#FFA9A9A9"));
                    mCharmRank.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mWealthRank.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_view_seletor));
                    mCPRank.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                } else {
                    switchTab(3);
                    mCharmRank.setTextColor(Color.parseColor("#FFA9A9A9"));
                    mWealthRank.setTextColor(Color.parseColor("#FFA9A9A9"));
                    mCPRank.setTextColor(Color.parseColor("#FF2D2D2D"));
                    mWealthRank.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mCharmRank.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    mCPRank.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getResources().getDrawable(R.drawable.shape_view_seletor));
                }
            }
        });
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mShareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
    }

    private void share() {
        // A new snapshot of the current list layout is taken on every click.
        imageBitmap = BitmapUtils.viewToBitmap(rank_list_layout);
        // The popup is built anew on every click that yields a bitmap. A null snapshot reshows
        // the previous popup, if there is one.
        if (sharePopupWindow == null || imageBitmap != null) {
            if (imageBitmap != null) {
                // A new popup is built around the new snapshot, and it replaces any earlier popup
                // held in the field.
                sharePopupWindow = new SharePopupWindow(RankListActivity.this, mShareIcon, imageBitmap) {
                    @Override
                    protected void onShareResult(int channel, int resultCode, int platform) {

                    }
                };
            }
        } else {
            sharePopupWindow.showAtCenter();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last snapshot held in the field is recycled here.
        if (imageBitmap != null && !imageBitmap.isRecycled()) {
            imageBitmap.recycle();
            imageBitmap = null;
        }
    }
}
