package com.app.jokes.protocol.model;

/**
 * The video of the feed a message is about.
 */
public class FeedVideoB {
    private String video_file_url;

    public String getVideo_file_url() {
        return video_file_url;
    }
}
