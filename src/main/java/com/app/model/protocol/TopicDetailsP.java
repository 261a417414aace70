/*
 * Holds a room topic's title and body text as two read-only strings on top of the shared protocol
 * base.
 */
package com.app.model.protocol;

/**
 * 房间话题：标题和内容
 */
public class TopicDetailsP extends BaseProtocol {
    private String topic;
    private String topic_content;

    public String getTopic() {
        return this.topic;
    }

    public String getTopic_content() {
        return this.topic_content;
    }
}
