package com.app.model.protocol.bean;

/**
 * 网页传来的文件：file_type 为 base64 时 data 是 data URL，否则是下载地址（fastjson 解析，用 setter 赋值）
 */
public class JsB {
    private String file_type;
    private String data;

    public String getFile_type() {
        return file_type;
    }

    public void setFile_type(String file_type) {
        this.file_type = file_type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
