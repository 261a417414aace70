/*
 * Base fragment that delegates work to a presenter and to the host CoreActivity. The presenter is
 * created lazily once, captured in onCreate, and notified in onDestroy. Subclasses hand their view
 * to setRootView; findView searches it and falls back to getView(). All navigation overloads
 * funnel into intentFor, which attaches an optional Form. Toast and progress calls go to the host
 * when it is a CoreActivity, and the BaseView request callbacks map onto those calls.
 */
package com.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.activity.CoreActivity;
import com.app.iview.BaseView;
import com.app.model.RuntimeData;
import com.app.model.form.Form;
import com.app.presenter.BasePresenter;

/**
 * 页面片段的基类。onCreate 时用 getPresenter（默认取 createPresenter 的结果）建好 presenter；
 * 子类在 onCreateView 里把根控件交给 setRootView，findView 在它里面找控件；onActivityCreated 时依次调用
 * onFragmentCreated、initListeners、onAfterCreate。跳转（goTo 等，参数表单放进 Intent 的 "param"）、
 * Toast、进度框由宿主页面完成；布局里带标题栏（com.app.core.R 的 txt_top_center 等）时可以设置标题和左右按钮
 */
public class BaseFragment extends Fragment implements BaseView {
    /**
     * Kept across view re-creation, so onCreateView hands back this same instance.
     */
    protected View rootView;
    private BasePresenter presenter;
    /** onCreate 时拿到的 presenter，页面销毁时通知它 */
    private BasePresenter activePresenter;

    /** 建 presenter；没有 presenter 的页面返回 null */
    protected BasePresenter createPresenter() {
        return null;
    }

    /** 页面的 presenter，第一次取时由 createPresenter 建好 */
    protected BasePresenter getPresenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once at creation, and onDestroy notifies only this instance; it is null when
        // createPresenter returns null.
        activePresenter = getPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view can have only one parent, so a kept rootView is detached from its old container
        // first. Adding it again while still attached would throw IllegalStateException.
        if (rootView != null) {
            if (rootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        // With no kept view, this falls back to Fragment's own onCreateView, so subclasses that
        // inflate here must override this method.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The three hooks always run in this order, after the host activity exists: setup, then
        // listeners, then post-create work.
        onFragmentCreated(savedInstanceState);
        initListeners();
        onAfterCreate(savedInstanceState);
    }

    /** 页面和宿主都建好了 */
    protected void onFragmentCreated(Bundle savedInstanceState) {
    }

    /** 给控件加事件 */
    protected void initListeners() {
    }

    /** 页面建好之后 */
    protected void onAfterCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
        // Skipped for fragments without a presenter.
        if (activePresenter != null) {
            activePresenter.onDestroy();
        }
        super.onDestroy();
    }

    /** 页面的根控件 */
    public void setRootView(View view) {
        this.rootView = view;
    }

    public void bindRootView(View view) {
        setRootView(view);
    }

    /** 在根控件里找控件 */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        // rootView takes priority over getView(). Before either exists the result is null. The
        // cast is unchecked, so a wrong T fails with ClassCastException at the caller.
        View root = rootView != null ? rootView : getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    public <T extends View> T findViewById(int id) {
        return findView(id);
    }

    public String getResString(int resId) {
        return getResources().getString(resId);
    }

    /* ---------- 标题栏 ---------- */

    public void setTitle(String title) {
        setTitleText(title);
    }

