/*
 * Describes a banner by an id, full and small image URLs and a link URL, all read-only; it
 * implements Serializable, so it can be written to an object stream whole.
 */
package com.app.model.protocol.bean;

import java.io.Serializable;

/**
 * 横幅广告：图片和点开的地址
 */
public class BannerB implements Serializable {
    private int id;
    private String image_url;
    private String image_small_url;
    private String url;

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getImage_small_url() {
        return image_small_url;
    }

    public String getUrl() {
        return url;
    }
}
