/*
 * work_status has a setter but no getter, so it can be marked from outside and read back only by
 * reflection. title and gold are read-only.
 */
package com.app.model.protocol.bean;

/**
 * 签到（打卡）记录的一天：work_status 1 为已签到
 */
public class SignInResultB {
    private int work_status;
    private String title;
    private int gold;

    /** 任务名 */
    public String getTitle() {
        return title;
    }

    /** 完成后得到的金币 */
    public int getGold() {
        return gold;
    }

    public void setWork_status(int work_status) {
        this.work_status = work_status;
    }
}
