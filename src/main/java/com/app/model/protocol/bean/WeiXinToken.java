/*
 * Read-only with getters only. errcode reads 0 when absent, so a reply without it passes the
 * failure check. expires_in also reads 0 when missing.
 */
package com.app.model.protocol.bean;

/**
 * 微信授权换来的令牌（errcode 非 0 为失败），expires_in 为秒
 */
public class WeiXinToken {
    private int errcode;
    private String errmsg;
    private String access_token;
    private int expires_in;
    private String openid;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public String getAccess_token() {
        return access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public String getOpenid() {
        return openid;
    }
}
