/*
 * Read-only balances; diamond and gold read 0 when absent, and pay_url reads null.
 */
package com.app.model.protocol.bean;

/**
 * 用户余额：钻石和金币，不足时去充值的地址
 */
public class UserAccount {
    private int diamond;
    private int gold;
    private String pay_url;

    public int getDiamond() {
        return diamond;
    }

    public int getGold() {
        return gold;
    }

    public String getPay_url() {
        return pay_url;
    }
}
