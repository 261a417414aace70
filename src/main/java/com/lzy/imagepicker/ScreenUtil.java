/*
 * Reads the current display's pixel size and density from an activity's window manager, so
 * adapters and the crop screen can size images to the screen.
 */
package com.lzy.imagepicker;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕的像素尺寸。
 */
public class ScreenUtil {

    private ScreenUtil() {
    }

    /** activity 所在屏幕的尺寸和密度 */
    public static DisplayMetrics getScreenPix(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
