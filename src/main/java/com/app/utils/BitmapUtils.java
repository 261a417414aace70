/*
 * Decodes images in two passes. decode first reads only the bounds, picks a power-of-two sample
 * size that fits the limits, then opens the source again and decodes at that size. open sends
 * strings without a scheme to a file stream and everything else to the ContentResolver.
 * createBitmap lays out an unsized view at screen width before viewToBitmap draws it, and
 * saveBitmap writes JPEGs under the image directory from FileUtils. Out-of-memory and I/O errors
 * return null.
 */
package com.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.app.model.RuntimeData;
import com.app.util.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片：按尺寸上限解码本地图片（文件路径或 content/file 地址），把界面画成图片，把图片存成文件
 */
public class BitmapUtils {
    /** 不给尺寸时（聊天里的缩略图）解码的上限 */
    private static final int DEFAULT_MAX_SIZE = 800;

    /** 解码 uri 指向的图片，宽高都不超过给的上限的最小采样；读不出时为 null */
    public static Bitmap decodeBitmap(Context context, Uri uri, int maxWidth, int maxHeight) {
        return decode(context, uri, maxWidth, maxHeight);
    }

    /**
     * Same as decodeBitmap; both call decode.
     */
    public static Bitmap decodeUri(Context context, Uri uri, int maxWidth, int maxHeight) {
        return decode(context, uri, maxWidth, maxHeight);
    }

    /** 解码本地图片（缩略图），宽高上限 800 */
    public static Bitmap decodeUri(Uri uri) {
        // Takes the context from RuntimeData and uses 800 by 800 as the limit.
        return decode(RuntimeData.getInstance().getContext(), uri, DEFAULT_MAX_SIZE, DEFAULT_MAX_SIZE);
    }

    /** 把界面画成图片；还没有尺寸的界面先按屏幕宽量好、排好。画不出时为 null */
    public static Bitmap createBitmap(View view) {
        if (view == null) {
            return null;
        }
        // Only a view with no size yet is measured; a view that is already laid out is drawn at
        // its current size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            // The width is fixed at screen width and the height is unbounded, so the view takes
            // the height of its content.
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        return viewToBitmap(view);
    }

    /** 把已排好的界面按当前大小画成图片；界面没有大小时为 null */
    public static Bitmap viewToBitmap(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        try {
            // ARGB_8888 costs 4 bytes per pixel, e.g. 1080 by 1920 needs about 8 MB, so
            // OutOfMemoryError is caught.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /** 把图片存成应用目录 image/ 下的一个 JPEG 文件，返回文件路径；没有图片或写不成时为 null */
    public static String saveBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The name comes from the current millisecond, so two saves in the same millisecond write
        // to the same file.
        File file = FileUtils.getFile("image", "img_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress returns false when encoding fails; 90 is the JPEG quality out of 100.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return null;
            }
            out.flush();
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            close(out);
        }
    }

    private static Bitmap decode(Context context, Uri uri, int maxWidth, int maxHeight) {
        if (uri == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight; no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = open(context, uri);
            BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        } finally {
            // The stream is closed here because it cannot be rewound, so the second pass opens the
            // source again.
            close(in);
        }
        // A source that is not an image, or cannot be read, leaves the sizes at zero or below.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // If either limit is zero or less, the image is decoded at full size.
        if (maxWidth > 0 && maxHeight > 0) {
            // The sample doubles until both sides fit, e.g. 4000 by 3000 with limits of 800: 2
            // gives 2000 by 1500, 4 gives 1000 by 750, 8 gives 500 by 375, so the sample is 8.
            while (options.outWidth / sample > maxWidth || options.outHeight / sample > maxHeight) {
                sample *= 2;
            }
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sample;
        try {
            in = open(context, uri);
            return BitmapFactory.decodeStream(in, null, decodeOptions);
        } catch (IOException e) {
            return null;
        } catch (OutOfMemoryError e) {
            return null;
        } finally {
            close(in);
        }
    }

    /** content、file、android.resource 地址经 ContentResolver 打开，不带 scheme 的当作文件路径 */
    private static InputStream open(Context context, Uri uri) throws IOException {
        String scheme = uri.getScheme();
        if (scheme == null) {
            // No scheme means a plain path, e.g. "/sdcard/a.jpg".
            return new FileInputStream(uri.toString());
        }
        // A file URI is opened by path only when there is no context; with a context it goes
        // through the ContentResolver like any other scheme.
        if (ContentResolver.SCHEME_FILE.equals(scheme) && context == null) {
            return new FileInputStream(uri.getPath());
        }
        if (context == null) {
            throw new IOException("no context to open " + uri);
        }
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        return in;
    }

    /**
     * Errors on close are ignored, so they never replace the caller's result.
     */
    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
