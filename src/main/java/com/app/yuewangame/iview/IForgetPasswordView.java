package com.app.yuewangame.iview;

/**
 * 忘记密码页面（ForgetPasswordActivity），由 RegisterPresenter 驱动
 */
public interface IForgetPasswordView extends RegisterView {
}
