package com.app.webwidget;

import android.webkit.WebView;

import com.app.controller.DataCallback;
import com.app.model.form.WebForm;

/**
 * 网页控件（WebWidget）的宿主页面：给出要打开的地址，接收标题、加载状态、出错、关闭等事件，
 * 网页要选图片时由它拍照或从相册选
 */
public interface WebWidgetCallback {
    /** 打开网页页面的参数，带着要加载的地址 */
    WebForm getForm();

    /** 网页要求关掉页面 */
    void onFinish();

    /** 加载出错（没有网络等），页面显示出错提示 */
    void webError();

    /** 网页的标题 */
    void title(String title);

    /**
     * 加载状态：WebWidget.STATUS_LOADING 开始加载，STATUS_FINISHED 加载完，STATUS_ERROR 出错，
     * STATUS_CLOSE 网页要求关闭（之后调用 onFinish）
     */
    void onWebViewStatus(int status);

    /** 网页要一张图片（文件选择框）：把图片文件的路径交给 callback，取消时交 null */
    void getPicture(DataCallback<String> callback);

    /** 一个网页加载完 */
    void onPageFinish(WebView view);
}
