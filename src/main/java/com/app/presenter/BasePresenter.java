package com.app.presenter;

import com.app.iview.BaseView;
import com.app.model.protocol.BaseProtocol;

/**
 * Presenter 的基类。子类用 getView、getBaseView 或 getMvpView 中的一个给出它的页面，
 * 结果检查把失败和错误报给这个页面
 */
public abstract class BasePresenter {
    public static final String NETWORK_FAIL = "网络连接失败，请稍后再试";

    public BaseView getView() {
        return getBaseView();
    }

    public BaseView getBaseView() {
        return getMvpView();
    }

    public BaseView getMvpView() {
        return null;
    }

    /**
     * 没有结果时报网络失败并返回 false；有结果就返回 true，结果是错误且 showError 时把原因报给页面
     */
    protected boolean checkCallbackData(BaseProtocol result, boolean showError) {
        BaseView view = getView();
        if (result == null) {
            if (view != null) {
                view.requestDataFail(NETWORK_FAIL);
            }
            return false;
        }
        if (showError && !result.isErrorNone() && view != null) {
            view.requestDataFail(result.getError_reason());
        }
        return true;
    }

    /**
     * 只有成功的结果返回 true；没有结果或结果是错误都返回 false，showError 时把原因报给页面
     */
    protected boolean checkResult(BaseProtocol result, boolean showError) {
        if (result != null && result.isErrorNone()) {
            return true;
        }
        BaseView view = getView();
        if (showError && view != null) {
            view.requestDataFail(result == null ? NETWORK_FAIL : result.getError_reason());
        }
        return false;
    }

    /** 页面销毁时调用，子类在这里释放它持有的资源 */
    public void onDestroy() {
    }
}
