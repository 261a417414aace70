/*
 * Callbacks a page receives as a data request starts, fails with a message, and finishes.
 */
package com.app.iview;

/**
 * 页面的基本接口：请求开始、失败（带原因）和结束
 */
public interface BaseView {
    void startRequestData();

    void requestDataFail(String message);

    void requestDataFinish();
}
