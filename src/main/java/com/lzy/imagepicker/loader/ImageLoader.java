/*
 * Contract for drawing an image path into an ImageView and clearing cached images; it is
 * Serializable, so implementations can be stored in Intent extras.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

import java.io.Serializable;

/**
 * 图片加载接口
 */
public interface ImageLoader extends Serializable{

    void displayImage(Activity activity, String path, ImageView imageView, int width, int height,int loadType);    //加载图片


    void clearMemoryCache();    //清除图片缓存

}
