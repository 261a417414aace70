package com.app.callback;

import com.alibaba.a.e;

public interface ResultCallback {
    void onResult(String result, e data);
}
