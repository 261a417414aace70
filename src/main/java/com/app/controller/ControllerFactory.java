/*
 * Lazily created singleton that hands out the router stored in AppController and the UserManager
 * singleton; getUserController and getApiController return the same object, once typed as the
 * concrete manager and once as the ApiController interface it implements.
 */
package com.app.controller;

import com.app.controller.web.BaseWebBridge;
import com.app.controller.web.UserManager;

/**
 * 给出各个控制器：页面跳转交给 Application 设给 AppController 的路由，业务接口交给 UserManager
 */
public class ControllerFactory {
    private static ControllerFactory instance = null;

    public static synchronized ControllerFactory getInstance() {
        if (instance == null) {
            instance = new ControllerFactory();
        }
        return instance;
    }

    /** 页面跳转的路由，同 AppController.getRouter() */
    public BaseWebBridge getFunctionRouter() {
        return AppController.getRouter();
    }

    public UserManager getUserController() {
        return UserManager.getInstance();
    }

    public ApiController getApiController() {
        return UserManager.getInstance();
    }
}
