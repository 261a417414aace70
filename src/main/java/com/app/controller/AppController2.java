/*
 * Lazily creates one shared instance that forwards to the router held by AppController and to the
 * UserManager singleton, and holds a synchronized key-value map that pages use to hand values to
 * each other. Each of putData, getData and takeData locks the instance, so callers on different
 * threads see one consistent map.
 */
package com.app.controller;

import com.app.controller.web.BaseWebBridge;
import com.app.controller.web.UserManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 第二个控制器入口：路由、用户接口，以及页面之间临时交换的数据（putData 放，getData 读，takeData 读后去掉）。
 * 例：送背包里的礼物前 putData("gift_type", "backpack")，UserManager.sendGift 取走它，从背包出礼物
 */
public class AppController2 {
    private static AppController2 instance = null;
    private final Map<String, Object> data = new HashMap<>();

    public static synchronized AppController2 getInstance() {
        if (instance == null) {
            instance = new AppController2();
        }
        return instance;
    }

    public BaseWebBridge getFunctionRouter() {
        return AppController.getRouter();
    }

    public UserManager getUserController() {
        return UserManager.getInstance();
    }

    public synchronized void putData(String key, Object value) {
        data.put(key, value);
    }

    public synchronized Object getData(String key) {
        return data.get(key);
    }

    /** 读出并去掉 */
    public synchronized Object takeData(String key) {
        // Because the entry is removed, a value is consumed by the first reader; a second takeData
        // for the same key returns null until someone puts it again.
        return data.remove(key);
    }
}
