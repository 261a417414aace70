package com.app.view;

/**
 * 列表页面的基本接口（群聊、聊天输入和消息列表用），和 BaseView 一样：请求开始、失败、结束和 Toast。
 * 后面几个是聊天设置页才有的通知，默认不做事：onRequestSuccess 请求成功，onRemarkSaved 备注名存好了，
 * setBlackList / setDisturb 黑名单、免打扰的开关变了
 */
public interface BaseListView extends BaseView {

    default void onRequestSuccess() {
    }

    default void onRemarkSaved(String remark) {
    }

    default void setBlackList(boolean isBlack) {
    }

    default void setDisturb(boolean isDisturb) {
    }
}
