/*
 * Base for the picker's screens: on creation it tints the status bar with the picker colour, and
 * it wraps the host app's progress dialog for network requests. Subclasses call super.onCreate
 * first, so tintManager exists before they re-tint the bar.
 */
package com.lzy.imagepicker.ui;

import android.os.Bundle;

import com.app.activity.CoreActivity;
import com.lzy.imagepicker.R;
import com.lzy.imagepicker.view.SystemBarTintManager;

/**
 * 图片选择器各页的基类：状态栏染成选择器的颜色，请求网络时显示和收起等待框。
 */
public class ImageBaseActivity extends CoreActivity {

    protected SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintResource(R.color.ip_status_bar);
    }

    /** 开始请求：显示等待框 */
    public void startRequestData() {
        showProgress("请求中...", false);
    }

    /** 请求结束：收起等待框 */
    public void requestDataFinish() {
        hideProgress();
    }
}
