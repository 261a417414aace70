package com.app.hx.helper;

/**
 * com.app.hx.core.HxManager 在本包下的名字：导航器退出账号时按这个 import 调用 release()，
 * getInstance() 取到的是同一个单例。
 */
public final class HxManager extends com.app.hx.core.HxManager {

    private HxManager() {
    }
}
