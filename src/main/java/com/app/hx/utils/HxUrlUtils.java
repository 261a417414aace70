package com.app.hx.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 图片消息的本地文件：发出去的图片缺缩略图时，在原图旁边做一张（文件名前加 th），最长边不超过
 * THUMBNAIL_SIZE。
 */
public class HxUrlUtils {

    private static final int THUMBNAIL_SIZE = 240;

    private HxUrlUtils() {
    }

    /**
     * 原图 localUrl 的缩略图路径：已有就直接用，没有就从原图做一张；原图读不出来时返回原图路径本身，
     * 空路径返回空串。
     */
    public static String getThumbnailPath(String localUrl) {
        if (TextUtils.isEmpty(localUrl)) {
            return "";
        }
        File image = new File(localUrl);
        File thumbnail = new File(image.getParentFile(), "th" + image.getName());
        if (thumbnail.isFile()) {
            return thumbnail.getPath();
        }
        if (!image.isFile()) {
            return localUrl;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), bounds);
        int largest = Math.max(bounds.outWidth, bounds.outHeight);
        if (largest <= 0) {
            return localUrl;
        }
        if (largest <= THUMBNAIL_SIZE) {
            return localUrl;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (largest / (options.inSampleSize * 2) >= THUMBNAIL_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), options);
        if (bitmap == null) {
            return localUrl;
        }
        float scale = (float) THUMBNAIL_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap small = scale < 1f ? Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true) : bitmap;
        try (OutputStream out = new FileOutputStream(thumbnail)) {
            small.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return thumbnail.getPath();
        } catch (IOException e) {
            return localUrl;
        }
    }
}
