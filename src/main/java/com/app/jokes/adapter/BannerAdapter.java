/*
 * Binds a list of BannerB items into RecyclerView rows. Each row loads the banner image into a
 * rounded view. A tap opens the banner's URL through the function router and then reports the
 * click to UserManager. The constructor keeps the caller's list reference, so that list is the
 * adapter's data.
 */
package com.app.jokes.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.imageloader.ImageLoader;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.BannerB;
import com.app.widget.CircleImageView;
import com.example.funnyjokeprojects.R;

import java.util.List;

public class BannerAdapter extends  RecyclerView.Adapter<BannerAdapter.BannerViewHolder>{

    private Context context;
    private List<BannerB> banners;

    /**
     * One loader per adapter, shared by every row this adapter binds.
     */
    private ImageLoader imageLoader = new ImageLoader(0);

    public BannerAdapter(Context context, List<BannerB> bannerBList) {
        this.context = context;
        this.banners = bannerBList;
    }

    @Override
    public BannerAdapter.BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(context).inflate(R.layout.item_banner_view,parent,false);
        return new BannerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(BannerAdapter.BannerViewHolder holder, final int position) {

        // Guards get(position) against a null or empty list, in which case the row is left
        // unbound.
        if(null != banners && banners.size() > 0) {

            final BannerB banner = banners.get(position);

            // With an empty image URL the view is left as it was, so a recycled row keeps whatever
            // image it showed before.
            if (!TextUtils.isEmpty(banner.getImage_url()))
            {
                holder.avatarView.setCornerRadius(3,3);
                imageLoader.loadImage(banner.getImage_url(),holder.avatarView);
            }

            // A new listener is set on each bind and captures this position's banner, so a
            // recycled row opens the URL of the banner it now shows.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.getFunctionRouter().openUrl(banner.getUrl());

                    // The URL is opened before the click report is sent, so navigation does not
                    // wait for the report's result.
                    UserManager.getInstance().reportBannerClick(banner.getId(), new DataCallback<GeneralResultP>() {
                        @Override
                        public void dataCallback(GeneralResultP object) {
                            handleResult(object);
                        }
                        private void handleResult(GeneralResultP param1) {

                        }
                    });
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    /**
     * Looks up the row's views once, when the row is inflated, so binding does no view lookups.
     */
    class BannerViewHolder extends RecyclerView.ViewHolder
    {
        private CircleImageView avatarView;//头像
        private TextView nameView;//名称
        private View container;

        public BannerViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView.findViewById(R.id.civ_banner);
            nameView = (TextView) itemView.findViewById(R.id.txt_banner_name);
            container = itemView.findViewById(R.id.layout_banner);
        }
    }
}
