/*
 * Only url is read; it is null when the response omits it.
 */
package com.app.model.protocol;

/**
 * 发起一局小游戏的结果：游戏页面的地址
 */
public class GameP extends BaseProtocol {
    private String url;

    public String getUrl() {
        return this.url;
    }
}
