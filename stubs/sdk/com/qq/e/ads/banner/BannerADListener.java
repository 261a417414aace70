/*
 * Stand-in for the GDT ads SDK's com.qq.e.ads.banner.BannerADListener: the outcome of
 * BannerView.loadAD(). Here it is always onNoAD (see BannerView).
 */
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public interface BannerADListener {

    void onNoAD(AdError error);

    void onADReceiv();
}
