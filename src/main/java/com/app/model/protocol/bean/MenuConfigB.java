/*
 * show reads false unless set, so an entry without the value is not shown.
 */
package com.app.model.protocol.bean;

/**
 * 发现页的一个菜单项：show 为是否显示
 */
public class MenuConfigB {
    private boolean show;

    public boolean isShow() {
        return show;
    }
}
