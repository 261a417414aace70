/*
 * Holds the picker's options and the state of the current pick in one shared instance, with no
 * locking. Screens read the options and store the folders found by ImageDataSource and the index
 * of the chosen folder. They also add or remove selected images; selection is matched by path and
 * each change is reported to every registered listener. clear starts a new pick with fresh lists.
 * takePicture launches the camera with a FileProvider URI for a file named by timestamp, and
 * getTakeImageFile returns that file afterwards.
 */
package com.lzy.imagepicker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lzy.imagepicker.bean.ImageFolder;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.loader.GlideImageLoader;
import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 图片选择器的设置和本次选择的状态（一个应用内共用）：单选还是多选、最多选几张、是否显示拍照格、
 * 单选后是否裁剪（裁剪框的形状、大小和输出大小）、相册文件夹、当前文件夹、已选的图片；
 * 选中或取消时通知登记的 ImagePickerSelectionListener。拍照的文件经 FileProvider
 * （包名 + PROVIDER_SUFFIX）交给相机。
 */
public class ImagePicker {

    /** 拍照用的 FileProvider 的 authority 是包名加上它 */
    public static final String PROVIDER_SUFFIX = ".imagepicker.provider";

    /** 选中的图片变了 */
    public interface ImagePickerSelectionListener {
        void onImageSelected(int position, ImageItem item, boolean isAdd);
    }

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    /**
     * The defaults for a pick are multi-select, at most nine images, cropping after a single pick,
     * and a camera tile.
     */
    private boolean multiMode = true;
    private int selectLimit = 9;
    private boolean crop = true;
    private boolean showCamera = true;
    private boolean saveRectangle = false;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    /** 裁剪框的宽和高（像素）；不大于 0 时按裁剪页的宽度取最大的正方形 */
    private int focusWidth = 280;
    private int focusHeight = 280;
    /** 裁剪后图片的宽和高（像素） */
    private int outPutX = 800;
    private int outPutY = 800;

    /**
     * Set by takePicture just before the camera starts, so it points at the expected photo when
     * the result comes back.
     */
    private File takeImageFile;
    private File cropCacheFolder;
    /**
     * Never null, because setImageFolders and clear put an empty list in its place.
     */
    private List<ImageFolder> imageFolders = new ArrayList<>();
    /**
     * Index into imageFolders; out-of-range values are accepted and read as an empty folder.
     */
    private int currentImageFolderPosition = 0;
    /**
     * clear replaces this list rather than emptying it, so a list obtained earlier keeps its
     * contents.
     */
    private ArrayList<ImageItem> selectedImages = new ArrayList<>();
    private final List<ImagePickerSelectionListener> listeners = new ArrayList<>();

    private ImagePicker() {
    }

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    // ---------------------------------------------------------------- 设置

    public ImageLoader getImageLoader() {
        // Falls back to the shared GlideImageLoader when no loader has been set.
        return imageLoader != null ? imageLoader : GlideImageLoader.getInstance();
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isMultiMode() {
        return multiMode;
    }

    public void setMultiMode(boolean multiMode) {
        this.multiMode = multiMode;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isSaveRectangle() {
        return saveRectangle;
    }

    public CropImageView.Style getStyle() {
        return style;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }

    /** 裁剪结果放的目录 */
    public File getCropCacheFolder(Context context) {
        // The path comes from the first context passed; later calls reuse it and only create the
        // directory again if it was removed.
        if (cropCacheFolder == null) {
            cropCacheFolder = new File(context.getCacheDir(), "ImagePicker/cropTemp");
        }
        if (!cropCacheFolder.exists()) {
            cropCacheFolder.mkdirs();
        }
        return cropCacheFolder;
    }

    // ---------------------------------------------------------------- 文件夹

    public void setImageFolders(List<ImageFolder> imageFolders) {
        this.imageFolders = imageFolders == null ? new ArrayList<ImageFolder>() : imageFolders;
    }

    public void setCurrentImageFolderPosition(int position) {
        this.currentImageFolderPosition = position;
    }

    /** 当前文件夹里的图片；还没有文件夹时是空列表 */
    public ArrayList<ImageItem> getCurrentImageFolderItems() {
        if (currentImageFolderPosition < 0 || currentImageFolderPosition >= imageFolders.size()) {
            return new ArrayList<>();
        }
        // Returns the folder's own list, so any change a caller makes shows up in the folder.
        return imageFolders.get(currentImageFolderPosition).images;
    }

    // ---------------------------------------------------------------- 选择

    public ArrayList<ImageItem> getSelectedImages() {
        // This is the live list: clearSelectedImages empties this same object, while clear swaps
        // in a new one.
        return selectedImages;
    }

    /** 这张图片（按路径比较）已选中 */
    public boolean isSelect(ImageItem item) {
        return indexOfSelected(item) >= 0;
    }

    /** 选中（isAdd）或取消一张图片，通知收听者 */
    public void addSelectedImageItem(int position, ImageItem item, boolean isAdd) {
        if (item == null) {
            return;
        }
        // Adding a path that is already selected does not duplicate it, and removing one that is
        // not selected changes nothing; listeners are told in both cases.
        int index = indexOfSelected(item);
        if (isAdd) {
            if (index < 0) {
                selectedImages.add(item);
            }
        } else if (index >= 0) {
            selectedImages.remove(index);
        }
        // Iterates over a copy so that a listener can remove itself during the call.
        for (ImagePickerSelectionListener listener : new ArrayList<>(listeners)) {
            listener.onImageSelected(position, item, isAdd);
        }
    }

    private int indexOfSelected(ImageItem item) {
        for (int i = 0; i < selectedImages.size(); i++) {
            ImageItem selected = selectedImages.get(i);
            // Matches the same object or an equal non-null path; an item whose path is null
            // matches only itself.
            if (selected == item || (selected.path != null && selected.path.equals(item.path))) {
                return i;
            }
        }
        return -1;
    }

    public void clearSelectedImages() {
        selectedImages.clear();
    }

    public void addOnImageSelectedListener(ImagePickerSelectionListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnImageSelectedListener(ImagePickerSelectionListener listener) {
        listeners.remove(listener);
    }

    /** 开始新的一次选择：清掉已选、文件夹和收听者 */
    public void clear() {
        // Listeners are dropped too, so screens must register again for the next pick.
        listeners.clear();
        selectedImages = new ArrayList<>();
        imageFolders = new ArrayList<>();
        currentImageFolderPosition = 0;
    }

    // ---------------------------------------------------------------- 拍照

    /** 最近一次拍照存放的文件 */
    public File getTakeImageFile() {
        return takeImageFile;
    }

    /** 打开相机拍一张，照片存进 takeImageFile；结果回到 activity 的 onActivityResult(requestCode) */
    public void takePicture(Activity activity, int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            // Without external storage, the photo goes into the app's private files storage
            // instead.
            dir = new File(activity.getFilesDir(), "Pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Named from the current time to the second, so two shots within the same second get the
        // same name.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
        takeImageFile = new File(dir, name);
        // The authority must match a declared FileProvider whose name is the package name plus
        // PROVIDER_SUFFIX, or getUriForFile fails.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + PROVIDER_SUFFIX, takeImageFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Lets the camera app write to and read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
    }

    /** 让相册（媒体库）收录刚拍的照片 */
    public static void galleryAddPic(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(Uri.fromFile(file));
        // Asks the media scanner to index the file, so later media-store queries such as
        // ImageDataSource's include it.
        context.sendBroadcast(mediaScanIntent);
    }
}
