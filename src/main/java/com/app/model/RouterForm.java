/*
 * Read-only Form subclass with four fields and only getters; nothing in this class assigns them.
 */
package com.app.model;

import com.app.model.form.Form;

/**
 * 发给网页端的路由消息：用户、类型、地址和未读消息数
 */
public class RouterForm extends Form {
    private String uid;
    private String type;
    private String url;
    private int msgNumber;

    public String getUid() {
        return uid;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getMsgNumber() {
        return msgNumber;
    }
}
