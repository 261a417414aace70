package com.app.yuewangame.fragment;

import android.view.View;

import com.app.model.protocol.GiftInfoP;
import com.app.model.protocol.bean.UserCarGift;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的座驾（座驾页的第二个标签）：座驾商城界面里只留自己拥有的座驾（status 为 1），
 * 可以使用、续费和试驾；一辆都没有时显示空页面（ll_myauto）
 */
public class MyAutoFragment extends AutoShopFragment2 {

    @Override
    public void onGiftInfoLoaded(GiftInfoP giftInfoP) {
        gifts.clear();
        Map<Integer, Boolean> owned = new HashMap<>();
        if (giftInfoP != null && giftInfoP.getUser_car_gifts() != null) {
            for (UserCarGift gift : giftInfoP.getUser_car_gifts()) {
                if (gift.getStatus() == 1) {
                    owned.put(gifts.size(), true);
                    gifts.add(gift);
                }
            }
        }
        adapter.setOwnedMap(owned);
        if (gifts.size() > 0) {
            myAutoLayout.setVisibility(View.GONE);
            giftGrid.setVisibility(View.VISIBLE);
        } else {
            giftGrid.setVisibility(View.GONE);
            myAutoLayout.setVisibility(View.VISIBLE);
        }
    }
}
