/*
 * Form data filled by setters before it is submitted. auth_code and sms_token have setters but no
 * getters, so only reflection can read them. mobile and password can be read back.
 */
package com.app.model.protocol.bean;

/**
 * 注册或找回密码时提交的内容：手机号、密码、验证码和短信令牌
 */
public class RegisterB {
    private String mobile;
    private String password;
    private String auth_code;
    private String sms_token;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }

    public void setSms_token(String sms_token) {
        this.sms_token = sms_token;
    }
}
