/*
 * Immutable request parameter. The two-argument constructor marks it as plain text, and
 * HTTPCaller.postFile reads isFile to decide whether the value is a local path to upload.
 */
package com.app.model.net;

/**
 * 请求的一个参数：名字和值；isFile 为 true 时值是本地文件的路径，文件随 multipart 上传
 */
public class NameValuePair {
    private final String name;
    private final String value;
    private final boolean isFile;

    public NameValuePair(String name, String value) {
        this(name, value, false);
    }

    public NameValuePair(String name, String value, boolean isFile) {
        this.name = name;
        this.value = value;
        this.isFile = isFile;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public boolean isFile() {
        return isFile;
    }
}
