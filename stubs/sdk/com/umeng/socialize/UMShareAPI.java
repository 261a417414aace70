/*
 * Stand-in for the Umeng share SDK's com.umeng.socialize.UMShareAPI (com.umeng.umsdk:share-core is not
 * served). Sharing and third-party sign-in hand off to the platform's own app (WeChat, QQ, Weibo),
 * and here there is neither such an app nor a network. So every request ends the way the SDK ends it
 * when the target app is missing: the listener hears onStart, then onError with a Throwable that says
 * the app is not installed. Removing an authorization needs no app and completes. All outcomes reach
 * the listener on the main thread, after the call returns.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

public class UMShareAPI {

    /** The action passed to UMAuthListener. */
    private static final int ACTION_AUTHORIZE = 0;
    private static final int ACTION_DELETE = 1;

    private static UMShareAPI instance;

    private final Context appContext;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Token of the outcomes not yet delivered; release() drops them. */
    private Object pending = new Object();

    private UMShareAPI(Context context) {
        Context app = context.getApplicationContext();
        this.appContext = app != null ? app : context;
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI(context);
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        final Throwable failure = failureFor(activity, platform, "authorize");
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platform);
                    listener.onError(platform, ACTION_AUTHORIZE, failure);
                }
            }
        });
    }

    /**
     * No authorization is ever granted here, so none is kept; the removal always succeeds.
     */
    public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platform);
                    listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * Results of the platform apps come back here in the SDK. No platform app is ever started here
     * (every request ends before that), so no activity result belongs to this API and all are left
     * to the activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Asks the package manager whether the platform's app is installed.
     */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String pkg = appPackage(platform);
        if (pkg == null) {
            return false;
        }
        Context context = activity != null ? activity : appContext;
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Drops the outcomes not yet delivered, so that a closing activity hears no more callbacks.
     */
    public void release() {
        mainHandler.removeCallbacksAndMessages(pending);
        pending = new Object();
    }

    /** Used by ShareAction.share(). */
    void share(Activity activity, Object media, final SHARE_MEDIA platform, final UMShareListener listener) {
        final Throwable failure = media == null
                ? new IllegalArgumentException("nothing to share: no media set on ShareAction")
                : failureFor(activity, platform, "share");
        post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart(platform);
                    listener.onError(platform, failure);
                }
            }
        });
    }

    /**
     * Why a request to the platform's app cannot be carried out here.
     */
    private Throwable failureFor(Activity activity, SHARE_MEDIA platform, String what) {
        if (platform == null) {
            return new IllegalArgumentException("cannot " + what + ": no platform given");
        }
        if (!isInstall(activity, platform)) {
            return new IllegalStateException("cannot " + what + " with " + platform + ": the "
                    + appPackage(platform) + " app is not installed");
        }
        return new IllegalStateException("cannot " + what + " with " + platform
                + ": no connection to the " + appPackage(platform) + " app in this build");
    }

    private static String appPackage(SHARE_MEDIA platform) {
        if (platform == null) {
            return null;
        }
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case SINA:
                return "com.sina.weibo";
            default:
                return null;
        }
    }

    private void post(Runnable outcome) {
        mainHandler.postAtTime(outcome, pending, SystemClock.uptimeMillis());
    }
}
