/*
 * Sign-in box state, with helpers derived from sign_in_status.
 */
package com.app.model.protocol;

/**
 * 签到宝箱：sign_in_status 为 1 表示今天已签到，message 是宝箱上的文字
 */
public class SignBoxP extends BaseProtocol {
    private int sign_in_status;
    private String message;

    public int getSign_in_status() {
        return this.sign_in_status;
    }

    public String getMessage() {
        return this.message;
    }

    /** 今天还没有签到，宝箱可以打开 */
    public boolean isNoSign() {
        // Any value other than 1 counts as not signed, so 0, 2 or a missing key all leave the box
        // openable.
        return this.sign_in_status != 1;
    }

    /** sign_in_status 的文字说明，用于日志 */
    public String getSignStatus() {
        return isNoSign() ? "未签到" : "已签到";
    }
}
