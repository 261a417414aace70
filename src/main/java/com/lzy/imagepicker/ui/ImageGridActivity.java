/*
 * Entry point for adding photos to one's own album: before the picking screen's onCreate reads the
 * Intent, it puts an empty Form under CoreActivity.PARAM and an empty list under extra_image_items
 * when the caller left them out.
 */
package com.lzy.imagepicker.ui;

import android.os.Bundle;

import com.app.activity.CoreActivity;
import com.app.model.form.Form;

import java.util.ArrayList;

/**
 * 往自己相册加照片的选图页（资料编辑页打开）：就是 ImageChooseActivity，只是资料页只传相册里
 * 已有的照片（extra_image_items）、不传参数表单，这里补一个空表单，让选图页按“带了相册列表”处理。
 */
public class ImageGridActivity extends ImageChooseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getIntent().getSerializableExtra(CoreActivity.PARAM) == null) {
            getIntent().putExtra(CoreActivity.PARAM, new Form());
        }
        if (getIntent().getSerializableExtra(ImagePreviewBaseActivity.EXTRA_IMAGE_ITEMS) == null) {
            getIntent().putExtra(ImagePreviewBaseActivity.EXTRA_IMAGE_ITEMS, new ArrayList<>());
        }
        super.onCreate(savedInstanceState);
    }
}
