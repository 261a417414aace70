/*
 * Reads the screen width and height in pixels from the system display metrics, so no Context is
 * needed, for sizing the scan frame and the preview.
 */
package com.app.zxing.image;

import android.content.res.Resources;

/**
 * 屏幕尺寸（像素），不需要 context：取系统的显示参数。扫码框和取景画面按它来算
 */
public class ScreenUtils {

    /** 屏幕宽（像素） */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高（像素） */
    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
