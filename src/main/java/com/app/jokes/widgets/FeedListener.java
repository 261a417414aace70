/*
 * Callback contract for a feed list: items loaded, a state change with a flag and a resource id,
 * an item toggled by view and position, and an item clicked by position and view.
 */
package com.app.jokes.widgets;

import android.view.View;

import com.app.jokes.protocol.model.FeedsB;

import java.util.List;

public interface FeedListener {
    void onItemsLoaded(List<FeedsB> feeds);
    void onStateChanged(boolean first,int resId);
    void onItemToggled(View view,int position,boolean toggle);
    void onItemClicked(int position, View tile);
}
