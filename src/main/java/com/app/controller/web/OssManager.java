/*
 * Lazily created singleton that stores the object-storage upload settings and an application
 * context under one instance lock, so readers on any thread see the latest init. isReady turns
 * true only after an init with a non-null config whose isErrorNone succeeds; a later init with
 * null config makes it false again.
 */
package com.app.controller.web;

import android.content.Context;

import com.app.model.protocol.OssConfigP;

/**
 * 对象存储（OSS）上传：记下服务器给的上传配置（HomeActivity 拿到配置后调 init）
 */
public class OssManager {
    private static OssManager instance = null;
    private Context context;
    private OssConfigP config;

    public static synchronized OssManager getInstance() {
        if (instance == null) {
            instance = new OssManager();
        }
        return instance;
    }

    public synchronized void init(Context context, OssConfigP config) {
        this.context = context == null ? null : context.getApplicationContext();
        this.config = config;
    }

    public synchronized OssConfigP getConfig() {
        return config;
    }

    /** 有了上传配置才能上传 */
    public synchronized boolean isReady() {
        return config != null && config.isErrorNone();
    }

    public synchronized Context getContext() {
        return context;
    }
}
