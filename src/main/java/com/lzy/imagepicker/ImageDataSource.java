/*
 * Queries the external image store on a new thread as soon as the object is constructed. Rows with
 * no path, or whose file is missing or empty, are skipped. Images are grouped by parent directory
 * in query order, newest first, so each folder's cover is its newest image; when any images were
 * found, an extra folder holding all of them goes in front. The result is handed to the callback
 * on the UI thread, unless the activity is finishing.
 */
package com.lzy.imagepicker;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 从媒体库读出设备上的图片，按所在目录分成文件夹；第一个文件夹“全部图片”包含所有图片，
 * 都按加入时间从新到旧。path 不为空时只读这个目录下的。在后台线程读，读完在主线程交给回调。
 */
public class ImageDataSource {

    /** 读完图片 */
    public interface ImageDataSourceCallback {
        void onImagesLoaded(List<ImageFolder> imageFolders);
    }

    /**
     * Column order matters, because load reads entries 0, 2, 3 and 4 of this array by index.
     */
    private static final String[] PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.DATE_ADDED
    };

    private final Activity activity;
    private final String path;
    private final ImageDataSourceCallback callback;

    /** 建好就开始读 */
    public ImageDataSource(Activity activity, String path, ImageDataSourceCallback callback) {
        this.activity = activity;
        this.path = path;
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageFolder> folders = load();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A finishing activity gets no result, so a picker page that is closing is
                        // not updated.
                        if (!activity.isFinishing() && ImageDataSource.this.callback != null) {
                            ImageDataSource.this.callback.onImagesLoaded(folders);
                        }
                    }
                });
            }
        }, "ImageDataSource").start();
    }

    private List<ImageFolder> load() {
        List<ImageFolder> folders = new ArrayList<>();
        ArrayList<ImageItem> all = new ArrayList<>();
        String selection = null;
        String[] args = null;
        if (!TextUtils.isEmpty(path)) {
            // This is a prefix match, so images in subdirectories of path are included too.
            selection = MediaStore.Images.Media.DATA + " like ?";
            args = new String[]{path + "%"};
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION, selection, args, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String imagePath = cursor.getString(cursor.getColumnIndexOrThrow(PROJECTION[0]));
                    if (TextUtils.isEmpty(imagePath)) {
                        continue;
                    }
                    File file = new File(imagePath);
                    // Skips rows whose file was deleted or has zero length, even though the media
                    // store still lists them.
                    if (!file.exists() || file.length() <= 0) {
                        continue;
                    }
                    ImageItem item = new ImageItem(imagePath);
                    item.width = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[2]));
                    item.height = cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTION[3]));
                    item.time = cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTION[4]));
                    all.add(item);

                    File parent = file.getParentFile();
                    ImageFolder folder = new ImageFolder();
                    folder.name = parent == null ? "" : parent.getName();
                    folder.path = parent == null ? "" : parent.getAbsolutePath();
                    // Folders are matched with indexOf, so the lookup depends on ImageFolder's
                    // equality; the first image seen for a folder, which is its newest, becomes
                    // its cover.
                    int index = folders.indexOf(folder);
                    if (index < 0) {
                        folder.cover = item;
                        folder.images.add(item);
                        folders.add(folder);
                    } else {
                        folders.get(index).images.add(item);
                    }
                }
            }
        } catch (RuntimeException e) {
            // 没有读媒体库的权限或媒体库不可用：当作没有图片
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // With no images the result is an empty list, without the all-images folder.
        if (!all.isEmpty()) {
            ImageFolder allFolder = new ImageFolder();
            allFolder.name = "全部图片";
            allFolder.path = "/";
            allFolder.cover = all.get(0);
            allFolder.images = all;
            folders.add(0, allFolder);
        }
        return folders;
    }
}
