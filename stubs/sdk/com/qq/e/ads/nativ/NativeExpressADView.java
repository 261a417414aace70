/*
 * Stand-in for the GDT ads SDK's com.qq.e.ads.nativ.NativeExpressADView: the view of one loaded native
 * express ad, bound to its AdData. NativeExpressAD here never loads one (there is no ad server).
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {

    private final AdData boundData;
    private boolean rendered;

    NativeExpressADView(Context context, AdData boundData) {
        super(context);
        this.boundData = boundData;
    }

    public AdData getBoundData() {
        return boundData;
    }

    /**
     * Lays the ad out in its container; call it after the view is attached.
     */
    public void render() {
        rendered = true;
        requestLayout();
        invalidate();
    }
}
