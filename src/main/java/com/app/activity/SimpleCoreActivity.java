package com.app.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.iview.BaseView;
import com.app.presenter.BasePresenter;

/**
 * 带标题栏的页面基类。onCreate 先建 presenter（getPresenter），再依次调用 onCreateContent、
 * addViewAction 和 onAfterCreate；标题栏的 id 在 com.app.core.R（layout_top_title）
 */
public abstract class SimpleCoreActivity extends CoreActivity implements BaseView {
    protected TextView txtTitle;
    protected View viewLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPresenter();
        onCreateContent(savedInstanceState);
        addViewAction();
        onAfterCreate(savedInstanceState);
    }

    protected abstract void onCreateContent(Bundle savedInstanceState);

    /** 给控件加上事件 */
    protected void addViewAction() {
    }

    /** 页面建好之后 */
    protected void onAfterCreate(Bundle savedInstanceState) {
    }

    protected BasePresenter getPresenter() {
        return null;
    }

    public Activity getActivity() {
        return this;
    }

    public void setTitle(String title) {
        if (txtTitle == null) {
            txtTitle = (TextView) findViewById(com.app.core.R.id.txt_top_center);
        }
        if (txtTitle != null) {
            txtTitle.setText(title);
        }
    }

    protected void setLeftPic(int resId, View.OnClickListener listener) {
        ImageView left = (ImageView) findViewById(com.app.core.R.id.iv_top_left);
        viewLeft = findViewById(com.app.core.R.id.view_top_left);
        if (left != null) {
            left.setVisibility(View.VISIBLE);
            left.setImageResource(resId);
            left.setOnClickListener(listener);
        }
        if (viewLeft != null) {
            viewLeft.setOnClickListener(listener);
        }
    }

    protected void setRightText(String text, View.OnClickListener listener) {
        TextView right = (TextView) findViewById(com.app.core.R.id.txt_top_right);
        if (right != null) {
            right.setVisibility(View.VISIBLE);
            right.setText(text);
            right.setOnClickListener(listener);
        }
    }

    /** 状态栏透明，内容延伸到状态栏下 */
    protected void setTransparentStatusbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    @Override
    public void startRequestData() {
        showProgress(null);
    }

    @Override
    public void requestDataFail(String message) {
        hideProgress();
        showToast(message);
    }

    @Override
    public void requestDataFinish() {
        hideProgress();
    }

    @Override
    protected void onDestroy() {
        BasePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }
}
