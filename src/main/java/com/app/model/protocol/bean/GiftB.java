/*
 * Describes a purchasable item with its price, currency, render data, expiry and local UI state
 * (give count, selection). compareTo sorts by amount and then by id to break ties, so items at the
 * same price still have a fixed order. isGold reads pay_type, and any other value, including null,
 * counts as not gold. The item implements Serializable, so it can be written out whole with its UI
 * state.
 */
package com.app.model.protocol.bean;

import java.io.Serializable;

/**
 * 礼物（或座驾、背包里的物品）：价格 amount，pay_type 为 gold 或 diamond；按价格排序
 */
public class GiftB implements Comparable<GiftB>, Serializable {
    public static final String RENDER_TYPE_SVGA = "svga";

    private int id;
    private String name;
    private String image_url;
    private int amount;
    private String pay_type;
    private String render_type;
    private String svga_image_name;
    private String svga_image_url;
    private int expire_day;
    private boolean buy_status;
    private int give_count;
    /**
     * Write-only here: it has a setter but no getter.
     */
    private String gift_type;
    /**
     * A UI selection flag that compareTo ignores, so selecting an item never changes its sort
     * position.
     */
    private boolean select;

    /** 用金币购买 */
    public boolean isGold() {
        // The literal comes first, so a null pay_type returns false instead of throwing.
        return "gold".equals(pay_type);
    }

    @Override
    public int compareTo(GiftB another) {
        // For example, amounts 5 and 10 give -1 without looking at ids, while amounts 10 and 10
        // fall through to ids 3 and 5 and also give -1.
        if (amount != another.amount) {
            return Integer.compare(amount, another.amount);
        }
        return Integer.compare(id, another.id);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getImage_url() {
        return image_url;
    }

    public int getAmount() {
        return amount;
    }

    public String getPay_type() {
        return pay_type;
    }

    public String getRender_type() {
        return render_type;
    }

    public String getSvga_image_name() {
        return svga_image_name;
    }

    public String getSvga_image_url() {
        return svga_image_url;
    }

    public int getExpire_day() {
        return expire_day;
    }

    public boolean isBuy_status() {
        return buy_status;
    }

    public void setBuy_status(boolean buy_status) {
        this.buy_status = buy_status;
    }

    public int getGive_count() {
        return give_count;
    }

    public void setGive_count(int give_count) {
        this.give_count = give_count;
    }

    public void setGift_type(String gift_type) {
        this.gift_type = gift_type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
