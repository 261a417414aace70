/*
 * Gson fills these fields by name from each response. HTTPCaller.failure sets the error fields
 * through the setters when a request fails.
 */
package com.app.model.protocol;

import com.app.model.form.Form;

/**
 * 所有接口结果的基类：error 为 0 表示成功，否则 error_code 和 error_reason 说明原因；
 * 也能作为参数交给下一个页面（getParam），所以是一个 Form
 */
public class BaseProtocol extends Form {
    /**
     * Starts at -1, so an object never filled by a response, such as JSON with no error key,
     * counts as failed rather than successful.
     */
    private int error = -1;
    private int error_code;
    private String error_reason;
    private String error_url;
    private String sid;

    public boolean isErrorNone() {
        return error == 0;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public String getError_reason() {
        return error_reason;
    }

    public void setError_reason(String error_reason) {
        this.error_reason = error_reason;
    }

    public String getError_url() {
        return error_url;
    }

    public String getSid() {
        return sid;
    }
}
