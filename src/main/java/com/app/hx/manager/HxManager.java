package com.app.hx.manager;

/**
 * com.app.hx.core.HxManager 在本包下的名字：聊天页和个人资料页按这个 import 调用，
 * getInstance() 取到的是同一个单例。
 */
public final class HxManager extends com.app.hx.core.HxManager {

    private HxManager() {
    }
}
