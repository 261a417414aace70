package com.app.yuewangame.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.model.ViewHolder;
import com.app.presenter.ImageLoader;
import com.lzy.imagepicker.bean.ImageItem;
import com.yougeng.main.R;

import java.util.List;

/**
 * One page of the album grid in the profile editor. The page shows items page * pageSize up to the
 * next page; item 0 of the whole list is the "add photo" slot. getItemId gives the index in the
 * whole list, which the caller uses to tell the add slot (0) from a photo.
 */
public class AlbumGridAdapter extends BaseAdapter {

    private List<ImageItem> items;
    private Context context;
    private int page;
    private int pageSize;
    private ImageLoader imageLoader;

    public AlbumGridAdapter(List<ImageItem> items, Context context, int page, int pageSize) {
        this.items = items;
        this.context = context;
        this.page = page;
        this.pageSize = pageSize;
        this.imageLoader = new ImageLoader(R.drawable.img_default_photo);
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        // For example 7 items with 6 per page: page 0 holds 6, page 1 holds 1.
        int left = items.size() - page * pageSize;
        return Math.max(0, Math.min(pageSize, left));
    }

    @Override
    public Object getItem(int position) {
        return items.get(page * pageSize + position);
    }

    @Override
    public long getItemId(int position) {
        return page * pageSize + position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_album, parent, false);
        }
        ImageView photoView = ViewHolder.get(convertView, R.id.img_album_photo);
        int index = page * pageSize + position;
        if (index == 0) {
            // 第一格是添加照片
            photoView.setImageResource(R.drawable.img_add_album);
        } else {
            ImageItem item = items.get(index);
            if (!TextUtils.isEmpty(item.getPath())) {
                imageLoader.displayImage(item.getPath(), photoView, R.drawable.img_default_photo);
            } else {
                photoView.setImageResource(R.drawable.img_default_photo);
            }
        }
        return convertView;
    }
}
