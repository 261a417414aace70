/*
 * Drives sign-up through UserManager: sending a verification code, registering, and submitting
 * register info, whose success calls onPasswordReset. A successful register logs in right away
 * with the mobile and password from the same form, so a full sign-up ends with onLoginSuccess.
 * Each public request except login starts the loading state, and each callback ends it.
 */
package com.app.yuewangame.presenter;

import com.app.controller.DataCallback;
import com.app.controller.web.UserManager;
import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;
import com.app.model.protocol.GeneralResultP;
import com.app.model.protocol.MobileVerifyCodeP;
import com.app.model.protocol.UserDetailP;
import com.app.model.protocol.bean.RegisterB;
import com.app.yuewangame.iview.RegisterView;

public class RegisterPresenter extends BasePresenter {

    UserManager dataManager;
    RegisterView view;

    public RegisterPresenter(RegisterView view) {
        this.view = view;
        this.dataManager = UserManager.getInstance();
    }

    @Override
    public BaseView getView() {
        return this.view;
    }

    /**
     * 向手机发送验证码
     *
     * @param mobile 手机号码
     */
    public void requestVerifyCode(final String mobile, final String code) {
        view.startRequestData();
        dataManager.getVerifyCode(mobile, code, new DataCallback<MobileVerifyCodeP>() {
            @Override
            public void dataCallback(MobileVerifyCodeP object) {
                handleVerifyCode(object);
            }

            void handleVerifyCode(MobileVerifyCodeP codeP) {
                if (checkCallbackData(codeP, false)) {
                    // Both view calls run, in this order, on success.
                    if (codeP.isErrorNone()) {
                        view.onCodeSent();
                        view.onVerifyCodeReceived(codeP);
                    } else {
                        view.requestDataFail(codeP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }

    public void register(final RegisterB info) {
        this.view.startRequestData();
        dataManager.register(info, new DataCallback<UserDetailP>() {

            @Override
            public void dataCallback(UserDetailP object) {
                handleRegister(object);
            }

            void handleRegister(UserDetailP userDetailP) {
                if (checkCallbackData(userDetailP, false)) {
                    if (userDetailP.isErrorNone()) {
                        // login starts no loading state of its own. The requestDataFinish below
                        // runs before the login answer, and login's callback calls it again.
                        login(info.getMobile(), info.getPassword());
                    } else {
                        view.requestDataFail(userDetailP.getError_reason());
                    }
                } else {
                    // Unlike requestVerifyCode, a response that checkCallbackData rejects shows
                    // NETWORK_FAIL.
                    view.requestDataFail(NETWORK_FAIL);
                }
                view.requestDataFinish();
            }
        });
    }
    public void submitRegisterInfo(final RegisterB form) {
        view.startRequestData();
        dataManager.submitRegisterInfo(form,new DataCallback<GeneralResultP>() {

            @Override
            public void dataCallback(GeneralResultP object) {
                handleSubmit(object);
            }

            void handleSubmit(GeneralResultP result) {
                if (checkCallbackData(result, false)) {
                    if (result.isErrorNone()) {
                        view.onPasswordReset();
                    } else {
                        view.requestDataFail(result.getError_reason());
                    }
                } else {
                    // A rejected response shows NETWORK_FAIL, the same as in register.
                    view.requestDataFail(NETWORK_FAIL);
                }
                view.requestDataFinish();
            }
        });
    }
    /**
     * Can be called alone, and then no loading state is started before the callback ends it.
     */
    public void login(final String mobile, final String password) {
        dataManager.login(mobile, password, new DataCallback<UserDetailP>() {
            @Override
            public void dataCallback(UserDetailP object) {
                handleLogin(object);
            }

            void handleLogin(UserDetailP userDetailP) {
                if (checkCallbackData(userDetailP, false)) {
                    if (userDetailP.isErrorNone()) {
                        view.requestDataFail(userDetailP.getError_reason());
                        view.onLoginSuccess();
                    } else {
                        view.requestDataFail(userDetailP.getError_reason());
                    }
                }
                view.requestDataFinish();
            }
        });
    }
}
