/*
 * A single callback a page implements so that others can start its flower animation.
 */
package com.app.view;

/**
 * 页面上的加载动画：openFlower 放一次撒花的动画（点赞、送花成功时）
 */
public interface LoadingListener {

    void openFlower();
}
