/*
 * Parameter form passed to a web page screen, carrying only the URL to load.
 */
package com.app.model.form;

/**
 * 打开网页页面的参数：要加载的地址
 */
public class WebForm extends Form {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