    public void setTitleText(String title) {
        // Each title-bar helper skips any id missing from the layout, so they can be called on
        // layouts without a bar.
        TextView titleView = findView(com.app.core.R.id.txt_top_center);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setLeftPic(int resId, View.OnClickListener listener) {
        ImageView left = findView(com.app.core.R.id.iv_top_left);
        if (left != null) {
            left.setVisibility(View.VISIBLE);
            left.setImageResource(resId);
            left.setOnClickListener(listener);
        }
        // The same listener goes on the icon and its surrounding container, so a tap on either one
        // triggers it.
        View container = findView(com.app.core.R.id.view_top_left);
        if (container != null) {
            container.setOnClickListener(listener);
        }
    }

    public void setRightText(String text, View.OnClickListener listener) {
        TextView right = findView(com.app.core.R.id.txt_top_right);
        if (right != null) {
            right.setVisibility(View.VISIBLE);
            right.setText(text);
            right.setOnClickListener(listener);
        }
    }

    public void setRightButton(int resId, View.OnClickListener listener) {
        ImageView right = findView(com.app.core.R.id.iv_top_right);
        if (right != null) {
            right.setVisibility(View.VISIBLE);
            right.setImageResource(resId);
            right.setOnClickListener(listener);
        }
        View container = findView(com.app.core.R.id.view_top_right);
        if (container != null) {
            container.setOnClickListener(listener);
        }
    }

    /* ---------- 跳转 ---------- */

    public void goTo(Class<? extends Activity> cls) {
        goTo(cls, null);
    }

    public void goTo(Class<? extends Activity> cls, Form form) {
        // A detached fragment gets a null intent, and the navigation is silently dropped.
        Intent intent = intentFor(cls, form);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /** 结果回到这个页面片段的 onActivityResult */
    public void goToForResult(Class<? extends Activity> cls, Form form, int requestCode) {
        Intent intent = intentFor(cls, form);
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        }
    }

    public void goToActivity(Class<? extends Activity> cls) {
        goTo(cls, null);
    }

    public void goToActivityWithForm(Class<? extends Activity> cls, Form form) {
        goTo(cls, form);
    }

    public void goToWithForm(Class<? extends Activity> cls, Form form) {
        goTo(cls, form);
    }

    public void openActivity(Class<? extends Activity> cls) {
        goTo(cls, null);
    }

    public void openPage(Class<? extends Activity> cls, Form form) {
        goTo(cls, form);
    }

    public void openPageForResult(Class<? extends Activity> cls, Form form, int requestCode) {
        goToForResult(cls, form, requestCode);
    }

    private Intent intentFor(Class<? extends Activity> cls, Form form) {
        // The intent needs the host activity as its context; without one, this returns null.
        Context context = getActivity();
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(context, cls);
        if (form != null) {
            // The form is stored under CoreActivity.PARAM, the key that BaseTitleFragment reads
            // from its arguments.
            intent.putExtra(CoreActivity.PARAM, form);
        }
        return intent;
    }

    /* ---------- 提示 ---------- */

    public void showToast(String message) {
        // Null or empty messages show nothing.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Activity activity = getActivity();
        if (activity instanceof CoreActivity) {
            ((CoreActivity) activity).showToast(message);
        } else {
            // Without a CoreActivity host, a plain short Toast is shown using the activity, or the
            // context kept in RuntimeData when detached. If both are null, nothing shows.
            Context context = activity != null ? activity : RuntimeData.getInstance().getContext();
            if (context != null) {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void showProgress(String message) {
        showProgress(message, true);
    }

    public void showProgress(String message, boolean cancelable) {
        // Progress UI exists only in CoreActivity; with any other host these calls do nothing.
        if (getActivity() instanceof CoreActivity) {
            ((CoreActivity) getActivity()).showProgress(message, cancelable);
        }
    }

    public void hideProgress() {
        if (getActivity() instanceof CoreActivity) {
            ((CoreActivity) getActivity()).hideProgress();
        }
    }

    @Override
    public void startRequestData() {
        // Shows progress with a null message and cancelable set to true, via the one-argument
        // overload.
        showProgress(null);
    }

    @Override
    public void requestDataFail(String message) {
        // Progress is hidden first; an empty failure message then shows no toast.
        hideProgress();
        showToast(message);
    }

    @Override
    public void requestDataFinish() {
        hideProgress();
    }
}
