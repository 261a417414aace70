/*
 * Measures and empties the app's cache directories. The internal cache is always included; the
 * external cache is included only while external storage reports MEDIA_MOUNTED. Sizing sums file
 * lengths recursively and formats the total as K, KB, MB or GB text. Clearing deletes everything
 * under each directory but keeps the directories.
 */
package com.app.yuewangame.chatMessage.widget;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 本机缓存：应用的缓存目录（内部的和外部存储上的）一共多大，清空它们
 */
public class CacheUtil {

    /** 缓存的大小，如 "0K"、"12.50KB"、"3.20MB"（不到 1K 时是 "0K"） */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = folderSize(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // If storage is not mounted, the total covers the internal cache only.
            size += folderSize(context.getExternalCacheDir());
        }
        return formatSize(size);
    }

    /** 清空缓存目录（目录本身留着） */
    public static void clearAllCache(Context context) {
        deleteChildren(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            deleteChildren(context.getExternalCacheDir());
        }
    }

    private static void deleteChildren(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            deleteAll(child);
        }
    }

    /**
     * Children are removed before the file itself because File.delete does not remove a non-empty
     * directory; a delete that returns false is ignored.
     */
    private static void deleteAll(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteAll(child);
                }
            }
        }
        file.delete();
    }

    /**
     * A null or missing file counts as 0, and so does a directory whose listFiles returns null.
     */
    private static long folderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += folderSize(child);
            }
        }
        return size;
    }

    /**
     * Divides by 1024 until the value is below 1, rounding half-up to two places. For example,
     * 1536 bytes is 1.5 kb and gives "1.50KB", 5242880 bytes gives "5.00MB", and 1023 bytes gives
     * "0K".
     */
    private static String formatSize(long size) {
        double kb = size / 1024.0;
        if (kb < 1) {
            return "0K";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return new BigDecimal(mb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
        }
        return new BigDecimal(gb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
    }
}
