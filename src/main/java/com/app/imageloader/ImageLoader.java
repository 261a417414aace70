/*
 * Subclass of the presenter ImageLoader whose two extra overloads take the ImageAlign of
 * RoundCornerTransform or RoundedTransform, convert it with toCorners and forward it to the
 * inherited six-argument displayRoundImage.
 */
package com.app.imageloader;

import android.widget.ImageView;

import com.app.controller.DataCallback;
import com.app.transform.RoundCornerTransform;
import com.app.transform.RoundedTransform;

/**
 * 图片加载（话题、评论和聊天消息列表用），就是 com.app.presenter.ImageLoader，另外认得
 * com.app.transform 里两个圆角变换的 ImageAlign
 */
public class ImageLoader extends com.app.presenter.ImageLoader {

    public ImageLoader(int defaultResId) {
        super(defaultResId);
    }

    /** 切圆角，默认图用构造时的那一张 */
    public void displayRoundImage(String url, ImageView imageView, int radius, RoundCornerTransform.ImageAlign align) {
        // Uses the default image id given to the constructor and passes no callback; a null align
        // is forwarded as null.
        displayRoundImage(url, imageView, radius, align == null ? null : align.toCorners(), getDefaultResId(), null);
    }

    /** 切圆角，另给默认图 */
    public void displayImage(String url, ImageView imageView, int radius, RoundedTransform.ImageAlign align,
                             int defaultResId, DataCallback<Boolean> callback) {
        // Despite its name this overload also rounds corners: it forwards to displayRoundImage
        // with the caller's default image and callback.
        displayRoundImage(url, imageView, radius, align == null ? null : align.toCorners(), defaultResId, callback);
    }
}
