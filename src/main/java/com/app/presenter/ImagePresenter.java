package com.app.presenter;

/**
 * 图片加载（PK 页面的头像用），就是 ImageLoader：构造时给默认图，0 或负数表示没有
 */
public class ImagePresenter extends ImageLoader {

    public ImagePresenter(int defaultResId) {
        super(defaultResId);
    }
}
