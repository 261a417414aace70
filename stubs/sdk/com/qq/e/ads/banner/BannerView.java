/*
 * Stand-in for the GDT ads SDK's com.qq.e.ads.banner.BannerView: a banner ad slot. There is no ad
 * server here, so loadAD() reports onNoAD (on the main thread) and the view stays empty, with no
 * size of its own, so the screen that holds it looks as it does without an ad.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {

    /** AdError code: the ad server had no ad to give. */
    private static final int NO_AD = 5004;

    private final String posId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerADListener listener;
    private boolean destroyed;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.posId = posId;
    }

    public void setADListener(BannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (destroyed) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onNoAD(new AdError(NO_AD, "no banner ad for position " + posId));
                }
            }
        });
    }

    /**
     * Stops pending reports and empties the view; the view can't load again.
     */
    public void destroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        removeAllViews();
    }
}
