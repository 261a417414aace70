/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.media.UMImage: an image to share, given as
 * a Bitmap or as a URL. It only holds what it was given; ShareAction passes it on.
 */
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {

    private final Context context;
    private final Bitmap bitmap;
    private final String url;

    public UMImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        this.url = null;
    }

    public UMImage(Context context, String url) {
        this.context = context;
        this.bitmap = null;
        this.url = url;
    }

    @Override
    public String toString() {
        return "UMImage[" + (url != null ? url : bitmap == null ? "empty"
                : bitmap.getWidth() + "x" + bitmap.getHeight() + " bitmap") + "]";
    }
}
