/*
 * Hosts a web page whose loaded URL decides how close actions behave. onPageFinish stores the
 * open_mobile_event query parameter in the shared FRuntimeData. While that value is 1, the
 * top-left and top-right buttons and shakes call the page's JavaScript instead of finishing the
 * activity. A URL that cannot carry query parameters closes the activity. webError swaps the
 * widget for the network error view, and the refresh button swaps them back and reloads. The shake
 * listener runs between onResume and onPause.
 */
package com.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.listener.ShakeListener;
import com.app.model.FRuntimeData;
import com.app.model.form.WebForm;
import com.app.webwidget.WebWidget;
import com.app.webwidget.WebWidgetCallback;
import com.app.widget.CoreWidget;

public class WebOldActivity extends BaseCameraActivity implements
        ShakeListener.ShakeCallback, WebWidgetCallback {
    private WebWidget webWidget = null;
    private View netErrorView = null;
    private Button btnRefresh = null;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_network_error) {
                refresh();
            } else if (v.getId() == R.id.view_top_left) {
                // The widget gets the back key first. Only if it does not consume it is the page
                // asked to close, or, with page events off, the activity finished; no timed
                // fallback follows the page request here.
                if (!webWidget.onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
                    if (FRuntimeData.getInstance().getOpen_mobile_event() == 1) {
                        webWidget.executeJs("javascript:appCloseWebView()");
                    } else {
                        finish();
                    }
                }
            } else if (v.getId() == R.id.view_top_right) {
                // With page events on, closing is left entirely to the page's appCloseWebView
                // handler.
                if (FRuntimeData.getInstance().getOpen_mobile_event() == 1) {
                    webWidget.executeJs("javascript:appCloseWebView()");
                } else {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.setContentView(R.layout.activity_web);
        // addViewAction attaches a listener to btnRefresh, so this lookup must run before it.
        netErrorView = this.findViewById(R.id.network_error);
        btnRefresh = (Button) this.findViewById(R.id.btn_network_error);
        findViewById(R.id.title_details);
        shakeListener = new ShakeListener(this);
        shakeListener.setCallback(this);
        super.onCreateContent(savedInstanceState);
    }

    @Override
    protected CoreWidget onCreateWidget() {
        webWidget = (WebWidget) findViewById(R.id.widget_web);
        webWidget.init(this, "", true);
        return webWidget;
    }

    @Override
    protected void addViewAction() {
        btnRefresh.setOnClickListener(onClickListener);

        setLeftPic(R.drawable.icon_back_color_red, onClickListener);
        setRightPic(R.drawable.icon_close, onClickListener);
    }

    /**
     * 刷新页面
     */
    private void refresh() {
        // Undoes webError by hiding the error view and showing the widget again before the reload.
        netErrorView.setVisibility(View.GONE);
        webWidget.setVisibility(View.VISIBLE);
        webWidget.reload();
    }

    @Override
    public WebForm getForm() {
        return (WebForm) getParam();
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void webError() {
        netErrorView.setVisibility(View.VISIBLE);
        webWidget.setVisibility(View.GONE);
    }

    @Override
    public void title(String title) {
        this.setTitle(title);
    }

    /**
     * Every status is ignored.
     */
    @Override
    public void onWebViewStatus(int status) {
    }

    @Override
    public void getPicture(DataCallback<String> callback) {
        takePicture(callback, CropActivity.class, 0);
    }

    @Override
    public void onPageFinish(WebView view) {
        if (view != null) {
            String url = view.getUrl();
            if (url != null) {
                Uri parsedUri = null;
                try {
                    parsedUri = Uri.parse(url);
                } catch (UnsupportedOperationException e) {
                }

                // getQueryParameter throws UnsupportedOperationException on non-hierarchical URIs
                // such as "mailto:x", so they are checked first; such a URL resets the value and
                // finishes the activity.
                if (parsedUri != null && parsedUri.isHierarchical()) {
                    String result = parsedUri
                            .getQueryParameter("open_mobile_event");
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            int vResult = Integer.parseInt(result);
                            FRuntimeData.getInstance().setOpen_mobile_event(
                                    vResult);
                        } catch (Exception e) {
                            FRuntimeData.getInstance()
                                    .setOpen_mobile_event(-1);
                        }
                    } else {
                        FRuntimeData.getInstance().setOpen_mobile_event(-1);
                    }
                } else {
                    FRuntimeData.getInstance().setOpen_mobile_event(-1);
                    finish();
                }
            } else {
                FRuntimeData.getInstance().setOpen_mobile_event(-1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppController.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        AppController.getInstance().destroy();
        if (shakeListener != null) {
            shakeListener.stop();
        }
        super.onDestroy();
    }

    private ShakeListener shakeListener;

    @Override
    public void onShake() {
        // Shakes reach the page only while open_mobile_event is 1.
        if (FRuntimeData.getInstance().getOpen_mobile_event() == 1) {
            if (webWidget != null) {
                webWidget.executeJs("javascript:shakePhoneCallback()");
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (shakeListener != null) {
            shakeListener.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (shakeListener != null) {
            shakeListener.stop();
        }
    }
}
