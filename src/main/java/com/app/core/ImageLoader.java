/*
 * Image loader whose only addition is the constructor, which hands the default image resource
 * straight to the parent loader.
 */
package com.app.core;

/**
 * 图片加载（录音、群聊和游戏页面用），就是 com.app.presenter.ImageLoader：构造时给默认图，0 或负数表示没有
 */
public class ImageLoader extends com.app.presenter.ImageLoader {

    public ImageLoader(int defaultResId) {
        super(defaultResId);
    }
}
