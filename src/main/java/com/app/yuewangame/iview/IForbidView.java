package com.app.yuewangame.iview;

/**
 * 禁言用户页面（ForbidActivity），由 ForbidUserPresenter 驱动
 */
public interface IForbidView extends ForbidUserView {
}
