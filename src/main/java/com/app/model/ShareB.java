/*
 * Share request data with public fields, plus a compressed bitmap that only has a getter; nothing
 * here assigns it.
 */
package com.app.model;

import android.graphics.Bitmap;
import com.app.callback.ResultCallback;

/**
 * 网页发起的分享内容：标题、内容、链接、缩略图，分享结果交给 callback
 */
public class ShareB {
    public String title;
    public String content;
    public String url;
    public ResultCallback callback;
    private Bitmap compress_bitmap;

    public Bitmap getCompress_bitmap() {
        return compress_bitmap;
    }
}
