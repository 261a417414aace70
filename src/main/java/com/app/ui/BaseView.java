package com.app.ui;

/**
 * 页面的基本接口（会话、关注和直播用户列表的 presenter 用），就是 com.app.iview.BaseView：
 * 请求开始、失败（带原因）和结束
 */
public interface BaseView extends com.app.iview.BaseView {
}
