package com.app.jokes.protocol.model;

import java.io.Serializable;

/**
 * One picture of a feed, with its size in pixels.
 */
public class FeedsImageInfo implements Serializable {
    public String image_url;
    public String image_big_url;
    public int width;
    public int height;
}
