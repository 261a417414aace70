package com.app.model;

import android.content.Context;

/**
 * 运行时数据：应用的 context 等，进程里只有一份
 */
public class RuntimeData {
    private static RuntimeData instance = null;
    private Context context;
    private String baseUrl;

    public static synchronized RuntimeData getInstance() {
        if (instance == null) {
            instance = new RuntimeData();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /** The API server's address, e.g. http://127.0.0.1:8080: a setting, not a fixed address */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** A path of the API server as a full URL; a full URL stays as it is */
    public String getURL(String path) {
        if (path == null || path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return baseUrl + (path.startsWith("/") ? "" : "/") + path;
    }
}
