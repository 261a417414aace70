package com.app.model;

import android.content.Context;

/**
 * 运行时数据：应用的 context 等，进程里只有一份
 */
public class RuntimeData {
    private static RuntimeData instance = null;
    private Context context;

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
}
