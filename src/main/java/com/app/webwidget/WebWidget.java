package com.app.webwidget;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.web.BaseWebBridge;
import com.app.model.RuntimeData;
import com.app.model.form.WebForm;
import com.app.model.net.Header;
import com.app.widget.CoreWidget;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 网页页面的主体：一个 WebView 和顶部的加载进度条。init 之后加载地址（空时用页面参数 WebForm 的地址），
 * 把应用的网页桥（AppController 的路由 BaseWebBridge，其中 @JavascriptInterface 的方法）以 JS_BRIDGE_NAME
 * 交给网页；网页里的 app:// 链接交给路由，app://close 开头的链接关闭页面，weixin:// 交给路由打开微信，
 * 链到别的网站的链接和其它非网页链接交给系统。标题、加载状态、出错和文件选择都交给宿主页面（WebWidgetCallback）。
 * 接口服务器上的网页带着登录的 sid 请求头加载
 */
public class WebWidget extends CoreWidget {
    /** 网页里应用的网页桥的名字：window.android.xxx() */
    public static final String JS_BRIDGE_NAME = "android";

    public static final int STATUS_LOADING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_ERROR = 3;
    public static final int STATUS_CLOSE = 4;

    private WebWidgetCallback callback;
    private WebView webView;
    private ProgressBar progressBar;
    private String startUrl;
    /**
     * The WebView's file-chooser callback waiting for a picture. Each one is answered once, with a
     * value or null, including when it is replaced or the widget is torn down.
     */
    private ValueCallback<Uri[]> pendingFiles;

    public WebWidget(Context context) {
        super(context);
    }

    public WebWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 建好网页并开始加载
     *
     * @param url        要打开的地址；空时用 callback.getForm() 的地址
     * @param withBridge 是否把应用的网页桥交给网页
     */
    public void init(WebWidgetCallback callback, String url, boolean withBridge) {
        this.callback = callback;
        setup(url, withBridge);
    }

