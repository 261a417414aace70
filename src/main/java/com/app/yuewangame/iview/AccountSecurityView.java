package com.app.yuewangame.iview;

import com.app.iview.BaseView;

/**
 * 账号安全页面：绑定手机号、用短信验证码修改密码
 */
public interface AccountSecurityView extends BaseView {
    /** 验证码已发出：开始倒计时 */
    void onCodeSent();

    /** 手机号绑定成功 */
    void onMobileBound(String mobile);

    /** 密码修改成功 */
    void onPasswordChanged();
}
