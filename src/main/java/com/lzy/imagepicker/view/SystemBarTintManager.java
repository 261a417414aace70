/*
 * Recolours the status bar of one activity from a colour resource, only on API 21 and newer, where
 * Window.setStatusBarColor exists.
 */
package com.lzy.imagepicker.view;

import android.app.Activity;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏的颜色：预览页显示上栏时用主题色，隐藏上栏（全屏看图）时用透明色。
 */
public class SystemBarTintManager {

    private final Activity activity;

    public SystemBarTintManager(Activity activity) {
        this.activity = activity;
    }

    /** 把状态栏染成颜色资源 colorRes 的颜色 */
    public void setStatusBarTintResource(int colorRes) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Window window = activity.getWindow();
        // The translucent flag must be cleared and the system-bar-background flag set, or the
        // colour set next does not show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
