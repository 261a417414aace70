/*
 * JSON result object sent back to the web side; setStatus stores the result code under the status
 * key.
 */
package com.app.model;

import com.alibaba.fastjson.JSONObject;

/**
 * 回给网页端的结果数据：一个 JSON 对象，status 是结果码
 */
public class WeexCallbackDataB extends JSONObject {

    public void setStatus(int status) {
        put("status", status);
    }
}
