/*
 * Shows up to three photos from the shared PhotoItem list in a grid, plus a trailing add slot
 * while fewer than three are present. Taps on the add slot and on a photo's close icon go to
 * PhotoActionListener with their position. The adapter never modifies the list; it only reports
 * positions.
 */
package com.app.yuewangame.talent.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.common.ImageLoader;
import com.app.widget.CircleImageView;
import com.app.yuewangame.talent.SpeechAuthenticationActivity;
import com.yougeng.main.R;

import java.io.File;
import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter {

    private List<SpeechAuthenticationActivity.PhotoItem> photos;

    private PhotoActionListener actionListener;

    class PhotoViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout container;
        CircleImageView photoView;
        ImageView closeView;
        TextView labelView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_photo);
            photoView = (CircleImageView) itemView.findViewById(R.id.img_photo);
            closeView = (ImageView) itemView.findViewById(R.id.img_close);
            labelView = (TextView) itemView.findViewById(R.id.tv_photo);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createHolder(parent, viewType);
    }

    private ImageLoader imageLoader;

    public PhotoGridAdapter(List<SpeechAuthenticationActivity.PhotoItem> photos, PhotoActionListener actionListener) {
        this.photos = photos;
        this.actionListener = actionListener;
        imageLoader = new ImageLoader(0);
    }

    public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_photo, parent, false);
        return new PhotoViewHolder(view);
    }

    /**
     * A position equal to the list size is the add slot. With two photos, positions 0 and 1 show
     * photos with close icons, and position 2 shows the placeholder and label with no close icon.
     */
    public void bindHolder(final PhotoViewHolder holder, final int position) {
        holder.photoView.setCornerRadius(5, 5);
        if (position != photos.size()) {
            // Type 1 items are local files shown from a file URI; other types are loaded by path
            // through the image loader.
            if (photos.get(position).getType() == 1) {
                holder.photoView.setImageURI(Uri.fromFile(new File(photos.get(position).getPath())));
            } else {
                imageLoader.loadImage(photos.get(position).getPath(), holder.photoView);
            }

            holder.closeView.setVisibility(View.VISIBLE);
            holder.labelView.setVisibility(View.INVISIBLE);
        } else {
            holder.photoView.setImageResource(R.drawable.bg_voice_photo);
            holder.closeView.setVisibility(View.GONE);
            holder.labelView.setVisibility(View.VISIBLE);
        }


        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the add slot reacts to container taps; photo tiles respond only through
                // their close icon.
                if (position == photos.size()) {
                    actionListener.onClick(position);
                }
            }
        });
        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is the one captured at bind time, so it matches the list only until
                // the list changes and the rows are bound again.
                actionListener.onPhotoDelete(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // With three photos there is no add slot; otherwise one extra item is added. For example,
        // 0 photos give 1 item and 2 photos give 3.
        return photos.size() == 3 ? photos.size() : photos.size() + 1;
    }

    public interface PhotoActionListener {
        void onPhotoDelete(int position);

        void onClick(int position);
    }
}