    /** 在网页里执行一段脚本，如 "javascript:appCloseWebView()" */
    public void executeJs(final String js) {
        if (webView == null || TextUtils.isEmpty(js)) {
            return;
        }
        // Posted to the view's queue so the script runs on the UI thread even when called from
        // another thread. webView is checked again in case it was destroyed in between.
        post(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    // evaluateJavascript takes plain script, so a leading javascript: is stripped;
                    // older versions load the script as a javascript: URL instead. Example:
                    // "javascript:appCloseWebView()" is evaluated as "appCloseWebView()".
                    String script = js.startsWith("javascript:") ? js.substring("javascript:".length()) : js;
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl(js.startsWith("javascript:") ? js : "javascript:" + js);
                }
            }
        });
    }

    /**
     * 返回键：网页能后退时后退并返回 true，否则返回 false 由页面处理
     *
     * @param event 可以为 null
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** 重新加载当前网页；还没加载过时加载起始地址 */
    public void reload() {
        if (webView == null) {
            return;
        }
        // With no current URL there is nothing for reload to redo, so the start URL is loaded
        // again.
        if (TextUtils.isEmpty(webView.getUrl())) {
            load(startUrl);
        } else {
            webView.reload();
        }
    }

    // ------------------------------------------------------------------ 给子类（另一种宿主）的钩子

    /** 要打开的页面参数 */
    protected WebForm onGetForm() {
        // Without a callback there is no form, so init with an empty url loads nothing.
        return callback == null ? null : callback.getForm();
    }

    protected void onTitle(String title) {
        if (callback != null) {
            callback.title(title);
        }
    }

    /** 加载状态交给宿主；返回宿主是否已处理（处理了 STATUS_CLOSE 时不再关闭页面） */
    protected boolean onStatus(int status) {
        if (callback != null) {
            callback.onWebViewStatus(status);
        }
        // The base class never claims the status, so handleLink goes on to onClose unless a
        // subclass returns true.
        return false;
    }

    protected void onError() {
        if (callback != null) {
            callback.webError();
        }
    }

    protected void onFinishPage(WebView view) {
        if (callback != null) {
            callback.onPageFinish(view);
        }
    }

    protected void onClose() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    protected void onPicture(DataCallback<String> pictureCallback) {
        if (callback != null) {
            callback.getPicture(pictureCallback);
        } else {
            // With no host, the chooser is answered with null at once so the file request does not
            // stay open.
            pictureCallback.dataCallback(null);
        }
    }

    /** 交给网页的 JS 对象；子类可以再加自己的 */
    protected void addJavascriptInterfaces(WebView view, boolean withBridge) {
        BaseWebBridge bridge = AppController.getRouter();
        if (withBridge && bridge != null) {
            // The router object comes from AppController and is shared, not made per widget. It is
            // registered under the same name that destroyWebView removes.
            view.addJavascriptInterface(bridge, JS_BRIDGE_NAME);
        }
    }

    protected WebView getWebView() {
        return webView;
    }

    /** 放掉网页：停止加载，去掉 JS 对象，销毁 WebView */
    protected void destroyWebView() {
        if (pendingFiles != null) {
            // A waiting file choice is cancelled with null before the WebView goes away.
            pendingFiles.onReceiveValue(null);
            pendingFiles = null;
        }
        if (webView != null) {
            WebView old = webView;
            // Cleared first, so posted scripts and callbacks that check webView do nothing once
            // teardown starts.
            webView = null;
            old.stopLoading();
            old.removeJavascriptInterface(JS_BRIDGE_NAME);
            removeView(old);
            old.destroy();
        }
    }

    // ------------------------------------------------------------------ 网页

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void setup(String url, boolean withBridge) {
        // Views and settings are built once. A later init only loads again, and its withBridge is
        // then ignored because interfaces are added only here.
        if (webView == null) {
            webView = new WebView(getContext());
            addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            progressBar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            // The bar is 3 dp high; for example, density 2.0 gives 6 px.
            FrameLayout.LayoutParams barParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (3 * getResources().getDisplayMetrics().density), Gravity.TOP);
            addView(progressBar, barParams);

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setMediaPlaybackRequiresUserGesture(false);
            webView.setWebViewClient(new WidgetClient());
            webView.setWebChromeClient(new WidgetChromeClient());
            addJavascriptInterfaces(webView, withBridge);
        }
        // An explicit url wins over the form's url.
        if (TextUtils.isEmpty(url)) {
            WebForm form = onGetForm();
            url = form == null ? null : form.getUrl();
        }
        // Kept so reload can start over when the WebView has no current URL.
        startUrl = url;
        load(url);
    }

    private void load(String url) {
        if (webView == null || TextUtils.isEmpty(url)) {
            return;
        }
        // Absolute http, https and file URLs load as given. Anything else is treated as a path and
        // made full with getURL, as with "/m/users/account".
        if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:")) {
            webView.loadUrl(url, headersFor(url));
        } else {
            // 接口服务器上的网页路径，如 /m/users/account
            String full = RuntimeData.getInstance().getURL(url);
            webView.loadUrl(full, headersFor(full));
        }
    }

    /** 接口服务器上的网页带上 sid；别的网站不带 */
    private static Map<String, String> headersFor(String url) {
        Map<String, String> headers = new HashMap<>();
        String base = RuntimeData.getInstance().getURL("/");
        // A plain prefix check: a URL under the server base gets every runtime header that has a
        // value, and anything else gets an empty map.
        if (url != null && base != null && url.startsWith(base)) {
            Header[] all = RuntimeData.getInstance().getHeaders();
            if (all != null) {
                for (Header header : all) {
                    if (header.value != null) {
                        headers.put(header.name, header.value);
                    }
                }
            }
        }
        return headers;
    }

    /** 网页里点了一个链接：返回 true 表示应用处理了，不在网页里打开 */
    private boolean handleLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // false lets the WebView load the link itself. An http or https link to a different host
        // falls through to the system intent below.
        if (((url.startsWith("http://") || url.startsWith("https://")) && onShownSite(url)) || url.startsWith("file:")
                || url.startsWith("about:") || url.startsWith("data:") || url.startsWith("javascript:")) {
            return false;
        }
        BaseWebBridge bridge = AppController.getRouter();
        if (url.startsWith("app://close")) {
            if (bridge != null) {
                bridge.onUrlClose(url);
            }
            // The host is told first, and onClose runs unless the hook reports the close as
            // handled.
            if (!onStatus(STATUS_CLOSE)) {
                onClose();
            }
            return true;
        }
        if (url.startsWith("app://")) {
            if (bridge != null) {
                bridge.openUrl(url);
            }
            return true;
        }
        // The router decides which schemes it takes here; true means it consumed the link.
        if (bridge != null && bridge.openWeixinScheme(url)) {
            return true;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (!(getContext() instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有能打开它的应用，留在当前网页
        }
        // true even when no app could open the link, so the WebView never tries to load such a
        // scheme itself.
        return true;
    }

    /** 链接是否还在显示的网页所在的网站：网页桥只给这个网站，链到别的网站的交给系统浏览器 */
    private boolean onShownSite(String url) {
        String shown = webView == null ? null : webView.getUrl();
        // Compares hosts only, so scheme and port are ignored. While nothing is shown yet, every
        // http or https link counts as the same site.
        return shown == null || TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(shown).getHost());
    }

    private class WidgetClient extends WebViewClient {

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleLink(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleLink(request.getUrl().toString());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressBar != null) {
                progressBar.setVisibility(VISIBLE);
            }
            onStatus(STATUS_LOADING);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (progressBar != null) {
                progressBar.setVisibility(GONE);
            }
            onStatus(STATUS_FINISHED);
            onFinishPage(view);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From Android M the request-based overload below runs, and its super call can reach
            // this one too. Reporting here only before M keeps a failure from being reported
            // twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                pageError();
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failed subresources such as images or scripts are ignored; only a failed page
            // counts.
            if (request.isForMainFrame()) {
                pageError();
            }
        }

        private void pageError() {
            if (progressBar != null) {
                progressBar.setVisibility(GONE);
            }
            onStatus(STATUS_ERROR);
            onError();
        }
    }

    private class WidgetChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
                // Hides the bar at 100% even if onPageFinished comes later.
                progressBar.setVisibility(newProgress >= 100 ? GONE : VISIBLE);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Empty titles and titles starting with http are not passed to the host.
            if (!TextUtils.isEmpty(title) && !title.startsWith("http")) {
                onTitle(title);
            }
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            // A chooser still waiting from before is cancelled with null so it is not left
            // unanswered.
            if (pendingFiles != null) {
                pendingFiles.onReceiveValue(null);
            }
            pendingFiles = filePathCallback;
            onPicture(new DataCallback<String>() {
                @Override
                public void dataCallback(String path) {
                    // Taken and cleared before answering, so a repeated result, or one arriving
                    // after destroyWebView, does nothing.
                    ValueCallback<Uri[]> files = pendingFiles;
                    pendingFiles = null;
                    if (files == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(path)) {
                        files.onReceiveValue(null);
                    } else {
                        files.onReceiveValue(new Uri[]{Uri.fromFile(new File(path))});
                    }
                }
            });
            // true tells the WebView that filePathCallback will be answered here.
            return true;
        }
    }
}
