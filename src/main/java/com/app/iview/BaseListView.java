package com.app.iview;

/**
 * 列表页面的接口：列表数据的请求同样以开始、失败（带原因）、结束报告
 */
public interface BaseListView extends BaseView {
}
