/*
 * Stand-in for Android-PullToRefresh's PullToRefreshAdapterViewBase (no served artifact): the pull
 * container around a list-like view (ListView, GridView). The list is at its start when it cannot
 * scroll up any more, and at its end when it cannot scroll down.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context) {
        super(context);
    }

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the adapter of the inner list. */
    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    /** Sets the scroll listener of the inner list. */
    public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T list = getRefreshableView();
        return list.getAdapter() == null || list.getAdapter().isEmpty() || !list.canScrollList(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T list = getRefreshableView();
        return list.getAdapter() == null || list.getAdapter().isEmpty() || !list.canScrollList(1);
    }
}
