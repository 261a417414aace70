package com.app.jokes.protocol.model;

import com.app.model.protocol.BaseProtocol;

/**
 * A recorded voice with its cover: local paths before upload, server urls after.
 */
public class CourseWaresB extends BaseProtocol {
    private String audio_url;
    /**
     * Length of the recording in milliseconds.
     */
    private int audio_time;
    private String image_url;
    /**
     * Local file of the cover picked on this device; not sent by the server.
     */
    private String imagePath;

    public String getAudio_url() {
        return audio_url;
    }

    public void setAudio_url(String audio_url) {
        this.audio_url = audio_url;
    }

    public int getAudio_time() {
        return audio_time;
    }

    public void setAudio_time(int audio_time) {
        this.audio_time = audio_time;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
