package com.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.iview.BaseView;
import com.app.ui.DialogClickListener;

/**
 * 带标题栏的页面基类。onCreate 先建 presenter（getPresenter），再依次调用 onCreateContent、
 * addViewAction 和 onAfterCreate；标题栏的 id 在 com.app.core.R（layout_top_title）
 */
public class SimpleCoreActivity extends CoreActivity implements BaseView {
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

    /** 建页面的内容：setContentView 和查找控件 */
    protected void onCreateContent(Bundle savedInstanceState) {
    }

    /** 给控件加上事件 */
    protected void addViewAction() {
    }

    /** 页面建好之后 */
    protected void onAfterCreate(Bundle savedInstanceState) {
    }

    /**
     * 页面的 presenter；子类可以用 com.app.presenter.BasePresenter 或 com.app.base / core / i / common
     * 下的同名接口作返回类型
     */
    protected com.app.base.BasePresenter getPresenter() {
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

    protected void setRightPic(int resId, View.OnClickListener listener) {
        ImageView right = (ImageView) findViewById(com.app.core.R.id.iv_top_right);
        View container = findViewById(com.app.core.R.id.view_top_right);
        if (right != null) {
            right.setVisibility(View.VISIBLE);
            right.setImageResource(resId);
            right.setOnClickListener(listener);
        }
        if (container != null) {
            container.setOnClickListener(listener);
        }
    }

    /** 两个按钮的提示框：确认按钮报 which 0，取消按钮报 which 1 */
    public void showMessageDialog(String title, String message, String confirm, String cancel, Context context,
                                  final DialogClickListener listener) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, 0);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClick(dialog, 1);
                    }
                }).show();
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
        com.app.base.BasePresenter presenter = getPresenter();
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }
}
