package com.app.yuewangame.iview;

import com.app.iview.BaseView;
import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.bean.UserCarGift;

/**
 * 座驾商城页面
 */
public interface AutoShopView extends BaseView {
    /** 座驾列表加载完成 */
    void onGiftInfoLoaded(GiftInfoP giftInfoP);

    /** 购买结果的提示 */
    void showPurchaseMessage(String message);

    /** 用户要买这个座驾：弹出确认框 */
    void onPurchaseRequested(UserCarGift gift);

    /** 列表需要重新加载 */
    void onRefreshNeeded();

    /** 购买完成 */
    void onPurchaseDone();

    /** 列表数据变了，重画 */
    void onAdapterChanged();
}
