/*
 * Sizes a VideoView from the video's real width and height given through the two setters. A
 * portrait video fills the measured bounds; any other video takes the full width and a height of
 * three quarters of that width. The setters do not request a layout, so values set after measuring
 * take effect only on the next measure pass.
 */
package com.app.yuewangame.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.VideoView;

/**
 * VideoView 全屏显示视频
 */
public class AllScreenVideoView extends VideoView {

    private int measuredHeight;
    private int measuredWidth;
    /**
     * Both sizes default to 1, so until they are set the video does not count as portrait and the
     * 4:3 branch is used.
     */
    private int videoRealW = 1;
    private int videoRealH = 1;

    public AllScreenVideoView(Context context) {
        super(context);
    }

    public AllScreenVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AllScreenVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setVideoRealW(int videoRealW) {
        this.videoRealW = videoRealW;
    }

    public void setVideoRealH(int videoRealH) {
        this.videoRealH = videoRealH;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        super.setOnPreparedListener(l);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 returns the spec's size for exact and at-most specs, and 0 for an
        // unspecified spec.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);

        // 竖屏视频铺满, 否则按 4:3 计算高度
        if (videoRealH > videoRealW) {
            measuredHeight = height;
            measuredWidth = width;
        } else {
            measuredWidth = width;
            // For example, width 1080 gives height 810. Square or landscape videos such as
            // 1920x1080 land here too, and the parent's height is ignored.
            measuredHeight = (int) (measuredWidth * 0.75);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

}
