/*
 * Keeps the rows of a paged list and passes refresh and load-more requests to subclass hooks.
 * refresh sets a flag so the next addItems replaces the rows instead of appending, and it turns
 * automatic loading back on. loadMore records the row count before calling its hook. The scroll
 * listener set in the constructor loads the next page when the list stops at its last row, unless
 * stopLoadMore was called, the list is empty, or the count hasn't changed since the last load. The
 * alias methods only forward to one of these.
 */
package com.app.widget;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表 adapter 的基类：持有一页页加载来的数据，子类只写 getView。
 * 刷新（refresh 和它的几个别名）交给子类的 onRefresh，加载更多（loadMore 和它的几个别名）交给 onLoadMore；
 * 子类也可以用旧的名字写这两个钩子：onRefreshStart / onDataStart / onResume 和 onRefreshEnd / onDataEnd / onPause。
 * 刷新之后送来的第一批数据（addItems、addData）换掉原有的数据，之后的接在后面。
 * 列表滚到底时自己加载下一页；stopLoadMore 之后不再自己加载，直到下一次刷新
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();
    private boolean loadMoreEnabled = true;
    /** 上一次自己加载下一页时的条数：条数没变就不再自己要一次 */
    private int autoLoadCount = -1;
    /** 刷新之后还没有送来数据：下一批数据换掉原有的 */
    private boolean refreshing;

    /**
     * With a null ListView the adapter still works, but later pages come only from explicit
     * loadMore calls.
     */
    public BaseListAdapter(ListView listView) {
        if (listView != null) {
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= view.getCount() - 1) {
                        autoLoadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public T getItemAt(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public T getItemData(int position) {
        return getItemAt(position);
    }

    /** 数据本身（不是副本），改了之后要 notifyDataSetChanged */
    public List<T> getDataList() {
        return items;
    }

    public List<T> getItems() {
        return items;
    }

    /** 接上一页数据（刷新后的第一页换掉原有的）并刷新显示 */
    public void addItems(List<T> list) {
        // The old rows are cleared here rather than in refresh, so they stay on screen until the
        // first page arrives. A null list after a refresh still empties the list.
        if (refreshing) {
            items.clear();
            refreshing = false;
        }
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        addItems(list);
    }

    /** 换成 list 这些数据并刷新显示 */
    public void updateData(List<T> list) {
        // clearData also drops the refreshing flag, so addItems here only appends to the emptied
        // list.
        clearData();
        addItems(list);
    }

    /** 换成 list 里的前 limit 条并刷新显示 */
    public void showItems(List<T> list, int limit) {
        clearData();
        if (list != null) {
            // Example: 8 items with limit 5 shows 5; a limit above 8 shows all 8; a negative limit
            // shows none.
            items.addAll(list.subList(0, Math.min(Math.max(limit, 0), list.size())));
        }
        notifyDataSetChanged();
    }

    /** 清空数据（调用的人再 notifyDataSetChanged） */
    public void clearData() {
        items.clear();
        autoLoadCount = -1;
        refreshing = false;
    }

    public void clearItems() {
        clearData();
    }

    public void clearFeeds() {
        clearData();
        notifyDataSetChanged();
    }

    /** 去掉第 position 条 */
    public void removeItem(int position) {
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /** 没有更多了：滚到底不再自己加载，直到下一次刷新 */
    public void stopLoadMore() {
        loadMoreEnabled = false;
    }

    /** 重新加载第一页 */
    public void refresh() {
        refreshing = true;
        loadMoreEnabled = true;
        autoLoadCount = -1;
        onRefresh();
    }

    public void refreshData() {
        refresh();
    }

    public void refreshList() {
        refresh();
    }

    public void refreshFeeds() {
        refresh();
    }

    public void refreshNotifications() {
        refresh();
    }

    /** 加载下一页 */
    public void loadMore() {
        // The count is recorded before the hook runs, so scrolling to the bottom again at the same
        // count is skipped even while the page is still loading.
        autoLoadCount = items.size();
        onLoadMore();
    }

    public void loadMoreData() {
        loadMore();
    }

    public void loadMoreList() {
        loadMore();
    }

    public void loadMoreFeeds() {
        loadMore();
    }

    public void loadNotifications() {
        loadMore();
    }

    private void autoLoadMore() {
        // stopLoadMore blocks only this automatic path; a direct loadMore call still reaches
        // onLoadMore.
        if (loadMoreEnabled && !items.isEmpty() && autoLoadCount != items.size()) {
            loadMore();
        }
    }

    /** 要重新加载第一页时调用；默认交给 onRefreshStart */
    protected void onRefresh() {
        // Each default hook forwards one step along onRefresh, onRefreshStart, onDataStart,
        // onResume, and onResume does nothing. A subclass that overrides any one of them receives
        // the call, and the rest of the chain runs only if it calls super.
        onRefreshStart();
    }

    protected void onRefreshStart() {
        onDataStart();
    }

    protected void onDataStart() {
        onResume();
    }

    protected void onResume() {
    }

    /** 要加载下一页时调用；默认交给 onRefreshEnd */
    protected void onLoadMore() {
        // Loading more uses the same kind of chain: onLoadMore, onRefreshEnd, onDataEnd, onPause.
        onRefreshEnd();
    }

    protected void onRefreshEnd() {
        onDataEnd();
    }

    protected void onDataEnd() {
        onPause();
    }

    protected void onPause() {
    }
}
