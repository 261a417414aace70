/*
 * Read-only feed topic: id and name identify it, image_url is its picture, and feed_num and
 * browse_num are two counters. With no setters, every value comes from however the object is
 * filled outside this class.
 */
package com.app.jokes.protocol.model;

/**
 * One feed topic with its counters.
 */
public class TopicInfoB {
    private String id;
    private String name;
    private String image_url;
    private int feed_num;
    private int browse_num;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getFeed_num() {
        return feed_num;
    }

    public int getBrowse_num() {
        return browse_num;
    }
}
