/*
 * Returns the page's Form: first from the fragment's own arguments under CoreActivity.PARAM, then
 * from the host CoreActivity. Returns null when the stored value is not a Form and the host is of
 * another type.
 */
package com.app.fragment;

import android.os.Bundle;

import com.app.activity.CoreActivity;
import com.app.model.form.Form;

/**
 * 带标题栏、能单独当页面用的页面片段：参数表单来自自己的 arguments（键 "param"），没有时用宿主页面的参数
 */
public class BaseTitleFragment extends BaseFragment {

    public Form getParam() {
        Bundle args = getArguments();
        if (args != null && args.getSerializable(CoreActivity.PARAM) instanceof Form) {
            return (Form) args.getSerializable(CoreActivity.PARAM);
        }
        if (getActivity() instanceof CoreActivity) {
            return ((CoreActivity) getActivity()).getParam();
        }
        return null;
    }
}
