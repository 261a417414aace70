package com.app.jokes.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes as much of its space as the video's real size allows without distorting
 * it (the size is set before playback, from the feed), so a portrait or landscape clip fills the
 * full-screen player.
 */
public class FullVideoView extends VideoView {
    private int videoRealW;
    private int videoRealH;

    public FullVideoView(Context context) {
        super(context);
    }

    public FullVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVideoRealW(int videoRealW) {
        this.videoRealW = videoRealW;
        requestLayout();
    }

    public void setVideoRealH(int videoRealH) {
        this.videoRealH = videoRealH;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        if (videoRealW > 0 && videoRealH > 0 && width > 0 && height > 0) {
            // The scale that fits the whole clip: 1080x1920 space and a 1280x720 clip give 1080x607.
            if ((long) videoRealW * height > (long) width * videoRealH) {
                height = (int) ((long) width * videoRealH / videoRealW);
            } else {
                width = (int) ((long) height * videoRealW / videoRealH);
            }
        }
        setMeasuredDimension(width, height);
    }
}
