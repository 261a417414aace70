/*
 * Turns lifecycle and visibility callbacks into the two hooks using three flags. viewReady blocks
 * dispatch until onActivityCreated, firstVisible guards the one-time hook, and fragmentVisible
 * suppresses repeated change events. Every path goes through dispatchVisible, and the fragment
 * counts as visible only while resumed, hinted visible and not hidden.
 */
package com.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * 懒加载的页面片段：页面第一次真正被用户看到时调用 onFragmentFirstVisible（只一次，页面的控件重建后再来一次），
 * 每次在可见和不可见之间切换时调用 onFragmentVisibleChange。放在 ViewPager 里时按 setUserVisibleHint 判断，
 * 单独显示时按 hide/show 和页面的前后台判断
 */
public class LazyFragment extends BaseFragment {
    private boolean viewReady = false;
    private boolean firstVisible = true;
    private boolean fragmentVisible = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewReady = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // ViewPager may set the hint before the view exists. Such calls are dropped, and onResume
        // reports the real state later.
        if (viewReady && isResumed()) {
            dispatchVisible(isVisibleToUser && !isHidden());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (viewReady && isResumed()) {
            dispatchVisible(!hidden && getUserVisibleHint());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (viewReady) {
            dispatchVisible(getUserVisibleHint() && !isHidden());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing always reports invisible; dispatchVisible ignores this if the fragment is
        // already invisible.
        dispatchVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewReady = false;
        fragmentVisible = false;
        firstVisible = true;
    }

    private void dispatchVisible(boolean visible) {
        // On the first true, the one-time hook runs before the change hook. For example, the first
        // onResume with the hint true calls onFragmentFirstVisible, then
        // onFragmentVisibleChange(true).
        if (visible && firstVisible) {
            firstVisible = false;
            onFragmentFirstVisible();
        }
        if (visible != fragmentVisible) {
            fragmentVisible = visible;
            onFragmentVisibleChange(visible);
        }
    }

    /** 页面第一次被用户看到，适合在这里加载数据 */
    protected void onFragmentFirstVisible() {
    }

    /** 页面变得可见或不可见 */
    protected void onFragmentVisibleChange(boolean isVisible) {
    }
}
