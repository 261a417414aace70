/*
 * Tracks whether the fragment is visible to the user through setUserVisibleHint, and calls
 * lazyLoad each time it becomes visible, so subclasses can defer loading until then; onInvisible
 * and lazyLoad are empty hooks for subclasses.
 */
package com.app.yuewangame.fragment;

import android.content.Intent;

import com.app.fragment.BaseFragment;
import com.app.util.LogUtil;

/**
 * 需要懒加载的Fragment：可见状态在setUserVisibleHint中处理，变为可见时调用lazyLoad
 */

public abstract class LazyFragment extends BaseFragment {
    protected boolean isUserVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back after super, so isUserVisible matches the stored state.
        if (getUserVisibleHint()) {
            isUserVisible = true;
            onVisible();
        } else {
            isUserVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void onInvisible() {

    }


    protected void onVisible() {
        lazyLoad();//fragement从不可见滑到可见走此方法
        LogUtil.log("XX", "fragment生命周期:" + getClass().getName() + ":onVisible");
    }

    protected void lazyLoad() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
