/*
 * Static helper that wraps a nullable ConfirmCallback in the listener ConfirmDialog expects. It
 * fills in the fixed title and the cancel and confirm button texts.
 */
package com.app.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.app.widget.ConfirmDialog;

/**
 * 简单的确认框：showConfirmDialog 弹出“提示”框，按确定交给 ConfirmCallback（框本身是 ConfirmDialog）
 */
public class DialogHelper {

    /** 用户按了确定 */
    public interface ConfirmCallback {
        void onConfirm();
    }

    /** message 给空时问“确定继续吗？” */
    public static void showConfirmDialog(Context context, String message, final ConfirmCallback callback) {
        ConfirmDialog.getInstance().showConfirmDialog(context, "提示",
                TextUtils.isEmpty(message) ? "确定继续吗？" : message, "取消", "确定",
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The callback may be null: the dialog still shows, and confirming does
                        // nothing here.
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                });
    }
}
