/*
 * Stand-in for the GDT ads SDK's com.qq.e.ads.splash.SplashAD: fetches a splash ad and shows it in a
 * container. There is no ad server here, so fetchAndShowIn() leaves the container as it is and
 * reports onNoAD on the main thread; the splash screen then goes on as without an ad.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

public class SplashAD {

    /** AdError code: the ad server had no ad to give. */
    private static final int NO_AD = 5004;

    private final String posId;
    private final SplashADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
                    SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError(NO_AD, "no splash ad for position " + posId));
                }
            }
        });
    }
}
