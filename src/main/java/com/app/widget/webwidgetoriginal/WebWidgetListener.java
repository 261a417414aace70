package com.app.widget.webwidgetoriginal;

import android.webkit.WebView;

import com.app.controller.DataCallback;
import com.app.model.form.WebForm;

/**
 * 网页控件（webwidgetoriginal.WebWidget）的宿主页面。和 com.app.webwidget.WebWidgetCallback 一样给出地址、
 * 接收标题、加载状态、出错和关闭，另外：onWebViewStatus 返回是否已处理（处理了关闭请求时控件不再关页面），
 * 网页要求全屏时调用 webFullScreen
 */
public interface WebWidgetListener {
    /** 打开网页页面的参数，带着要加载的地址 */
    WebForm getForm();

    /** 网页要求关掉页面 */
    void onFinish();

    /** 加载出错，页面显示出错提示 */
    void webError();

    /** 网页的标题 */
    void title(String title);

    /**
     * 加载状态（com.app.webwidget.WebWidget 的 STATUS_ 常量）；返回 true 表示页面已处理。
     * STATUS_CLOSE 没有处理时控件调用 onFinish
     */
    boolean onWebViewStatus(int status);

    /** 网页要一张图片：把图片文件的路径交给 callback，取消时交 null */
    void getPicture(DataCallback<String> callback);

    /** 一个网页加载完 */
    void onPageFinish(WebView view);

    /** 网页要求全屏显示（页面收起标题栏） */
    void webFullScreen();
}
