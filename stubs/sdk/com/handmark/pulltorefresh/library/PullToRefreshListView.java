/*
 * Stand-in for Android-PullToRefresh's PullToRefreshListView (no served artifact): the pull
 * container holding a real ListView, which takes the list attributes given in XML.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        super(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        // The container keeps the id given in XML; the inner list takes the usual list id.
        listView.setId(android.R.id.list);
        return listView;
    }
}
