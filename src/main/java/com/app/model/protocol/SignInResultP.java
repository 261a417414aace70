/*
 * Read-only sign-in and gold-task result. The status and gold counts stay 0 when absent, and
 * gold_works holds one SignInResultB per task.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.SignInResultB;

import java.util.List;

/**
 * 签到和赚金币任务：签到状态（1 已签）、金币、绑定手机的奖励和任务列表
 */
public class SignInResultP extends BaseProtocol {
    private int sign_in_status;
    private String sign_in_message;
    private int gold;
    private int bind_mobile_status;
    /**
     * Gold reward for binding a phone, shown as the server sends it.
     */
    private int bind_mobile_gold;
    private List<SignInResultB> gold_works;

    public int getSign_in_status() {
        return this.sign_in_status;
    }

    public String getSign_in_message() {
        return this.sign_in_message;
    }

    public int getGold() {
        return this.gold;
    }

    public int getBind_mobile_status() {
        return this.bind_mobile_status;
    }

    public int getBind_mobile_gold() {
        return this.bind_mobile_gold;
    }

    public List<SignInResultB> getGold_works() {
        return this.gold_works;
    }
}
