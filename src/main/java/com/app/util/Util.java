/*
 * Both methods delegate to ScreenUtil, so dpToPx returns an unrounded float and randomInt accepts
 * swapped bounds.
 */
package com.app.util;

import android.content.Context;

/**
 * 列表项里用到的小工具：dp 换算和随机取一个下标，与 ScreenUtil 的同名方法一致
 */
public class Util {

    public static float dpToPx(Context context, float dp) {
        return ScreenUtil.dpToPx(context, dp);
    }

    /** [min, max] 里的随机整数，两端都可能取到 */
    public static int randomInt(int min, int max) {
        return ScreenUtil.randomInt(min, max);
    }
}
