/*
 * Stand-in for the GDT ads SDK's com.qq.e.ads.nativ.NativeExpressAD: loads native express ads for a
 * feed. There is no ad server here, so loadAD() reports onNoAD (on the main thread) and no
 * NativeExpressADView is ever made; a feed shows only its own items.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeExpressAD {

    public interface NativeExpressADListener {

        void onNoAD(AdError error);

        void onADLoaded(List<NativeExpressADView> views);

        void onADClosed(NativeExpressADView view);
    }

    /** AdError code: the ad server had no ad to give. */
    private static final int NO_AD = 5004;

    private final String posId;
    private final NativeExpressADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public NativeExpressAD(Context context, ADSize size, String appId, String posId, NativeExpressADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAD(new AdError(NO_AD, "no native ad for position " + posId
                            + " (" + count + " asked)"));
                }
            }
        });
    }
}
