package com.app.yuewangame;

import android.app.Application;

import com.app.controller.AppController;
import com.app.model.RuntimeData;
import com.app.yuewangame.mode.AppNavigator;
import com.yougeng.main.R;

/**
 * 应用入口：设好 RuntimeData 的 context 和接口服务器地址（字符串资源 api_base_url，
 * 系统属性 api.base.url 可以改它），再建控制器，把 AppNavigator 交给 AppController 做页面跳转的路由
 */
public class YWApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RuntimeData.getInstance().setContext(this);
        RuntimeData.getInstance().setBaseUrl(System.getProperty("api.base.url", getString(R.string.api_base_url)));
        AppController.getInstance().setRouter(new AppNavigator());
    }
}
