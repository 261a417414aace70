/*
 * Read-only notice with getters only. content_type is a raw string, so compare with ContentType,
 * as in ContentType.TYPE_TXT_NEWS.getValue().equals(getContent_type()), which also copes with a
 * null type.
 */
package com.app.model.protocol.bean;

/**
 * 一条系统通知：content_type 为 ContentType 的值，图文通知带图片、标题和链接；created_at 为秒
 */
public class SysnotifyChatB {
    private String content;
    private String content_type;
    private String title;
    private String image_url;
    private String url;
    private String system_avatar_url;
    /**
     * An int count of seconds. Multiply by 1000L before building a Date: at about 1.7 billion
     * seconds, an int times 1000 overflows.
     */
    private int created_at;

    /** 通知的内容类型 */
    public enum ContentType {
        TYPE_TXT_PLAIN("text/plain"),
        TYPE_TXT_NEWS("text/news");

        private final String value;

        ContentType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public String getContent() {
        return content;
    }

    public String getContent_type() {
        return content_type;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getUrl() {
        return url;
    }

    public String getSystem_avatar_url() {
        return system_avatar_url;
    }

    public int getCreated_at() {
        return created_at;
    }
}
