/*
 * Applies to an ImageView the same sizing rule as the full-screen video view. When the stored
 * height is greater than the stored width, the image fills the measured bounds; otherwise it takes
 * the full width and three quarters of it as height. The dimensions come only from the two setters
 * and are read on each measure pass.
 */
package com.app.yuewangame.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChangeSizeImageView extends ImageView {

    private int measuredHeight;
    private int measuredWidth;
    /**
     * A default of 1x1 does not count as portrait, so the 4:3 branch is used until the real sizes
     * are set.
     */
    private int videoRealW = 1;
    private int videoRealH = 1;

    public ChangeSizeImageView(Context context) {
        super(context);
    }

    public ChangeSizeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeSizeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ChangeSizeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setVideoRealW(int videoRealW) {
        this.videoRealW = videoRealW;
    }

    public void setVideoRealH(int videoRealH) {
        this.videoRealH = videoRealH;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        // 竖图铺满, 否则按 4:3 计算高度
        if (videoRealH > videoRealW) {
            // For example, a real size of 720x1280 is portrait, so a 1080x1920 slot is used whole.
            measuredHeight = height;
            measuredWidth = width;
        } else {
            measuredWidth = width;
            // The cast truncates: width 1001 gives 750.75, which is stored as 750.
            measuredHeight = (int) (measuredWidth * 0.75);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }
}
