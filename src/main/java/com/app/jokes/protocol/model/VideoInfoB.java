package com.app.jokes.protocol.model;

import java.io.Serializable;

/**
 * The video of a feed: file, cover and size in pixels.
 */
public class VideoInfoB implements Serializable {
    private String video_file_url;
    private String video_image_file_url;
    private int width;
    private int height;

    public String getVideo_file_url() {
        return video_file_url;
    }

    public String getVideo_image_file_url() {
        return video_image_file_url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
