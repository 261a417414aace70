/*
 * Shows a fixed task layout: it has no presenter and only inflates the view and passes it to the
 * base class's initViews.
 */
package com.app.yuewangame.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.base.BaseFragment;
import com.app.presenter.BasePresenter;
import com.yougeng.main.R;

public class MakeTaskFragment extends BaseFragment {
    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
     // Inflated against the container without attaching to it, as onCreateView requires.
     View   view=inflater.inflate(R.layout.fragment_maketask,container,false);
        initViews(view);
        return view;
    }
}
