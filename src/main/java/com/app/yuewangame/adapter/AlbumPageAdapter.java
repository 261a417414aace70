package com.app.yuewangame.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Album pager of the profile editor: each page is one prebuilt photo grid, and the page object is
 * the view itself.
 */
public class AlbumPageAdapter extends PagerAdapter {

    private List<View> pageViews = new ArrayList<>();

    public AlbumPageAdapter(List<View> pageViews) {
        if (pageViews != null) {
            this.pageViews.addAll(pageViews);
        }
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pageViews.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
