/*
 * Behaves as RoundedCorners, but takes its own corner enum and translates it by constant name
 * before calling the parent constructor; a null align stays null.
 */
package com.app.image;

import android.content.Context;

/**
 * 圆角图片的变换，用 RoundedCorners 切角；它的 ImageAlign 和 RoundedCorners 的同名同值
 */
public class RoundedImage extends RoundedCorners {

    /** 切圆的角 */
    public enum ImageAlign {
        ALL, TOP;

        /** RoundedCorners 里同名的取值 */
        public RoundedCorners.ImageAlign toCorners() {
            // valueOf throws IllegalArgumentException if RoundedCorners.ImageAlign has no constant
            // with this name.
            return RoundedCorners.ImageAlign.valueOf(name());
        }
    }

    public RoundedImage(Context context, int radiusDp, ImageAlign align) {
        super(context, radiusDp, align == null ? null : align.toCorners());
    }
}
