/*
 * Holds the items a theme grid shows and passes requests for more data to subclass hooks.
 * setDataList copies a slice of the caller's list into the adapter's own list and redraws. A
 * scroll listener installed in the constructor calls loadMoreThemes when the grid comes to rest on
 * its last item. loadMoreThemes records the current size, so a page that brings no new items isn't
 * requested again by scrolling. loadThemes and setDataList reset that record.
 */
package com.app.widget;

import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 网格 adapter 的基类（主题商店用）：持有要显示的数据，子类只写 getView。
 * loadThemes 要重新加载（交给子类的 onRefreshStart），loadMoreThemes 要下一页（交给 onRefreshEnd），
 * 网格滚到底时也自己要下一页；数据有了变化用 notifyThemesChanged，交给子类的 refresh 重新取数据
 */
public abstract class BaseGridAdapter<T> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();
    /** 上一次自己要下一页时的条数：条数没变就不再自己要一次 */
    private int autoLoadCount = -1;

    public BaseGridAdapter(GridView gridView) {
        if (gridView != null) {
            gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Example: with 20 items shown, coming to rest at the bottom calls
                    // loadMoreThemes, which sets autoLoadCount to 20. If the next page adds
                    // nothing, the size stays 20 and later scrolls ask for nothing; if it grows to
                    // 30, scrolling can ask again.
                    if (scrollState == SCROLL_STATE_IDLE && !items.isEmpty()
                            && view.getLastVisiblePosition() >= view.getCount() - 1
                            && autoLoadCount != items.size()) {
                        loadMoreThemes();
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
        return getItemData(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public T getItemData(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /** 显示 list 里从 offset 起的至多 limit 条 */
    public void setDataList(List<T> list, int limit, int offset) {
        items.clear();
        autoLoadCount = -1;
        if (list != null && offset >= 0 && offset < list.size()) {
            // Example: a list of 50 with offset 40 and limit 20 gives end = min(50, 60) = 50, so
            // 10 items. An offset outside the list, or a null list, leaves the grid empty, and a
            // negative limit counts as 0.
            int end = Math.min(list.size(), offset + Math.max(limit, 0));
            items.addAll(list.subList(offset, end));
        }
        notifyDataSetChanged();
    }

    /** 清空数据（调用的人再 notifyDataSetChanged） */
    public void clearData() {
        items.clear();
        autoLoadCount = -1;
    }

    /** 重新加载 */
    public void loadThemes() {
        autoLoadCount = -1;
        onRefreshStart();
    }

    /** 加载下一页 */
    public void loadMoreThemes() {
        autoLoadCount = items.size();
        onRefreshEnd();
    }

    /** 数据有了变化：重新取数据显示 */
    public void notifyThemesChanged() {
        refresh();
    }

    /** 重新取数据显示；默认只重画现有的数据，有数据来源的子类从来源重新取 */
    public void refresh() {
        notifyDataSetChanged();
    }

    protected abstract void onRefreshStart();

    protected abstract void onRefreshEnd();
}
