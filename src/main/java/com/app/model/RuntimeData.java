/*
 * Keeps process-wide runtime settings in one instance created on first use. The context must be
 * set first, because prefs() reads SharedPreferences through it; the sid and the saved app config
 * both depend on it. setBaseUrl stores the server address and requests the boot config from that
 * server. A successful response replaces the config in memory and is saved as JSON. Until then
 * getAppConfig falls back to the saved JSON, and then to an empty config. getHeaders attaches the
 * current sid to every request.
 */
package com.app.model;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.app.controller.DataCallback;
import com.app.model.net.HTTPCaller;
import com.app.model.net.Header;
import com.app.model.protocol.BaseProtocol;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 运行时数据：应用的 context、接口服务器地址、登录后的 sid 和应用的配置（都保存在本机，下次启动仍在）、
 * 当前页面，进程里只有一份
 */
public class RuntimeData {
    private static final String PREFS = "runtime_data";
    private static final String KEY_APP_CONFIG = "app_config";
    private static RuntimeData instance = null;
    /**
     * One Gson both saves and reads back the config, so the JSON field names match in both
     * directions.
     */
    private final Gson gson = new Gson();
    private Context context;
    private String baseUrl;
    private Activity currentActivity;
    private AppConfig appConfig;

    /**
     * 应用的配置：渠道和应用码（检查更新时报给服务器），微信开放平台的 appid 和 secret（微信登录、分享、支付用）。
     * 由接口服务器的启动配置给出（API_BOOT_CONFIG，不用登录），JSON 的键即字段名
     */
    public static class AppConfig extends BaseProtocol {
        public String channel = "";
        public String xCode = "";
        public WeChatConfig weChatConfig = new WeChatConfig();
    }

    /** 微信开放平台的应用 */
    public static class WeChatConfig {
        public String appid = "";
        public String secret = "";
    }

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

    /**
     * The API server's address, e.g. http://127.0.0.1:8080: a setting, not a fixed address.
     * The app's config is then asked of that server (see getAppConfig)
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        // The config is requested on every call, so a new server address also refreshes it;
        // nothing is requested while the context is unset.
        loadAppConfig();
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
        // apply writes to disk in the background but updates memory at once, so getSid sees the
        // new value immediately; a null value removes the key.
        prefs().edit().putString("sid", sid).apply();
    }

    /** 推送的 client id：这里没有推送服务，为 null */
    public String getCid() {
        return null;
    }

    /** 推送 client id 的来源（哪家推送）：没有推送时为 null */
    public String getCidFrom() {
        return null;
    }

    /**
     * 登录状态变了（如网页里登录或退出登录）。退出时会话结束，sid 不再随请求带上
     */
    public void setLoginStatus(boolean isLogin) {
        if (!isLogin) {
            // Logging out removes the stored sid, so getHeaders then sends a null sid; logging in
            // changes nothing here.
            setSid(null);
        }
    }

    /**
     * 应用的配置：服务器最近一次给出的（本机保存）；还没有拿到过时各项为空字符串。不会是 null
     */
    public synchronized AppConfig getAppConfig() {
        // The saved JSON is read only while nothing is in memory; later calls return the cached
        // object.
        if (appConfig == null && context != null) {
            appConfig = parseAppConfig(prefs().getString(KEY_APP_CONFIG, null));
        }
        if (appConfig == null) {
            appConfig = new AppConfig();
        }
        // A stored or received config can carry a null weChatConfig; replacing it keeps the
        // promise that callers can read the WeChat values without a null check.
        if (appConfig.weChatConfig == null) {
            appConfig.weChatConfig = new WeChatConfig();
        }
        return appConfig;
    }

    /** 每个请求都带的请求头 */
    public Header[] getHeaders() {
        // A new array is built on each call, so every request reads the sid that is current at
        // that moment.
        return new Header[]{new Header("sid", getSid())};
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    /** 向接口服务器要应用的配置；拿到后换掉现有的并保存，失败时保留现有的 */
    private void loadAppConfig() {
        if (context == null || TextUtils.isEmpty(baseUrl)) {
            return;
        }
        HTTPCaller.Instance().get(AppConfig.class, getURL(APIDefineConst.API_BOOT_CONFIG), new DataCallback<AppConfig>() {
            @Override
            public void dataCallback(AppConfig result) {
                // A failed or error response leaves both the config in memory and the saved JSON
                // unchanged.
                if (result == null || !result.isErrorNone()) {
                    return;
                }
                // This uses the same lock as getAppConfig, so the swap cannot interleave with its
                // lazy load.
                synchronized (RuntimeData.this) {
                    appConfig = result;
                }
                prefs().edit().putString(KEY_APP_CONFIG, gson.toJson(result)).apply();
            }
        });
    }

    private AppConfig parseAppConfig(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // Unreadable saved JSON is treated as absent, and getAppConfig then falls back to an
            // empty config.
            return gson.fromJson(json, AppConfig.class);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
