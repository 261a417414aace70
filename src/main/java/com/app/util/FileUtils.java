/*
 * Resolves the app's storage root and named subdirectories under it, creating each directory when
 * first asked for, and deletes single files or whole directory trees. The public getters, except
 * getDownloadPath, go through getBaseDir. It prefers the external files directory and falls back
 * to internal storage when external storage is not mounted or the call returns null, so results
 * can differ between calls as storage comes and goes. The context is read from RuntimeData on
 * every call.
 */
package com.app.util;

import android.content.Context;
import android.os.Environment;

import com.app.model.RuntimeData;

import java.io.File;

/**
 * 文件和目录：应用自己的根目录（外部存储上应用的目录，没有外部存储时用内部文件目录），其下的
 * 录音、语音、音乐、日志等子目录，下载文件的位置，以及建目录、删文件
 */
public class FileUtils {

    private static Context context() {
        return RuntimeData.getInstance().getContext();
    }

    /** 应用自己的根目录，不存在时建好 */
    public static File getBaseDir() {
        Context context = context();
        File dir = null;
        // getExternalFilesDir can still return null while storage reports mounted; the null check
        // below covers that case.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalFilesDir(null);
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // The result of mkdirs is ignored, so a directory that could not be created is still
        // returned, and the failure shows up only when a file in it is opened.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** 根目录下 dirName 子目录里名为 fileName 的文件；子目录不存在时建好，文件本身不建 */
    public static File getFile(String dirName, String fileName) {
        return new File(getSubDir(dirName), fileName);
    }

    /** 保存音乐的目录 */
    public static String getMusicPath() {
        return getSubDir("music").getAbsolutePath();
    }

    /** 动态录音的目录 */
    public static String getRecordDir() {
        return getSubDir("record").getAbsolutePath();
    }

    /** 语音（个人声音介绍、语音消息）录音的目录 */
    public static String getVoiceDir() {
        return getSubDir("voice").getAbsolutePath();
    }

    /**
     * 一个下载文件的保存路径：下载目录（与 CommonUtils.getFileLocalUrl 同一个）里以 name 为文件名
     */
    public static String getDownloadPath(long name) {
        // Always uses internal storage, not getBaseDir, so download paths stay the same whether or
        // not external storage is present.
        File dir = new File(context().getFilesDir(), "download");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The number becomes the file name unchanged, e.g. 42 gives ".../files/download/42" with
        // no extension.
        return new File(dir, String.valueOf(name)).getAbsolutePath();
    }

    /**
     * 存放用户文件（保存的图片等）的存储根路径，以分隔符结尾：可写且剩余空间不少于 minFreeBytes 的
     * 外部存储根目录，否则应用自己的根目录
     */
    public static String getStoragePath(long minFreeBytes) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File root = Environment.getExternalStorageDirectory();
            // The external root is chosen only when all three checks pass; e.g. with minFreeBytes
            // at 10 MB and 5 MB usable, the app's own root is returned instead.
            if (root != null && root.canWrite() && root.getUsableSpace() >= minFreeBytes) {
                return root.getAbsolutePath() + File.separator;
            }
        }
        return getBaseDir().getAbsolutePath() + File.separator;
    }

    /** 建好目录（连同上级目录）；目录已存在或建成时返回 true */
    public static boolean createDir(String path) {
        // A null or empty path returns false without touching the file system.
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        // isDirectory short-circuits, so an existing directory returns true without calling
        // mkdirs; a regular file at the path makes both checks false.
        return dir.isDirectory() || dir.mkdirs();
    }

    /** 删除文件；是目录时连同里面的内容一起删。没有这个文件或已删掉时返回 true */
    public static boolean deleteFile(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        return delete(new File(path));
    }

    /**
     * Depth-first: children go before their directory, because File.delete fails on a non-empty
     * directory. Child results are ignored, so the return value reflects only the final delete of
     * this entry.
     */
    private static boolean delete(File file) {
        if (!file.exists()) {
            return true;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error or when access is denied; only the
            // directory's own delete is then tried.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        return file.delete();
    }

    /**
     * Resolves name under getBaseDir, so a call may create the base directory and then the
     * subdirectory.
     */
    private static File getSubDir(String name) {
        File dir = new File(getBaseDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
