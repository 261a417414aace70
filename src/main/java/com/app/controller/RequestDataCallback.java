package com.app.controller;

/**
 * 请求数据的回调：和 DataCallback 一样，结果在主线程交给 dataCallback；可以放在任何收 DataCallback 的地方
 */
public class RequestDataCallback<T> extends DataCallback<T> {
    @Override
    public void dataCallback(T obj) {
    }
}
