/*
 * Declares a callback that receives a string result and a fastjson JSONObject.
 */
package com.app.callback;

import com.alibaba.fastjson.JSONObject;

public interface ResultCallback {
    void onResult(String result, JSONObject data);
}
