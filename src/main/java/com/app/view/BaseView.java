package com.app.view;

/**
 * 页面的基本接口（聊天各页面用）：请求开始、失败、结束，另外能弹 Toast。
 * 后面几个是部分页面才有的通知，默认不做事，有这些功能的页面自己接：
 * closeRoom 房间关了（msg 是原因），onAllMuted / onAllUnmuted 群里全体禁言了 / 解除了
 */
public interface BaseView extends com.app.ui.BaseView {

    void showToast(String message);

    default void closeRoom(String msg) {
    }

    default void onAllMuted() {
    }

    default void onAllUnmuted() {
    }
}
