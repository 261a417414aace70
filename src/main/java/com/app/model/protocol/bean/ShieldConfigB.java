/*
 * Holds one read-only flag that reads false unless set to true.
 */
package com.app.model.protocol.bean;

/**
 * 按渠道屏蔽的功能开关
 */
public class ShieldConfigB {
    private boolean show_talent_square;

    public boolean isShow_talent_square() {
        return show_talent_square;
    }
}
