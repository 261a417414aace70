/*
 * Keeps one lazily created controller that builds splash, banner and native-express ads through
 * the ad SDK and relays their callbacks. Each load method records the calling page in a weak
 * reference. alive() checks that page before any event is forwarded, so a finished page receives
 * nothing and the controller does not hold it in memory. The splash and native listeners are
 * fields on the shared instance, while each banner's listener is captured per call. The recorded
 * page is shared by all three ad types: each load replaces it, and events are forwarded only while
 * the most recently recorded page is alive.
 */
package com.app.gdtunionlib;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.yougeng.main.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告联盟（开屏、横幅、信息流原生广告）的入口，一个应用内共用的实例。广告位 id 和应用 id 取自
 * 字符串资源；广告 SDK 的事件转给页面的 IGDT*Listener。页面关掉时调 ondestoryListener 放掉对它的引用。
 * 通过 GDTUnionController.Companion 取实例。
 */
public class GDTUnionController {

    private static final String TAG = "GDTUnionController";
    /** 开屏广告最长的拉取时间 */
    private static final int SPLASH_FETCH_DELAY = 3000;
    /** 一次要的信息流广告条数 */
    private static final int NATIVE_AD_COUNT = 3;

    private static GDTUnionController instance;

    /**
     * Starts as an empty reference, so alive() returns false before any page is recorded.
     */
    private WeakReference<Activity> ctx = new WeakReference<>(null);
    private IGDTSplashListener splashListener;
    private IGDTNativeAdListener nativeListener;
    /** 这次的开屏广告已经结束（没有广告或已关闭） */
    private boolean splashOver;

    /** 取共用实例的入口 */
    public static final class Companion {

        private Companion() {
        }

        public static GDTUnionController getInstance(Context context) {
            // A non-Activity context, such as the application context, keeps whichever page was
            // recorded before.
            GDTUnionController controller = getSplashAd();
            if (context instanceof Activity) {
                controller.ctx = new WeakReference<>((Activity) context);
            }
            return controller;
        }

        /**
         * Synchronized so concurrent first calls cannot create two instances.
         */
        public static synchronized GDTUnionController getSplashAd() {
            if (instance == null) {
                instance = new GDTUnionController();
            }
            return instance;
        }

        /** 记下当前要放广告的页面 */
        public static GDTUnionController setCtx(Activity activity) {
            GDTUnionController controller = getSplashAd();
            controller.ctx = new WeakReference<>(activity);
            return controller;
        }
    }

    private GDTUnionController() {
    }

    /** 开屏广告事件的接收者 */
    public void setListener(IGDTSplashListener listener) {
        this.splashListener = listener;
    }

    /** 这次的开屏广告已经结束：开屏页那时没有跳转的话，由启动数据到了再跳 */
    public boolean isSplashOver() {
        return splashOver;
    }

    /** 页面关掉：不再把广告事件转给它 */
    public void ondestoryListener() {
        splashListener = null;
        // The splash listener is always dropped. The native listener and the recorded page are
        // dropped only when that page is no longer alive, so closing some other page leaves a live
        // page's native feed intact.
        if (!alive()) {
            nativeListener = null;
            ctx.clear();
        }
    }

    /** 在 container 里放开屏广告，skipView 是“跳过”按钮 */
    public void initSplashView(Activity activity, ViewGroup container, View skipView) {
        ctx = new WeakReference<>(activity);
        // Reset for each new splash; the dismissal and no-ad callbacks set it again, even if the
        // page has gone.
        splashOver = false;
        SplashAD splashAD = new SplashAD(activity, skipView, appId(activity),
                activity.getString(R.string.gdt_splash_pos_id), new SplashADListener() {
            @Override
            public void onADDismissed() {
                splashOver = true;
                // Every splash event follows the same pattern: it is forwarded only while the
                // recorded page is alive and a listener is set.
                IGDTSplashListener listener = alive() ? splashListener : null;
                if (listener != null) {
                    listener.onADDismissed();
                }
            }

            @Override
            public void onNoAD(AdError error) {
                Log.i(TAG, "splash: " + error);
                splashOver = true;
                IGDTSplashListener listener = alive() ? splashListener : null;
                if (listener != null) {
                    listener.onNoAD(error);
                }
            }

            @Override
            public void onADPresent() {
                IGDTSplashListener listener = alive() ? splashListener : null;
                if (listener != null) {
                    listener.onADPresent();
                }
            }

            @Override
            public void onADClicked() {
                IGDTSplashListener listener = alive() ? splashListener : null;
                if (listener != null) {
                    listener.onADClicked();
                }
            }

            @Override
            public void onADTick(long millisUntilFinished) {
                IGDTSplashListener listener = alive() ? splashListener : null;
                if (listener != null) {
                    listener.onADTick(millisUntilFinished);
                }
            }

            @Override
            public void onADExposure() {
                IGDTSplashListener listener = alive() ? splashListener : null;
                if (listener != null) {
                    listener.onADExposure();
                }
            }
        }, SPLASH_FETCH_DELAY);
        // Starts the fetch; the results arrive through the listener above.
        splashAD.fetchAndShowIn(container);
    }

