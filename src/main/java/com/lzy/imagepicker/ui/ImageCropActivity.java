/*
 * Crops the single selected image. On creation it reads the crop frame style and size from
 * ImagePicker, leaves with a toast if nothing is selected or the file cannot be decoded, and
 * otherwise shows a bitmap downsampled toward screen size. OK saves the crop to the picker's cache
 * folder at the configured output size, replaces the whole selection with the new file and returns
 * code 1004 with the selection under extra_result_items; back returns RESULT_CANCELED. The decoded
 * bitmap is recycled when the activity is destroyed.
 */
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.ScreenUtil;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * 裁剪单选的那张图片：裁剪框的形状和大小、输出大小按 ImagePicker 的设置；完成后裁好的图片替换
 * 已选图片，以结果 1004（extra_result_items）交回选图页。
 */
public class ImageCropActivity extends ImageBaseActivity implements View.OnClickListener {

    private ImagePicker imagePicker;
    private CropImageView cropImageView;
    /**
     * Owned by this activity and released in onDestroy, after the view has let go of it.
     */
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_activity_image_crop);
        imagePicker = ImagePicker.getInstance();

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_des)).setText("图片裁剪");
        cropImageView = (CropImageView) findViewById(R.id.cv_crop_image);
        cropImageView.setFocusStyle(imagePicker.getStyle());
        cropImageView.setFocusWidth(imagePicker.getFocusWidth());
        cropImageView.setFocusHeight(imagePicker.getFocusHeight());

        ArrayList<ImageItem> selected = imagePicker.getSelectedImages();
        // Only the first selected image is cropped; on OK the whole selection is replaced by the
        // cropped file.
        if (selected.isEmpty() || selected.get(0).path == null) {
            showToast("没有选中的图片");
            finish();
            return;
        }
        bitmap = decode(selected.get(0).path);
        if (bitmap == null) {
            showToast("图片读取失败");
            finish();
            return;
        }
        cropImageView.setImageBitmap(bitmap);
    }

    /** 按屏幕大小抽样读图，免得大图占满内存 */
    private Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // With inJustDecodeBounds only the size is read into outWidth and outHeight, and no pixels
        // are allocated. If the file cannot be read the sizes stay non-positive, the loop below
        // does not run, and the full decode returns null.
        BitmapFactory.decodeFile(path, bounds);
        DisplayMetrics metrics = ScreenUtil.getScreenPix(this);
        int sample = 1;
        // Doubles the sample while halving once more would still leave the image at least
        // screen-sized in either direction. Example: a 4000x3000 photo on a 1080x1920 screen:
        // 4000/2 = 2000 >= 1080, so the sample becomes 2; then 4000/4 = 1000 < 1080 and 3000/4 =
        // 750 < 1920, so it stops at 2 and decodes 2000x1500.
        while (bounds.outWidth / (sample * 2) >= metrics.widthPixels
                || bounds.outHeight / (sample * 2) >= metrics.heightPixels) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_ok) {
            // The crop is written into the picker's cache folder at the configured output width
            // and height; isSaveRectangle is passed through to the view.
            File file = cropImageView.saveBitmapToFile(imagePicker.getCropCacheFolder(this),
                    imagePicker.getOutPutX(), imagePicker.getOutPutY(), imagePicker.isSaveRectangle());
            if (file == null) {
                showToast("裁剪失败");
                return;
            }
            ImageItem item = new ImageItem(file.getAbsolutePath());
            // Clearing first makes the cropped file the only selection, at index 0.
            imagePicker.clearSelectedImages();
            imagePicker.addSelectedImageItem(0, item, true);
            Intent data = new Intent();
            data.putExtra(ImagePreviewActivity.EXTRA_RESULT_ITEMS, imagePicker.getSelectedImages());
            // Reuses the preview screen's result code 1004 and extra key for the returned
            // selection.
            setResult(ImagePreviewActivity.RESULT_ITEMS, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the bitmap from the view before recycling it, so the view never draws a
        // recycled bitmap.
        cropImageView.setImageBitmap(null);
        // bitmap is still null when onCreate left early, because it is assigned only after a
        // successful decode.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        super.onDestroy();
    }
}
