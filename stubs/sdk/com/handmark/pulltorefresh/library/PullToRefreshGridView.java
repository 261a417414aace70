/*
 * Stand-in for Android-PullToRefresh's PullToRefreshGridView (no served artifact): the pull
 * container holding a real GridView, which takes the grid attributes (columns, spacing) given in XML.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshAdapterViewBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new GridView(context, attrs);
        // The container keeps the id given in XML.
        gridView.setId(View.NO_ID);
        return gridView;
    }
}
