/*
 * Gift store or backpack page parsed by Gson. gifts and backpacks share the GiftB item type, while
 * user_car_gifts uses its own type.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.GiftB;
import com.app.model.protocol.bean.UserCarGift;

import java.util.List;

/**
 * 礼物商店或背包的一页，带用户的金币、钻石余额和充值地址
 */
public class GiftInfoP extends BaseListProtocol {
    private List<GiftB> gifts;
    private List<GiftB> backpacks;
    private List<UserCarGift> user_car_gifts;
    private int gold;
    private int diamond;
    private String pay_url;

    public List<GiftB> getGifts() {
        return this.gifts;
    }

    public List<GiftB> getBackpacks() {
        return this.backpacks;
    }

    public List<UserCarGift> getUser_car_gifts() {
        return this.user_car_gifts;
    }

    public int getGold() {
        return this.gold;
    }

    /**
     * Only the gold and diamond balances can be overwritten after parsing; every other field keeps
     * what the response held.
     */
    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getDiamond() {
        return this.diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public String getPay_url() {
        return this.pay_url;
    }
}
