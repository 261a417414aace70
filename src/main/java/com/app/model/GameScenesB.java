/*
 * Read-only data holder for one mini-game session; the class sets no field itself and only has
 * getters.
 */
package com.app.model;

/**
 * 小游戏的一个场次：名称、说明、入场费（pay_type 为 gold 或 diamond）和奖励
 */
public class GameScenesB {
    private String name;
    private String desc;
    private int fee;
    private String pay_type;
    private int reward;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public int getFee() {
        return fee;
    }

    public String getPay_type() {
        return pay_type;
    }

    public int getReward() {
        return reward;
    }
}
