/*
 * Large-image preview with two modes, chosen by whether the Intent carries isOrigin. In pick mode
 * the bottom bar lets the user tick the current image and the original-size option, and the
 * selection is read from and written to the ImagePicker singleton. OK returns code 1004 with the
 * selection and the origin flag; back returns code 1005 with the origin flag only. Without
 * isOrigin the screen only shows images and back sets no result. Page changes update the title and
 * the tick, and taps on an image slide the bars out or in.
 */
package com.lzy.imagepicker.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.lzy.imagepicker.R;
import com.lzy.imagepicker.bean.ImageItem;

/**
 * 看大图。从选图页打开时（带 isOrigin）是挑选模式：底栏可以勾选当前图片、选“原图”，完成按钮
 * 把已选图片（extra_result_items）以结果 1004 交回；返回时以结果 1005 交回原图选项。
 * 从动态打开时只看图。
 */
public class ImagePreviewActivity extends ImagePreviewBaseActivity {

    public static final String EXTRA_IS_ORIGIN = "isOrigin";
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";
    public static final int RESULT_ITEMS = 1004;
    public static final int RESULT_ORIGIN = 1005;

    /**
     * True when the Intent carries isOrigin at all, even as false; every selection feature checks
     * it.
     */
    private boolean pickMode;
    private boolean isOrigin;
    private Button okButton;
    private CheckBox checkBox;
    private CheckBox originBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hasExtra, not the value, decides the mode, so a caller passing isOrigin=false still gets
        // pick mode.
        pickMode = getIntent().hasExtra(EXTRA_IS_ORIGIN);
        isOrigin = getIntent().getBooleanExtra(EXTRA_IS_ORIGIN, false);

        // The shared layout's delete button belongs to the album screen, so it is hidden here.
        findViewById(R.id.btn_del).setVisibility(View.GONE);
        okButton = (Button) findViewById(R.id.btn_ok);
        checkBox = (CheckBox) findViewById(R.id.cb_check);
        originBox = (CheckBox) findViewById(R.id.cb_origin);

        if (pickMode) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setOnClickListener(this);
            bottomBar.setVisibility(View.VISIBLE);
            originBox.setChecked(isOrigin);
            originBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    isOrigin = isChecked;
                }
            });
            checkBox.setOnClickListener(this);
        } else {
            okButton.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        }

        // Keeps currentPosition in step with swipes, then refreshes the title and the tick for the
        // new page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                updateTitle();
                updateCheck();
            }
        });
        // Sets the tick and the button text for the start page, because the listener fires only on
        // later page changes.
        updateCheck();
        updateOkButton();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_ok) {
            // 什么都没选时，完成就是选当前这张
            if (imagePicker.getSelectedImages().isEmpty() && currentPosition < imageItems.size()) {
                imagePicker.addSelectedImageItem(currentPosition, imageItems.get(currentPosition), true);
            }
            Intent data = new Intent();
            data.putExtra(EXTRA_RESULT_ITEMS, imagePicker.getSelectedImages());
            // The origin flag travels with the selection, so the caller receives the user's
            // current choice.
            data.putExtra(EXTRA_IS_ORIGIN, isOrigin);
            setResult(RESULT_ITEMS, data);
            finish();
        } else if (id == R.id.cb_check) {
            toggleCurrent();
        }
    }

    /** 勾选或取消当前图片，选满上限时不再选 */
    private void toggleCurrent() {
        // Guards against an empty list, where the base class leaves currentPosition at 0 with no
        // image there.
        if (currentPosition >= imageItems.size()) {
            return;
        }
        ImageItem item = imageItems.get(currentPosition);
        // The checkbox has already toggled when onClick runs, so this is the requested new state.
        boolean add = checkBox.isChecked();
        int limit = imagePicker.getSelectLimit();
        // Example: with limit 9 and 9 selected, ticking shows the toast and clears the box again,
        // while unticking always proceeds.
        if (add && imagePicker.getSelectedImages().size() >= limit) {
            Toast.makeText(this, "最多选择" + limit + "张图片", Toast.LENGTH_SHORT).show();
            checkBox.setChecked(false);
            return;
        }
        imagePicker.addSelectedImageItem(currentPosition, item, add);
        updateOkButton();
    }

    private void updateCheck() {
        // Only pick mode uses the checkbox; the bound check avoids a lookup on an empty list.
        if (pickMode && currentPosition < imageItems.size()) {
            checkBox.setChecked(imagePicker.isSelect(imageItems.get(currentPosition)));
        }
    }

    private void updateOkButton() {
        if (!pickMode) {
            return;
        }
        int count = imagePicker.getSelectedImages().size();
        if (count > 0) {
            // Fills ip_select_complete with the selected count and the limit, for example 3 and 9.
            okButton.setText(getString(R.string.ip_select_complete, count, imagePicker.getSelectLimit()));
        } else {
            okButton.setText(getString(R.string.ip_complete));
        }
    }

    @Override
    public void onBackPressed() {
        if (pickMode) {
            Intent data = new Intent();
            data.putExtra(EXTRA_IS_ORIGIN, isOrigin);
            // Code 1005 carries only the origin flag, so the caller can keep that choice even when
            // the user backs out.
            setResult(RESULT_ORIGIN, data);
        }
        finish();
    }

    @Override
    public void toggleBars() {
        if (topBar.getVisibility() == View.VISIBLE) {
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.ip_top_out));
            topBar.setVisibility(View.GONE);
            if (pickMode) {
                bottomBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.ip_fade_out));
                bottomBar.setVisibility(View.GONE);
            }
            tintManager.setStatusBarTintResource(R.color.ip_transparent);
            // The system UI flags used here exist from API 16 on, so older devices change only the
            // bars and the tint.
            if (Build.VERSION.SDK_INT >= 16) {
                content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            }
        } else {
            topBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.ip_top_in));
            topBar.setVisibility(View.VISIBLE);
            if (pickMode) {
                bottomBar.setAnimation(AnimationUtils.loadAnimation(this, R.anim.ip_fade_in));
                bottomBar.setVisibility(View.VISIBLE);
            }
            tintManager.setStatusBarTintResource(R.color.ip_status_bar);
            if (Build.VERSION.SDK_INT >= 16) {
                content.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        }
    }
}
