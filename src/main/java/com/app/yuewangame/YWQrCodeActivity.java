/*
 * Handles QR scans that confirm a login. A scanned http or https string is checked through
 * ApiController.checkQrCode. A good reply stores its auth_url and opens a confirm dialog, and
 * confirming sends that url through loginWithCode, which closes the screen on success. Each
 * failure path restarts scanning 2000 ms later via retryRunnable: bad scheme, error reply, null
 * reply, or cancel. onDestroy removes that pending runnable from handler.
 */
package com.app.yuewangame;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.app.controller.AppController;
import com.app.controller.ApiController;
import com.app.controller.DataCallback;
import com.app.model.protocol.QrcodeP;
import com.app.ui.ToastManager;
import com.app.util.LogUtil;
import com.app.widget.ConfirmDialog;
import com.app.zxing.activity.QrCodeActivity;

public class YWQrCodeActivity extends QrCodeActivity implements ConfirmDialog.ConfirmListener {

    private ApiController controller = null;
    private String authUrl;

    /**
     * Built with no Looper argument, so it posts to the thread that creates the activity.
     * retryRunnable and restartScan run there.
     */
    Handler handler = new Handler() {

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is fetched only once and reused by both checkQrCode calls.
        if (controller == null)
            controller = AppController.getApiController();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(retryRunnable);
        super.onDestroy();
    }

    @Override
    public void onScanResult(String result) {
        super.onScanResult(result);
        // A null or empty result does nothing: no toast and no retry.
        if (!TextUtils.isEmpty(result)){
            if (result.startsWith("http://") || result.startsWith("https://")){
                controller.checkQrCode(result, new DataCallback<QrcodeP>() {
                    @Override
                    public void dataCallback(QrcodeP object) {
                        handleQrcode(object);
                    }

                    public void handleQrcode(QrcodeP p) {
                        super.dataCallback(p);
                        if (p != null){
                            if (p.isErrorNone()) {
                                // Kept until onConfirm, which sends this url rather than the
                                // scanned text.
                                authUrl = p.getAuth_url();
                                ConfirmDialog.getInstance().show(YWQrCodeActivity.this, "扫码登录", "确认登录吗", "取消", "确认", YWQrCodeActivity.this);

                            } else {
                                ToastManager.getInstance().showToast(YWQrCodeActivity.this, p.getError_reason());

                                // The reply's error_reason is shown, then a rescan is queued.
                                scheduleRetry();
                            }
                        } else {
                            ToastManager.getInstance().showToast(YWQrCodeActivity.this, "请检查网络");
                            scheduleRetry();
                        }
                    }

                });
                LogUtil.e("XX", "扫码:" + result);
            }else{
                ToastManager.getInstance().showToast(this, "二维码不合法");
                scheduleRetry();
            }
        }
    }

    private void scheduleRetry(){
        handler.postDelayed(retryRunnable, 2000);
    }

    // 延时后重新开始扫码
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            restartScan();
        }
    };

    private void loginWithCode(String result){
        // The progress shown here is hidden at the start of the callback, whatever the reply.
        showProgress("");
        controller.checkQrCode(result, new DataCallback<QrcodeP>() {
            @Override
            public void dataCallback(QrcodeP object) {
                handleLogin(object);
            }

            public void handleLogin(QrcodeP p) {
                super.dataCallback(p);
                hideProgress();
                if (p != null){
                    if (p.isErrorNone()) {
                        // On success a non-empty error_reason is shown in place of the default
                        // success toast.
                        if (TextUtils.isEmpty(p.getError_reason()))
                            ToastManager.getInstance().showToast(getApplicationContext(), "登录成功");
                        else
                            ToastManager.getInstance().showToast(getApplicationContext(), p.getError_reason());
                        // Only success closes the screen. Every other reply queues a rescan.
                        finish();
                    } else {
                        if (TextUtils.isEmpty(p.getError_reason()))
                            ToastManager.getInstance().showToast(getApplicationContext(), "登录失败...");
                        else
                            ToastManager.getInstance().showToast(getApplicationContext(), p.getError_reason());
                        scheduleRetry();
                    }
                }else{
                    ToastManager.getInstance().showToast(getApplicationContext(), "请检查网络");
                    scheduleRetry();
                }
            }

        });

    }

    @Override
    public void onConfirm() {
        loginWithCode(authUrl);
    }

    @Override
    public void onCancel() {
        // Declining the dialog rescans after the same 2000 ms delay.
        scheduleRetry();
    }

    @Override
    public void onDataReceived(Object data) {

    }
}
