/*
 * Page operations a controller calls back into: the page's Activity and Context, a loading
 * indicator with a message, and toasts.
 */
package com.app.iview;

import android.app.Activity;
import android.content.Context;

/**
 * 控制器回调页面时用的接口：取页面的 Activity 和 Context，显示或隐藏加载提示，弹出 Toast
 */
public interface IBaseView {
    Activity getActivity();

    Context getContext();

    void showLoading(String message);

    void hideLoading();

    void showToast(String message);
}
