/*
 * Serves a fixed set of fragment pages to a pager. The caller's list is copied at construction, so
 * later changes to that list do not change the pages; each position maps straight to a list index.
 */
package com.app.yuewangame.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the accompany square: one list fragment per page, in the order the caller gives them.
 */
public class AccompanyPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private List<Fragment> fragments = new ArrayList<>();

    public AccompanyPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.context = context;
        // A null list gives an adapter with no pages.
        if (fragments != null) {
            this.fragments.addAll(fragments);
        }
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
