package com.app.activity;

import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;

import com.app.baseProduct.R;
import com.app.controller.AppController;
import com.app.controller.SpeakerController;
import com.app.controller.web.BaseWebBridge;
import com.app.listener.HelperListener;
import com.app.model.FRuntimeData;
import com.app.webwidget.WebWidget;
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
 *
 * WebOldActivity gives the layout, the web widget, the error view and refresh, the page's title,
 * pictures, open_mobile_event from each finished page and the shakes; this screen adds the timed
 * close, the back key, the speakers and the error view's hiding when a page loads again.
 */
public class WebActivity extends WebOldActivity implements HelperListener {
    /** The local close address; BaseWebBridge.onUrlClose leaves the channel and closes the page */
    private static final String CLOSE_URL = "app://close/web/game/local";
    private static final int WebActionCloseForJS = 1;

    private WebWidget webWidget = null;
    private View netErrorView = null;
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
            if (v.getId() == R.id.view_top_left) {
                // Web history first; only when there is none left does the screen close.
                onBackPressed();
            } else if (v.getId() == R.id.view_top_right) {
                closeAction();
            }
        }
    };

    @Override
    protected CoreWidget onCreateWidget() {
        // WebOldActivity has set the layout by now and hands the widget this screen as its callback.
        webWidget = (WebWidget) super.onCreateWidget();
        netErrorView = findViewById(R.id.network_error);
        return webWidget;
    }

    @Override
    protected void addViewAction() {
        // WebOldActivity's refresh button stays; the title bar's buttons are this screen's.
        super.addViewAction();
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

    @Override
    public void onWebViewStatus(int status) {
        // A page that starts loading again is shown again after an error.
        if (status == WebWidget.STATUS_LOADING && netErrorView.getVisibility() == View.VISIBLE) {
            netErrorView.setVisibility(View.GONE);
            webWidget.setVisibility(View.VISIBLE);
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
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        SpeakerController.getInstance().removeListener();
        // The next web screen starts without the page's claim on closing.
        FRuntimeData.getInstance().setJsControl(false);
        super.onDestroy();
    }
}
