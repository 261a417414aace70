/*
 * Puts a horizontally scrolling banner strip at the top of a pull-to-refresh feed list and lets
 * callers swap its contents later. The constructor inflates the banner layout, gives its
 * RecyclerView a horizontal LinearLayoutManager and a BannerAdapter, and adds it as a ListView
 * header. The adapter is built over the same banners list that updateBanners later changes in
 * place, so a refresh is just a clear, an addAll and a notify.
 */
package com.app.jokes.widgets;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.app.jokes.adapter.BannerAdapter;
import com.app.model.protocol.bean.BannerB;
import com.example.funnyjokeprojects.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BannerHeaderView {

    BannerAdapter adapter;
    private List<BannerB> banners = new ArrayList<>();
    public BannerHeaderView(final Context context, final PullToRefreshListView feedsList){
        // With a null context or list nothing is built and adapter stays null, so updateBanners
        // needs a successful construction first.
        if(context != null && feedsList != null) {
            View banner = LayoutInflater.from(context).inflate(R.layout.banner_new_view, null);
            RecyclerView recyclerView = (RecyclerView) banner.findViewById(R.id.recy_view_banner);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter holds this exact list instance, which is why updateBanners must mutate
            // it rather than replace it.
            adapter = new BannerAdapter(context, banners);
            recyclerView.setAdapter(adapter);
            ((ListView) feedsList.getRefreshableView()).addHeaderView(banner);
        }
    }

    /**
     * Replaces all banners with the given list, which must not be null; an empty list leaves the
     * strip empty.
     */
    public void updateBanners(List<BannerB> list){
        if(banners != null && banners.size() > 0){
            banners.clear();
        }
        banners.addAll(list);
        adapter.notifyDataSetChanged();
    }
}
