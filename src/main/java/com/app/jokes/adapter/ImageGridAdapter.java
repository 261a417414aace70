/*
 * Sizes each cell in getView from the screen width and the number of images in the list, then
 * hands image_url to ImageLoader for loading; the list is kept as given, not copied.
 */
package com.app.jokes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.image.ImageLoader;
import com.app.jokes.protocol.model.FeedsImageInfo;
import com.app.util.ScreenUtil;

import java.util.List;

/**
 * 动态里的图片九宫格：一张图时按图的宽高比显示（最宽为屏幕的 2/3，最高不超过宽），
 * 多张时每格是正方形，边长为屏幕宽度按列数均分（两张、四张两列，其余三列）
 */
public class ImageGridAdapter extends BaseAdapter {

    private Context context;
    private List<FeedsImageInfo> images;
    private ImageLoader imageLoader = new ImageLoader(0);

    public ImageGridAdapter(Context context, List<FeedsImageInfo> images) {
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid, so getView and getItem are never reached for it.
        return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        FeedsImageInfo image = images.get(position);
        int screenWidth = ScreenUtil.getScreenWidth(context);
        int gap = (int) ScreenUtil.dpToPx(context, 4);
        int width;
        int height;
        if (getCount() == 1) {
            // 一张：1080 宽的屏幕上最宽 720；600x900 的图显示为 720x720，900x600 的为 720x480
            width = screenWidth * 2 / 3;
            // Integer math; an image whose size is missing (0) shows as a square of the full
            // width.
            height = image.width > 0 && image.height > 0 ? Math.min(width, width * image.height / image.width) : width;
        } else {
            // Two and four images use two columns, so four form a 2x2 block; any other count above
            // one uses three.
            int columns = getCount() == 2 || getCount() == 4 ? 2 : 3;
            // Gaps are counted on both outer edges and between columns: 1080 pixels at density 3
            // (gap 12) with three columns gives (1080 - 48) / 3 = 344.
            width = (screenWidth - gap * (columns + 1)) / columns;
            height = width;
        }
        imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageLoader.displayImage(image.image_url, imageView);
        return imageView;
    }
}
