package com.app.controller;

/**
 * 接口结果的回调：结果在主线程交给 dataCallback；请求失败时是一个 error 字段说明原因的结果
 */
public class DataCallback<T> {
    public void dataCallback(T obj) {
    }
}
