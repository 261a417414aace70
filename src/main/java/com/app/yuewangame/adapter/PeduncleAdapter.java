/*
 * Binds the caller's FeedsB list, kept by reference, into reusable RecyclerView cards. Each bind
 * picks one image URL: the first feed image, or else the video cover. If there is one, only the
 * picture shows; if not, only the text shows. A tap hands the whole feed to FeedNavigator.
 */
package com.app.yuewangame.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.jokes.feed.FeedNavigator;
import com.app.jokes.protocol.model.FeedsB;
import com.app.presenter.ImageLoader;
import com.app.yuewangame.presenter.UserDetailPresenter;
import com.yougeng.main.R;

import java.util.List;

/**
 * The user's latest jokes (梗) in a horizontal strip on the profile: the first picture (or the
 * video's cover) when there is one, otherwise the text. A tapped card opens the joke's details.
 */
public class PeduncleAdapter extends RecyclerView.Adapter<PeduncleAdapter.FeedHolder> {

    private Context context;
    private UserDetailPresenter presenter;
    private List<FeedsB> feeds;
    private ImageLoader imageLoader = new ImageLoader(R.drawable.img_default_photo);

    public PeduncleAdapter(Context context, UserDetailPresenter presenter, List<FeedsB> feeds) {
        this.context = context;
        this.presenter = presenter;
        // The list is not copied, so changes to it reach the strip only through the RecyclerView
        // notify calls.
        this.feeds = feeds;
    }

    @Override
    public FeedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeedHolder(LayoutInflater.from(context).inflate(R.layout.item_peduncle, parent, false));
    }

    @Override
    public void onBindViewHolder(FeedHolder holder, int position) {
        final FeedsB feed = feeds.get(position);
        String imageUrl = null;
        // The picture wins over the video cover: a feed that has both shows its first picture.
        if (feed.getFeed_images() != null && feed.getFeed_images().size() > 0) {
            imageUrl = feed.getFeed_images().get(0).image_url;
        } else if (!TextUtils.isEmpty(feed.getVideo_image_file_url())) {
            imageUrl = feed.getVideo_image_file_url();
        }
        // Both views get their visibility on every bind, because a reused holder may still show
        // the other mode.
        if (!TextUtils.isEmpty(imageUrl)) {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.contentText.setVisibility(View.GONE);
            imageLoader.displayImage(imageUrl, holder.imageView);
        } else {
            holder.imageView.setVisibility(View.GONE);
            holder.contentText.setVisibility(View.VISIBLE);
            holder.contentText.setText(TextUtils.isEmpty(feed.getContent()) ? "" : feed.getContent());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedNavigator.getInstance().openFeedDetails(feed);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty strip.
        return feeds == null ? 0 : feeds.size();
    }

    static class FeedHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView contentText;

        FeedHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img_peduncle_image);
            contentText = (TextView) itemView.findViewById(R.id.txt_peduncle_content);
        }
    }
}
