/*
 * Looks up the drawable named gif_loading by name at run time and sets it on the view as an
 * endlessly looping GifDrawable; load just delegates to loadGif. Null arguments do nothing and a
 * missing resource clears the view. Any decode failure falls back to the plain drawable, or to
 * nothing if that also fails.
 */
package com.app.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 把“加载中”的动图放进列表页的 GifImageView：图是应用的 drawable 资源 gif_loading，
 * 循环播放。GIF 不能解码（没有本地解码库）时显示它的静态图
 */
public class GifLoader {
    /** 加载中动图的资源名（res/drawable/gif_loading.gif） */
    public static final String LOADING_GIF = "gif_loading";

    public static void load(Context context, GifImageView view) {
        loadGif(context, view);
    }

    public static void loadGif(Context context, GifImageView view) {
        if (context == null || view == null) {
            return;
        }
        Resources resources = context.getResources();
        int resId = resources.getIdentifier(LOADING_GIF, "drawable", context.getPackageName());
        // getIdentifier yields 0 when no drawable of that name exists in the package.
        if (resId == 0) {
            // 没有这张图时不显示任何东西
            view.setImageDrawable(null);
            return;
        }
        try {
            GifDrawable gif = new GifDrawable(resources, resId);
            gif.setLoopCount(0);
            view.setImageDrawable(gif);
        } catch (Throwable e) {
            // 解码失败（包括本地库加载不了）时退回静态图
            Drawable still = null;
            try {
                still = ContextCompat.getDrawable(context, resId);
            } catch (RuntimeException ignored) {
            }
            view.setImageDrawable(still);
        }
    }
}
