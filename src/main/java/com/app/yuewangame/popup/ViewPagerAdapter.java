/*
 * Serves a fixed list of prebuilt page views to a ViewPager. instantiateItem adds the view for a
 * position to the container and returns that view as the page key. isViewFromObject matches by
 * identity, and destroyItem removes the view again.
 */
package com.app.yuewangame.popup;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

class ViewPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<>();

    /**
     * Copies the references into its own list, so later changes to the caller's list do not change
     * the page count.
     */
    public ViewPagerAdapter(List<View> views) {
        if (this.views.size() > 0) {
            this.views.clear();
        }
        this.views.addAll(views);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public Object instantiateItem(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }
}
