package com.app.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.app.model.net.Header;

/**
 * 运行时数据：应用的 context、接口服务器地址、登录后的 sid（保存在本机，下次启动仍在）和当前页面，
 * 进程里只有一份
 */
public class RuntimeData {
    private static final String PREFS = "runtime_data";
    private static RuntimeData instance = null;
    private Context context;
    private String baseUrl;
    private Activity currentActivity;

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

    /** 登录后服务器给的会话标识，形如 "<用户id>s<随机串>"；没有登录时为 null */
    public String getSid() {
        return prefs().getString("sid", null);
    }

    public void setSid(String sid) {
        prefs().edit().putString("sid", sid).apply();
    }

    /** 每个请求都带的请求头 */
    public Header[] getHeaders() {
        return new Header[]{new Header("sid", getSid())};
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
