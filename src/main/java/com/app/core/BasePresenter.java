package com.app.core;

/**
 * com.app.base.BasePresenter 的别名（页面的 getPresenter() 用这个包名时），
 * 由 com.app.presenter.BasePresenter 实现
 */
public interface BasePresenter extends com.app.base.BasePresenter {
}
