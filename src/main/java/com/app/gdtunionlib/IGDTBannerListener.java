/*
 * Callback the banner loader uses to say the returned banner has content.
 */
package com.app.gdtunionlib;

/**
 * 横幅广告拉到了内容，页面可以把横幅放进去了。
 */
public interface IGDTBannerListener {
    void onADReceiv();
}
