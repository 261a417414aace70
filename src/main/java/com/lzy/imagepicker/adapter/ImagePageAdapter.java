/*
 * Supplies the preview ViewPager with one zoomable image view per ImageItem, created fresh for
 * each page and removed when the pager drops it. Images are requested at full screen size and
 * fitted to the view. Single taps go to the PhotoViewClickListener, which the preview screens use
 * to show or hide their bars. Callers replace the list with setData and then call
 * notifyDataSetChanged; because getItemPosition returns POSITION_NONE, the live pages are then
 * rebuilt.
 */
package com.lzy.imagepicker.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ScreenUtil;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

/**
 * 大图预览的分页：每页一张可以双指缩放的图片（本地文件或网络地址），单击时通知
 * PhotoViewClickListener（预览页据此显示或隐藏上下栏）。
 */
public class ImagePageAdapter extends PagerAdapter {

    /** 单击了图片 */
    public interface PhotoViewClickListener {
        void onPhotoTap();
    }

    private final Activity activity;
    /**
     * Screen size is read once in the constructor and used as the requested size for every page.
     */
    private final int screenWidth;
    private final int screenHeight;
    private ArrayList<ImageItem> images;
    private PhotoViewClickListener listener;

    public ImagePageAdapter(Activity activity, ArrayList<ImageItem> images) {
        this.activity = activity;
        this.images = images == null ? new ArrayList<ImageItem>() : images;
        DisplayMetrics metrics = ScreenUtil.getScreenPix(activity);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * Does not redraw by itself; the caller follows with notifyDataSetChanged so the pager picks
     * up the new count, as the delete screen does.
     */
    public void setData(ArrayList<ImageItem> images) {
        this.images = images == null ? new ArrayList<ImageItem>() : images;
    }

    public void setPhotoViewClickListener(PhotoViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageViewTouch photoView = new ImageViewTouch(activity, null);
        // FIT_TO_SCREEN shows the whole image fitted to the view, so zooming starts from a full
        // view.
        photoView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        photoView.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                if (listener != null) {
                    listener.onPhotoTap();
                }
            }
        });
        // position comes from the pager and is below getCount; a null or empty path leaves the
        // page blank, but it is still added.
        ImageItem item = images.get(position);
        if (item != null && item.path != null && !item.path.isEmpty()) {
            ImagePicker.getInstance().getImageLoader().displayImage(activity, item.path, photoView, screenWidth, screenHeight, 1);
        }
        container.addView(photoView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return photoView;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object returned by instantiateItem is the view itself, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /** 删掉图片后整页重建，不复用旧页 */
    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager destroy and re-create each live page on
        // notifyDataSetChanged, so after a removal no page keeps showing a deleted image.
        return POSITION_NONE;
    }
}
