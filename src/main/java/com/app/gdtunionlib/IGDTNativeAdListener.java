/*
 * Contract for native ads in a list: one loaded list per request, then a close event per dismissed
 * ad, after which the controller refreshes getAdapter().
 */
package com.app.gdtunionlib;

import android.widget.BaseAdapter;

import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

/**
 * 信息流里的原生广告：加载的结果（没有广告时是空列表）和被用户关掉的广告；getAdapter 是放广告的
 * 列表，广告关掉后由 GDTUnionController 刷新它。
 */
public interface IGDTNativeAdListener {

    void onAdViewsLoaded(List<NativeExpressADView> list);

    void onAdViewClosed(NativeExpressADView nativeExpressADView);

    BaseAdapter getAdapter();
}
