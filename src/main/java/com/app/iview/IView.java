package com.app.iview;

/**
 * com.app.presenter.Presenter 的页面接口：和 BaseView 一样报告请求的开始、失败和结束
 */
public interface IView extends BaseView {
}
