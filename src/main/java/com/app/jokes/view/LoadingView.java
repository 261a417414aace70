/*
 * View that shows a loading state and an integer progress value.
 */
package com.app.jokes.view;

import com.app.iview.BaseView;

public interface LoadingView extends BaseView {
    void showLoading();
    void showProgress(int progress);
}
