package com.app.jokes.Form;

import com.app.jokes.protocol.model.FeedsB;
import com.app.model.form.Form;

/**
 * Param of the video screens: a video URL with its size in pixels (VideoPlayActivity), or the feed
 * whose video opens the swipe player (DouYinVideoActivity).
 */
public class SimpleForm extends Form {
    private String url;
    private int width;
    private int height;
    private FeedsB feedsB;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public FeedsB getFeedsB() {
        return feedsB;
    }

    public void setFeedsB(FeedsB feedsB) {
        this.feedsB = feedsB;
    }
}
