/*
 * auth_url is null when the response omits it.
 */
package com.app.model.protocol;

/**
 * 扫码登录的结果：要打开的授权地址
 */
public class QrcodeP extends BaseProtocol {
    private String auth_url;

    public String getAuth_url() {
        return this.auth_url;
    }
}
