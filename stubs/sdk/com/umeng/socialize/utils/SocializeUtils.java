/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.utils.SocializeUtils: shows and closes a
 * (progress) dialog without failing when its activity is finishing or its window is gone.
 */
package com.umeng.socialize.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

public class SocializeUtils {

    private static final String TAG = "SocializeUtils";

    public static void safeShowDialog(Dialog dialog) {
        if (dialog == null || dialog.isShowing()) {
            return;
        }
        Activity activity = ownerActivity(dialog);
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        try {
            dialog.show();
        } catch (RuntimeException e) {
            // The window token is gone (WindowManager.BadTokenException) or the window was removed.
            Log.w(TAG, "dialog not shown: " + e);
        }
    }

    public static void safeCloseDialog(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            // The dialog's window is no longer attached to the window manager.
            Log.w(TAG, "dialog not closed: " + e);
        }
    }

    /**
     * The activity the dialog was built on: its owner, or the first Activity under its context
     * wrappers.
     */
    private static Activity ownerActivity(Dialog dialog) {
        if (dialog.getOwnerActivity() != null) {
            return dialog.getOwnerActivity();
        }
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
