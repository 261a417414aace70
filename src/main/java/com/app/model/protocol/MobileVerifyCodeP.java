/*
 * Holds only sms_token, which is null if the response lacks it.
 */
package com.app.model.protocol;

/**
 * 发送手机验证码的结果：后续提交要带上的 sms_token
 */
public class MobileVerifyCodeP extends BaseProtocol {
    private String sms_token;

    public String getSms_token() {
        return this.sms_token;
    }
}
