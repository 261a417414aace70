/*
 * Serves two roles: errcode and errmsg have getters only, while the login fields have setters
 * only. errcode reads 0 when absent, so a reply without it counts as success under the stated
 * rule. token_expire_at is an int.
 */
package com.app.model.protocol.bean;

/**
 * 第三方登录的用户信息（微信接口返回，errcode 非 0 为失败）和登录令牌
 */
public class ThirdLogin {
    private int errcode;
    private String errmsg;
    private String third_type_name;
    private String appid;
    private String openid;
    private String access_token;
    private int token_expire_at;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setThird_type_name(String third_type_name) {
        this.third_type_name = third_type_name;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public void setToken_expire_at(int token_expire_at) {
        this.token_expire_at = token_expire_at;
    }
}
