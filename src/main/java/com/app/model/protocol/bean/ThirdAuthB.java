/*
 * Each field has a setter and none has a getter, so values stored here can be read back only by
 * reflection. All four fields are strings.
 */
package com.app.model.protocol.bean;

/**
 * 第三方授权得到的账号：平台名（qq、sinaweibo、weixin）、appid、openid 和令牌
 */
public class ThirdAuthB {
    private String third_name;
    private String appid;
    private String openid;
    private String access_token;

    public void setThird_name(String third_name) {
        this.third_name = third_name;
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
}
