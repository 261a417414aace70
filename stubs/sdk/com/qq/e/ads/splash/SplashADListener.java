/*
 * Stand-in for the GDT ads SDK's com.qq.e.ads.splash.SplashADListener: the events of a splash ad. Here
 * only onNoAD is ever called (see SplashAD).
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {

    void onADDismissed();

    void onNoAD(AdError error);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);

    void onADExposure();
}
