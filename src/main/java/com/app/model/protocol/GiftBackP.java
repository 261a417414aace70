/*
 * Groups the fields of a gift result: a nested GiftNotifyB, diamond, gold and total_amount counts,
 * payment fields, an effect image URL and strings for action, model and notify_type. Each field
 * has only a getter and a setter with no logic. Ints start at 0 and references at null.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.GiftNotifyB;

public class GiftBackP extends BaseProtocol {
    private String action;
    /**
     * data is the same type as LiveRoomInfoP's user_car_gift, so one object can be handed between
     * them unchanged.
     */
    private GiftNotifyB data;
    /**
     * diamond, gold and total_amount are independent ints; total_amount is not computed from the
     * other two here.
     */
    private int diamond;
    private String gift_effect_image_url;
    private int gold;
    private String model;
    private String notify_type;
    /**
     * pay_type and pay_url are separate strings, and neither setter checks the other field.
     */
    private String pay_type;
    private String pay_url;
    private int timestamp;
    private int total_amount;

    public String getPay_url() {
        return this.pay_url;
    }

    public void setPay_url(String pay_url) {
        this.pay_url = pay_url;
    }

    public void setGift_effect_image_url(String gift_effect_image_url) {
        this.gift_effect_image_url = gift_effect_image_url;
    }

    public String getGift_effect_image_url() {
        return this.gift_effect_image_url;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getPay_type() {
        return this.pay_type;
    }

    public int getDiamond() {
        return this.diamond;
    }

    public void setDiamond(int diamond) {
        this.diamond = diamond;
    }

    public int getGold() {
        return this.gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return this.model;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return this.action;
    }

    public void setNotify_type(String notify_type) {
        this.notify_type = notify_type;
    }

    public String getNotify_type() {
        return this.notify_type;
    }

    public void setTimestamp(int timestamp) {
        this.timestamp = timestamp;
    }

    public int getTimestamp() {
        return this.timestamp;
    }

    public void setData(GiftNotifyB data) {
        this.data = data;
    }

    public GiftNotifyB getData() {
        return this.data;
    }

    public int getTotal_amount() {
        return this.total_amount;
    }

    public void setTotal_amount(int total_amount) {
        this.total_amount = total_amount;
    }
}
