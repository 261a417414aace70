package com.app.model.protocol.bean;

/**
 * 签到（打卡）记录的一天：work_status 1 为已签到
 */
public class SignInResultB {
    private int work_status;

    public void setWork_status(int work_status) {
        this.work_status = work_status;
    }
}
