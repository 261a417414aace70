package com.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.controller.DataCallback;
import com.app.controller.SpeakerController;
import com.app.controller.web.BaseWebBridge;
import com.app.listener.HelperListener;
import com.app.listener.ShakeListener;
import com.app.model.FRuntimeData;
import com.app.model.form.WebForm;
import com.app.webwidget.WebWidget;
import com.app.webwidget.WebWidgetCallback;
import com.app.widget.CoreWidget;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The app's web screen, opened with a WebForm that carries the address (AppNavigator.openWebView).
 * The page may close it through the bridge (BaseWebBridge.closeWebView finishes a WebActivity).
 * When the finished page's address sets open_mobile_event to 1, the back and close buttons first
 * ask the page to close itself; if the page has not taken over (appCloseWebViewCall) within 500 ms
 * and no room is open, the screen closes. Such a page also gets shakes and the room's speakers.
 */
public class WebActivity extends BaseCameraActivity implements
        ShakeListener.ShakeCallback, HelperListener, WebWidgetCallback {
    /** The local close address; BaseWebBridge.onUrlClose leaves the channel and closes the page */
    private static final String CLOSE_URL = "app://close/web/game/local";
    private static final int WebActionCloseForJS = 1;

    private WebWidget webWidget = null;
    private View netErrorView = null;
    private Button btnRefresh = null;
    private ShakeListener shakeListener;
    private CloseHandler handler = new CloseHandler(this);

    /**
     * Holds the activity weakly so a pending close message does not keep a destroyed screen alive.
     */
    private static class CloseHandler extends Handler {
        private WeakReference<WebActivity> activityRef;

        CloseHandler(WebActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WebActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (msg.what == WebActionCloseForJS) {
                BaseWebBridge router = AppController.getRouter();
                if (router != null) {
                    router.onUrlClose(CLOSE_URL);
                } else {
                    activity.finish();
                }
            }
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_network_error) {
                refresh();
            } else if (v.getId() == R.id.view_top_left) {
                // Web history first; only when there is none left does the screen close.
                if (!webWidget.onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
                    closeAction();
                }
            } else if (v.getId() == R.id.view_top_right) {
                closeAction();
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // The views are found before super.onCreateContent, which calls onCreateWidget and then
        // addViewAction.
        super.setContentView(R.layout.activity_web);
        netErrorView = findViewById(R.id.network_error);
        btnRefresh = (Button) findViewById(R.id.btn_network_error);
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
        super.addViewAction();
        btnRefresh.setOnClickListener(onClickListener);
        setLeftPic(R.drawable.icon_back_finish, onClickListener);
        setRightPic(R.drawable.icon_close, onClickListener);
        SpeakerController.getInstance().addListener(this);
    }

    @Override
    public void onBackPressed() {
        if (!webWidget.onKeyDown(KeyEvent.KEYCODE_BACK, null)) {
            closeAction();
        }
    }

    /**
     * A page that set open_mobile_event to 1 is asked to close itself; after 500 ms the screen
     * closes unless the page took over or a room is open. Any other page closes at once.
     */
    private void closeAction() {
        if (FRuntimeData.getInstance().getOpen_mobile_event() == 1) {
            webWidget.executeJs("javascript:appCloseWebView()");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!FRuntimeData.getInstance().isJsControl()
                            && FRuntimeData.getInstance().getCurrentRoomId() == 0) {
                        handler.sendEmptyMessage(WebActionCloseForJS);
                    }
                }
            }, 500);
        } else {
            finish();
        }
    }

    /**
     * 刷新页面
     */
    private void refresh() {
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
        setTitle(title);
    }

    @Override
    public void onWebViewStatus(int status) {
        // A page that starts loading again is shown again after an error.
        if (status == WebWidget.STATUS_LOADING && netErrorView.getVisibility() == View.VISIBLE) {
            netErrorView.setVisibility(View.GONE);
            webWidget.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void getPicture(DataCallback<String> callback) {
        takePicture(callback, CropActivity.class, 0);
    }

    @Override
    public void onPageFinish(WebView view) {
        // Every finished page rewrites the shared open_mobile_event: "?open_mobile_event=1" gives
        // 1, a missing or non-numeric value gives -1. An opaque address also closes the screen.
        if (view == null) {
            return;
        }
        String url = view.getUrl();
        if (url == null) {
            FRuntimeData.getInstance().setOpen_mobile_event(-1);
            return;
        }
        Uri parsedUri = null;
        try {
            parsedUri = Uri.parse(url);
        } catch (UnsupportedOperationException e) {
        }
        if (parsedUri != null && parsedUri.isHierarchical()) {
            String result = parsedUri.getQueryParameter("open_mobile_event");
            int event = -1;
            if (!TextUtils.isEmpty(result)) {
                try {
                    event = Integer.parseInt(result);
                } catch (NumberFormatException e) {
                    event = -1;
                }
            }
            FRuntimeData.getInstance().setOpen_mobile_event(event);
        } else {
            FRuntimeData.getInstance().setOpen_mobile_event(-1);
            finish();
        }
    }

    @Override
    public void onShake() {
        if (FRuntimeData.getInstance().getOpen_mobile_event() == 1 && webWidget != null) {
            webWidget.executeJs("javascript:shakePhoneCallback()");
        }
    }

    @Override
    public void onAudioVolumeIndication(List<Integer> result) {
        // For example, speakers [3, 7] become "javascript:listenerById([3,7])"; an empty list is
        // not sent.
        if (FRuntimeData.getInstance().getOpen_mobile_event() == 1 && webWidget != null
                && result != null && result.size() > 0) {
            webWidget.executeJs("javascript:listenerById(" + new Gson().toJson(result) + ")");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppController.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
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

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        AppController.getInstance().destroy();
        if (shakeListener != null) {
            shakeListener.stop();
        }
        SpeakerController.getInstance().removeListener();
        // The next web screen starts without the page's claim on closing.
        FRuntimeData.getInstance().setJsControl(false);
        super.onDestroy();
    }
}
