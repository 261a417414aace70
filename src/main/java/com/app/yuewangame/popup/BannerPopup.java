/*
 * Feeds a list of BannerB items into a Banner carousel. The constructor passes the list to
 * setupBanner, which builds parallel lists of small-image URLs to show and target URLs to open. It
 * then sets auto-play and an image loader, and wires a click handler that reports the click and
 * opens the matching target. The two show methods display the popup window only when one exists
 * and is not already showing.
 */
package com.app.yuewangame.popup;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.app.controller.AppController2;
import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.image.ImageLoader;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.bean.BannerB;
import com.yougeng.main.R;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

public class BannerPopup {

    private Context context;

    private List<BannerB> banners = new ArrayList<>();
    private ImageLoader imageLoader = new ImageLoader(0);

    // 控件
    private View anchorView;

    private long lastClickTime = 0;

    private PopupWindow popupWindow = null;

    public BannerPopup(Activity ctx, List<BannerB> _banners, Banner banner) {
        this.context = ctx;
        banners = _banners;

        setupBanner(banner, banners);
    }

    /**
     * 初始化Banner
     *
     * @param banner
     */
    private void setupBanner(Banner banner, final List<BannerB> list) {
        // Both lists are filled in the same loop, so index k of images and of urls refers to the
        // same BannerB; an empty input gives an empty carousel.
        List<String> images = new ArrayList<>();

        final List<String> urls = new ArrayList<>();
        for (BannerB item : list) {
            urls.add(item.getUrl());
            images.add(item.getImage_small_url());
        }

        if (banner == null) return;
        // Auto-play runs only with two or more images, so a single slide stays still.
        if (images.size() > 1) {
            banner.isAutoPlay(true);
        } else {
            banner.isAutoPlay(false);
        }
        banner.setBannerStyle(1);
        // Slides advance every 5000 ms.
        banner.setDelayTime(5 * 1000);
        // 设置banner小圆点指示器位置
        banner.setIndicatorGravity(6);
        banner.setImages(images, new Banner.OnLoadImageListener() {

            @Override
            public void OnLoadImage(ImageView view, Object item) {
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageLoader.displayImage((String) item, view, R.drawable.icon_banner_default);
            }
        });
        banner.setOnBannerClickListener(new Banner.OnBannerClickListener() {

            @Override
            public void OnBannerClick(View view, int i) {
                // Taps within 200 ms of the previous tap are dropped. lastClickTime is updated on
                // every tap, so taps 150 ms apart keep being ignored after the first one.
                if (System.currentTimeMillis() - lastClickTime > 200) {
                    // The carousel's click position is one-based here: tapping the first slide (i
                    // = 1) reports and opens list item 0.
                    UserManager.getInstance().reportBannerClick(list.get(i - 1).getId(), giftCallback);
                    AppController2.getInstance().getFunctionRouter().openUrl(urls.get(i - 1));
                }
                lastClickTime = System.currentTimeMillis();
            }
        });

    }

    DataCallback<GeneralResultP> giftCallback = new DataCallback<GeneralResultP>() {
        @Override
        public void dataCallback(GeneralResultP result) {
        }
    };

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void showDropDown(View anchor) {
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor, -50, 20, 5);
        }
    }

    public void showAtLocation(View anchor) {
        if(popupWindow != null && !popupWindow.isShowing()){
            popupWindow.showAtLocation(anchor, Gravity.RIGHT|Gravity.BOTTOM, 50, 300);
        }
    }
}
