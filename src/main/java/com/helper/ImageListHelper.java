/*
 * Fills a container with a row of small images, one per URL, each at a fixed height with its width
 * following the picture's aspect ratio.
 */
package com.helper;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.presenter.ImageLoader;

import java.util.List;

/**
 * 一排小图（勋章、标签图标等）：把一组图片地址显示成容器里并排的小图
 */
public class ImageListHelper {
    /** 小图的高（dp），宽按图片比例 */
    private static final int SMALL_IMAGE_DP = 16;
    private static final int SPACING_DP = 2;

    /**
     * 清空 container，为 urls 里每个地址放一个小图，由 imageLoader 加载
     */
    public static void showSmallImages(Context context, ViewGroup container, List<String> urls, ImageLoader imageLoader) {
        if (container == null) {
            return;
        }
        // Old images are removed first, so a null or empty list leaves the container empty.
        container.removeAllViews();
        if (urls == null || urls.isEmpty()) {
            return;
        }
        float density = context.getResources().getDisplayMetrics().density;
        // Converts dp to px rounded to the nearest pixel: at density 3, the height is
        // 16*3+0.5=48.5, truncated to 48 px, and the spacing is 2*3+0.5=6.5, truncated to 6 px.
        int height = (int) (SMALL_IMAGE_DP * density + 0.5f);
        int spacing = (int) (SPACING_DP * density + 0.5f);
        for (String url : urls) {
            ImageView image = new ImageView(context);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
            params.rightMargin = spacing;
            container.addView(image, params);
            // Without a loader the views are still added but stay blank.
            if (imageLoader != null) {
                imageLoader.display(url, image);
            }
        }
    }
}
