/*
 * Shared setup for the preview screens: it reads the image list and start position from the
 * Intent, shows the list in a ViewPager through ImagePageAdapter and keeps the "n of total" title.
 * Subclasses call super.onCreate first, then use the protected views and fields it sets. They keep
 * currentPosition in step with page changes, handle btn_back in onClick and implement toggleBars,
 * which image taps trigger.
 */
package com.lzy.imagepicker.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.adapter.ImagePageAdapter;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;

/**
 * 大图预览页的基类：从 Intent 取图片列表（extra_image_items）和起始位置（selected_image_position），
 * 分页显示，标题是“第几张/共几张”；单击图片时由子类 toggleBars 显示或隐藏上下栏。
 * 返回按钮（btn_back）和子类的按钮都交给子类的 onClick。
 */
public abstract class ImagePreviewBaseActivity extends ImageBaseActivity implements View.OnClickListener {

    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selected_image_position";
    public static final String EXTRA_IMAGE_ITEMS = "extra_image_items";

    protected ImagePicker imagePicker;
    protected ArrayList<ImageItem> imageItems;
    protected int currentPosition = 0;
    protected TextView titleView;
    protected View content;
    protected View topBar;
    protected View bottomBar;
    protected ViewPager viewPager;
    protected ImagePageAdapter adapter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ip_activity_image_preview);
        imagePicker = ImagePicker.getInstance();

        Object items = getIntent().getSerializableExtra(EXTRA_IMAGE_ITEMS);
        // An extra that is missing or is not an ArrayList gives an empty list; the elements are
        // not checked to be ImageItem.
        imageItems = items instanceof ArrayList ? (ArrayList<ImageItem>) items : new ArrayList<ImageItem>();
        currentPosition = getIntent().getIntExtra(EXTRA_SELECTED_IMAGE_POSITION, 0);
        // An out-of-range start, such as 5 for a 3-image list or a negative value, falls back to
        // the first image; on an empty list it stays 0.
        if (currentPosition < 0 || currentPosition >= imageItems.size()) {
            currentPosition = 0;
        }

        content = findViewById(R.id.content);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        titleView = (TextView) findViewById(R.id.tv_des);
        findViewById(R.id.btn_back).setOnClickListener(this);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        adapter = new ImagePageAdapter(this, imageItems);
        adapter.setPhotoViewClickListener(new ImagePageAdapter.PhotoViewClickListener() {
            @Override
            public void onPhotoTap() {
                toggleBars();
            }
        });
        viewPager.setAdapter(adapter);
        // Passing false jumps straight to the start page without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        updateTitle();
    }

    /** 标题显示当前是第几张、共几张 */
    protected void updateTitle() {
        // currentPosition is 0-based, so the third of 10 images shows 3 and 10; an empty list
        // shows 1 and 0.
        titleView.setText(getString(R.string.ip_preview_image_count, currentPosition + 1, imageItems.size()));
    }

    /** 单击图片：显示或隐藏上下栏 */
    public abstract void toggleBars();
}
