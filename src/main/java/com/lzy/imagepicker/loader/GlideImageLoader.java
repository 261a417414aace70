/*
 * Shows an image path in an ImageView through Glide, using one lazily created shared instance.
 * displayImage loads web addresses as strings and all other paths as file Uris. It shows the
 * default image while loading and on error, caches on disk, and picks the request priority from
 * loadType.
 */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lzy.imagepicker.R;

import java.io.File;

/**
 * 基于Glide的图片加载实现
 */
public class GlideImageLoader implements ImageLoader {


    private static GlideImageLoader instance;
    private GlideImageLoader(){}
    /**
     * The instance is built on the first call; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static GlideImageLoader getInstance(){
        if(instance == null){
            synchronized (GlideImageLoader.class){
                if(instance == null){
                    instance = new GlideImageLoader();
                }
            }
        }
        return instance;
    }

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height,int loadType) {
        // 网络地址直接按字符串加载，本地路径转为文件Uri
        Object model;
        if(path.startsWith("http://") || path.startsWith("https://"))
            model = path;
        else
            model = Uri.fromFile(new File(path));
        // The two chains differ only in priority: loadType 0 asks for normal priority, and any
        // other value asks for immediate.
        if(loadType==0){
            Glide.with(activity).load(model).placeholder(R.mipmap.ip_default_image).priority(Priority.NORMAL).error(R.mipmap.ip_default_image).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }else{
            Glide.with(activity).load(model).placeholder(R.mipmap.ip_default_image).priority(Priority.IMMEDIATE).error(R.mipmap.ip_default_image).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        }

    }


    @Override
    public void clearMemoryCache() {
    }

}
