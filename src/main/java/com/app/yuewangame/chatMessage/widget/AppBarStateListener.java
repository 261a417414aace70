/*
 * Turns every AppBarLayout offset callback into one of three states. It calls onStateChanged only
 * when that state differs from the last one reported, so a subclass gets one call per transition
 * rather than one per scrolled pixel.
 */
package com.app.yuewangame.chatMessage.widget;

import android.support.design.widget.AppBarLayout;

/**
 * 听 AppBarLayout 的展开和收起：只在状态变了时回调 onStateChanged（完全展开、完全收起、中间）
 */
public abstract class AppBarStateListener implements AppBarLayout.OnOffsetChangedListener {

    public enum AppBarState {
        /** 完全展开 */
        EXPANDED,
        /** 完全收起 */
        COLLAPSED,
        /** 在中间 */
        IDLE
    }

    /**
     * Starting at IDLE means the first callback reports EXPANDED or COLLAPSED, but a first offset
     * in between reports nothing.
     */
    private AppBarState currentState = AppBarState.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        AppBarState state;
        if (verticalOffset == 0) {
            state = AppBarState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            state = AppBarState.COLLAPSED;
        } else {
            state = AppBarState.IDLE;
        }
        if (state != currentState) {
            currentState = state;
            onStateChanged(appBarLayout, state);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, AppBarState state);
}