    /**
     * 动态详情页的横幅广告：返回横幅（还是空的），拉到内容时通知 listener 把它放进页面。
     * 页面关掉时由页面 destroy 它。
     */
    public BannerView initFeedsBannerView(Activity activity, final IGDTBannerListener listener) {
        // The banner is returned empty; the listener captured here is told once content arrives. A
        // failed load is only logged, so the page hears nothing.
        ctx = new WeakReference<>(activity);
        BannerView bannerView = new BannerView(activity, ADSize.BANNER, appId(activity),
                activity.getString(R.string.gdt_banner_pos_id));
        bannerView.setADListener(new BannerADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.i(TAG, "banner: " + error);
            }

            @Override
            public void onADReceiv() {
                // Forwarded only while the recorded page is alive.
                if (listener != null && alive()) {
                    listener.onADReceiv();
                }
            }
        });
        bannerView.loadAD();
        return bannerView;
    }

    /** 为信息流拉几条原生广告，结果交给 listener（没有广告时是空列表） */
    public void loadNativeAds(Activity activity, IGDTNativeAdListener listener) {
        ctx = new WeakReference<>(activity);
        // The callbacks read this field when they fire, so a later loadNativeAds call replaces the
        // listener that receives the results of an earlier request.
        nativeListener = listener;
        NativeExpressAD nativeAD = new NativeExpressAD(activity,
                new com.qq.e.ads.nativ.ADSize(com.qq.e.ads.nativ.ADSize.FULL_WIDTH, com.qq.e.ads.nativ.ADSize.AUTO_HEIGHT),
                appId(activity), activity.getString(R.string.gdt_native_pos_id),
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onNoAD(AdError error) {
                        Log.i(TAG, "native: " + error);
                        IGDTNativeAdListener current = alive() ? nativeListener : null;
                        if (current != null) {
                            // No ads still produces a callback, with an empty list, so the page
                            // handles both outcomes in one method.
                            current.onAdViewsLoaded(new ArrayList<NativeExpressADView>());
                        }
                    }

                    @Override
                    public void onADLoaded(List<NativeExpressADView> views) {
                        IGDTNativeAdListener current = alive() ? nativeListener : null;
                        if (current != null) {
                            current.onAdViewsLoaded(views == null ? new ArrayList<NativeExpressADView>() : views);
                        }
                    }

                    @Override
                    public void onADClosed(NativeExpressADView view) {
                        IGDTNativeAdListener current = alive() ? nativeListener : null;
                        if (current == null) {
                            return;
                        }
                        // The closed view is removed from its parent before the page is told, then
                        // the page's adapter is refreshed so the list drops the gap. A null
                        // adapter is skipped.
                        if (view != null && view.getParent() instanceof ViewGroup) {
                            ((ViewGroup) view.getParent()).removeView(view);
                        }
                        current.onAdViewClosed(view);
                        BaseAdapter adapter = current.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
        nativeAD.loadAD(NATIVE_AD_COUNT);
    }

    /** 记下的页面还在（没有关掉）时才把广告事件转过去 */
    private boolean alive() {
        // A page that is finishing counts as gone.
        Activity activity = ctx.get();
        return activity != null && !activity.isFinishing();
    }

    /**
     * One app id from resources, used for all three ad types.
     */
    private static String appId(Context context) {
        return context.getString(R.string.gdt_app_id);
    }
}
