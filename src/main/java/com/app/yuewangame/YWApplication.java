package com.app.yuewangame;

import android.app.Application;

import com.app.controller.AppController;
import com.app.model.RuntimeData;
import com.app.yuewangame.mode.AppNavigator;
import com.bumptech.glide.request.target.ViewTarget;
import com.yougeng.main.R;

/**
 * 应用入口：设好 RuntimeData 的 context 和接口服务器地址（字符串资源 api_base_url，
 * 系统属性 api.base.url 可以改它）和图片加载用的 tag，再建控制器，把应用的 AppNavigator 交给它做路由
 */
public class YWApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        RuntimeData.getInstance().setContext(this);
        RuntimeData.getInstance().setBaseUrl(System.getProperty("api.base.url", getString(R.string.api_base_url)));
        AppController.getInstance().setRouter(new AppNavigator());
        // 列表里的头像等控件自己也用 setTag（记用户 id、位置），图片加载记在另一个 tag 上
        try {
            ViewTarget.setTagId(R.id.glide_tag);
        } catch (IllegalArgumentException e) {
            // 这个进程里已经设过（只能设一次）
        }
    }
}
