package com.app.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.app.controller.DataCallback;
import com.app.widget.CoreWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 能拍照、从相册选图的页面基类。takePicture 先让用户选拍照还是相册，camera / selectAlbum 直接打开其一；
 * 得到的图片先存成本应用目录下的文件，给了裁剪页（如 CropActivity）就再裁成正方形，最后把文件路径交给回调；
 * 用户取消或失败时回调得到 null。页面主体是一个控件时，子类在 onCreateWidget 里把它交给基类
 */
public class BaseCameraActivity extends YWBaseActivity {
    private static final int REQUEST_CAMERA = 9101;
    private static final int REQUEST_ALBUM = 9102;
    private static final int REQUEST_CROP = 9103;
    private static final int REQUEST_CAMERA_PERMISSION = 9104;
    private static final String PICTURE_DIR = "pictures";

    private CoreWidget widget;
    private DataCallback<String> pictureCallback;
    private Class<? extends Activity> cropClass;
    private int cropSize;
    /** 相机把照片写到这里（媒体库里的一条），拿不到时相机只回传缩略图 */
    private Uri cameraOutput;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);
        widget = onCreateWidget();
        if (widget != null && widget.getParent() == null) {
            setContentView(widget);
        }
    }

    /** 页面主体控件；布局里已有它时找出来返回即可，没有父控件的会成为页面内容 */
    protected CoreWidget onCreateWidget() {
        return null;
    }

    /**
     * 让用户选择拍照或从相册选图
     *
     * @param cropClass 裁剪页，null 时不裁剪
     * @param size      裁剪结果的边长（像素），0 用裁剪页的默认值
     */
    public void takePicture(final DataCallback<String> callback, final Class<? extends Activity> cropClass, final int size) {
        new AlertDialog.Builder(this)
                .setItems(new String[]{"拍照", "从相册选择"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            camera(callback, cropClass, size);
                        } else {
                            selectAlbum(callback, cropClass, size);
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (callback != null) {
                            callback.dataCallback(null);
                        }
                    }
                })
                .show();
    }

    /** 直接打开相机 */
    public void camera(DataCallback<String> callback, Class<? extends Activity> cropClass) {
        camera(callback, cropClass, 0);
    }

    /** 直接打开相册 */
    public void selectAlbum(DataCallback<String> callback, Class<? extends Activity> cropClass) {
        selectAlbum(callback, cropClass, 0);
    }

    private void camera(DataCallback<String> callback, Class<? extends Activity> cropClass, int size) {
        prepare(callback, cropClass, size);
        if (needsCameraPermission()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        openCamera();
    }

    private void selectAlbum(DataCallback<String> callback, Class<? extends Activity> cropClass, int size) {
        prepare(callback, cropClass, size);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
        }
        if (intent.resolveActivity(getPackageManager()) == null) {
            showToast("没有可以选择图片的应用");
            deliver(null);
            return;
        }
        startActivityForResult(intent, REQUEST_ALBUM);
    }

    private void prepare(DataCallback<String> callback, Class<? extends Activity> cropClass, int size) {
        this.pictureCallback = callback;
        this.cropClass = cropClass;
        this.cropSize = size;
    }

    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            showToast("没有可用的相机");
            deliver(null);
            return;
        }
        cameraOutput = newCameraOutput();
        if (cameraOutput != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraOutput);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /** 相机需要运行时授权：清单里声明了相机权限而还没有授予 */
    private boolean needsCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (Manifest.permission.CAMERA.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 查不到自己的包信息时按未声明处理
        }
        return false;
    }

    /** 媒体库里的一条新图片，相机把照片写进去；媒体库不可写时为 null */
    private Uri newCameraOutput() {
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            return getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void discardCameraOutput() {
        if (cameraOutput != null) {
            try {
                getContentResolver().delete(cameraOutput, null, null);
            } catch (RuntimeException e) {
                // 删不掉只是在媒体库里多留一条
            }
            cameraOutput = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                showToast("没有相机权限，无法拍照");
                deliver(null);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                onCameraResult(resultCode, data);
                break;
            case REQUEST_ALBUM:
                if (resultCode == RESULT_OK && data != null && data.getData() != null) {
                    picked(copyToFile(data.getData()));
                } else {
                    deliver(null);
                }
                break;
            case REQUEST_CROP:
                deliver(resultCode == RESULT_OK && data != null ? data.getStringExtra(CropActivity.EXTRA_PATH) : null);
                break;
            default:
                break;
        }
    }

    private void onCameraResult(int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            discardCameraOutput();
            deliver(null);
            return;
        }
        String path = null;
        if (cameraOutput != null) {
            path = copyToFile(cameraOutput);
            discardCameraOutput();
        }
        if (path == null && data != null && data.getExtras() != null
                && data.getExtras().get("data") instanceof Bitmap) {
            // 相机没写文件，只回传了缩略图
            path = saveBitmap((Bitmap) data.getExtras().get("data"));
        }
        picked(path);
    }

    /** 得到了原图：要裁剪就交给裁剪页，否则直接交给回调 */
    private void picked(String path) {
        if (path == null) {
            showToast("图片读取失败");
            deliver(null);
        } else if (cropClass != null) {
            Intent intent = new Intent(this, cropClass);
            intent.putExtra(CropActivity.EXTRA_PATH, path);
            intent.putExtra(CropActivity.EXTRA_SIZE, cropSize);
            startActivityForResult(intent, REQUEST_CROP);
        } else {
            deliver(path);
        }
    }

    private void deliver(String path) {
        DataCallback<String> callback = pictureCallback;
        pictureCallback = null;
        cropClass = null;
        if (callback != null) {
            callback.dataCallback(path);
        }
    }

    private String copyToFile(Uri uri) {
        File file = newPictureFile(this);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int count;
            long total = 0;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                total += count;
            }
            return total > 0 ? file.getAbsolutePath() : null;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private String saveBitmap(Bitmap bitmap) {
        File file = newPictureFile(this);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out) ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            return null;
        } finally {
            closeQuietly(out);
        }
    }

    /** 本应用存图片的新文件（外部缓存目录，没有时用内部缓存目录） */
    static File newPictureFile(Context context) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File dir = new File(base, PICTURE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "img_" + System.currentTimeMillis() + "_" + (int) (Math.random() * 10000) + ".jpg");
    }

    static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // 关闭失败不影响结果
            }
        }
    }
}
