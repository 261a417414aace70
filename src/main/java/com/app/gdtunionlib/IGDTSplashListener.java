package com.app.gdtunionlib;

import com.qq.e.comm.util.AdError;

/**
 * 开屏广告的事件，由 GDTUnionController 从广告 SDK 转给开屏页。
 */
public interface IGDTSplashListener {

    /** 广告关闭（看完或跳过），可以进下一页了 */
    void onADDismissed();

    /** 没有广告可放 */
    void onNoAD(AdError adError);

    /** 广告开始展示 */
    void onADPresent();

    void onADClicked();

    /** 倒计时，剩余毫秒 */
    void onADTick(long millisUntilFinished);

    /** 广告曝光 */
    void onADExposure();
}
