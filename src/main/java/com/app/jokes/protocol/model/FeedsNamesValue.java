package com.app.jokes.protocol.model;

/**
 * Filters of a feed list request: type, topic and author (0 = any).
 */
public class FeedsNamesValue {
    public String type;
    public String feed_topic_id;
    public int user_id;
}
