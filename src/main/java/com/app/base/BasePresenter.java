package com.app.base;

/**
 * 页面看到的 presenter：页面销毁时让它释放资源。com.app.presenter.BasePresenter 实现了它，
 * com.app.core / com.app.i / com.app.common 下的同名接口都是它的别名，
 * 所以页面的 getPresenter() 写哪个包的 BasePresenter 都能返回同一个 presenter
 */
public interface BasePresenter {
    /** 页面销毁时调用 */
    void onDestroy();
}
