package com.app.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.app.model.RuntimeData;

/**
 * 启动页的基类。页面建好后先 checkPermissions（子类在这里申请权限，默认直接启动），
 * 权限申请（请求码 200）有了结果或不需要申请时 appStart 启动应用，然后 startFinish 交给子类去跳转。
 * startFinish 的参数说明这是不是安装后的第一次启动
 */
public abstract class CoreLaunchActivity extends SimpleCoreActivity {
    /** 启动页申请权限用的请求码 */
    public static final int REQUEST_PERMISSIONS = 200;
    private static final String PREFS = "core_launch";
    private static final String KEY_LAUNCHED = "launched";

    private boolean started = false;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // 启动页可能先于其它页面用到运行时数据
        if (RuntimeData.getInstance().getContext() == null) {
            RuntimeData.getInstance().setContext(getApplicationContext());
        }
    }

    @Override
    protected void onAfterCreate(Bundle savedInstanceState) {
        super.onAfterCreate(savedInstanceState);
        checkPermissions();
    }

    /** 检查并申请启动需要的权限，都有了之后调用 appStart；默认不申请，直接启动 */
    public void checkPermissions() {
        appStart();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // 没有授予的权限由用到它的功能再去申请，启动照常进行
            appStart();
        }
    }

    /** 启动应用：记下这次启动，再交给 startFinish；同一个启动页只启动一次 */
    protected void appStart() {
        if (started || isFinishing()) {
            return;
        }
        started = true;
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean firstStart = !prefs.getBoolean(KEY_LAUNCHED, false);
        if (firstStart) {
            prefs.edit().putBoolean(KEY_LAUNCHED, true).apply();
        }
        startFinish(firstStart);
    }

    /**
     * 应用已启动，子类决定去哪个页面
     *
     * @param isStart 这是安装后的第一次启动
     */
    protected abstract void startFinish(boolean isStart);
}
