/*
 * Holds one photo as an id and an image URL, both read-only.
 */
package com.app.model.protocol.bean;

/**
 * 相册里的一张照片
 */
public class AlbumB {
    private int id;
    private String image_url;

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }
}
