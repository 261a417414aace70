/*
 * A ListView that wraps every row from the caller's adapter in a SwipeRow, which holds the row
 * content with a horizontal menu just past its right edge. Touch handling decides, per gesture,
 * whether a horizontal drag on a row with menu items is a swipe. Once it is, move events scroll
 * that row and releasing the finger settles it fully open or closed. openRow remembers the open
 * row; it is closed when another row is touched, when the adapter's data changes, or by closeMenu.
 * Every getView call rebuilds the row's menu from the creator and shows the row closed.
 */
package com.app.yuewangame.chatMessage.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * 可以左滑出菜单的列表：每一行右边藏着 SwipeMenuCreator 建的菜单，往左拖露出来（拖过一半松手就停在打开的位置，
 * 否则收回），同时只开一行；点了菜单项交给 OnMenuItemClickListener，它返回 false 时这一行收回
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @param position 行在列表里的位置
         * @param index    菜单项的下标
         * @return true 时这一行保持打开
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * Used in each getView; when it is null, rows get an empty menu, which hasMenu reports as not
     * swipeable.
     */
    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener menuItemClickListener;
    /**
     * The horizontal distance, in pixels, a finger must move before a drag counts as a swipe.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * True from the move that passes the slop until up or cancel; while it is true, onTouchEvent
     * drives touchRow instead of the ListView.
     */
    private boolean swiping;
    /**
     * The row under this gesture's down event, or null when the down did not land on a SwipeRow.
     */
    private SwipeRow touchRow;
    /**
     * The row left open by the last settle; a down on any other row closes it first.
     */
    private SwipeRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
        // Notifying the wrapper makes the list call getView again, so existing rows rebuild their
        // menus from the new creator.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof MenuAdapter) {
            ((MenuAdapter) adapter).notifyChanged();
        }
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.menuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Wrapping sends every row through MenuAdapter.getView; a null adapter is passed on as
        // null.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /** 收回打开着的那一行 */
    public void closeMenu() {
        if (openRow != null) {
            openRow.smoothClose();
            // Cleared at once, while the close animation is still running, so another row can
            // open.
            openRow = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Each down resets swiping and finds the touched row. Touching anything other than the
            // open row closes it. startDrag stops any running animation and records the current
            // scroll, so dragging an already-open row continues from its open position.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                touchRow = rowAt((int) ev.getX(), (int) ev.getY());
                if (openRow != null && openRow != touchRow) {
                    closeMenu();
                }
                if (touchRow != null) {
                    touchRow.startDrag();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // The gesture is taken from the children only when the row has menu items and the
                // horizontal movement beats both the slop and the vertical movement. For example,
                // with a slop of 16, dx -30 and dy 10 is intercepted, while dx -30 and dy 40 is
                // left to the list for vertical scrolling.
                if (touchRow != null && touchRow.hasMenu() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    swiping = true;
                    return true;
                }
                break;
            default:
                break;
        }
        // In every other case ListView's own interception stays in effect, so vertical scrolling
        // and clicks on children still work.
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Applies the same test to moves that come straight to the list, which happens when no
        // child took the down event and onInterceptTouchEvent is not consulted.
        if (!swiping && ev.getActionMasked() == MotionEvent.ACTION_MOVE && touchRow != null && touchRow.hasMenu()) {
            float dx = ev.getX() - downX;
            float dy = ev.getY() - downY;
            if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                swiping = true;
                // The ListView gets a cancel copy of the event so it drops any pending click, long
                // press or scroll for this gesture before the row takes over.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
        }
        // Until a swipe starts, or when there is no row, events get normal ListView handling.
        if (!swiping || touchRow == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // downX - x is positive when the finger moves left, which increases the row's
                // scrollX and reveals the menu.
                touchRow.dragBy(downX - ev.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // settle returns whether the row ended up open; if this drag closed the row that
                // was open, openRow is cleared.
                if (touchRow.settle()) {
                    openRow = touchRow;
                } else if (openRow == touchRow) {
                    openRow = null;
                }
                swiping = false;
                return true;
            default:
                // While swiping, other actions such as extra pointers are consumed so the list
                // does not react to them.
                return true;
        }
    }

    private SwipeRow rowAt(int x, int y) {
        // pointToPosition gives an adapter position; subtracting the first visible position gives
        // the child index. Anything that is not a SwipeRow, such as a header, yields null.
        int position = pointToPosition(x, y);
        if (position == INVALID_POSITION) {
            return null;
        }
        View child = getChildAt(position - getFirstVisiblePosition());
        return child instanceof SwipeRow ? (SwipeRow) child : null;
    }

    /** 把原来的每一行包进 SwipeRow */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter inner;
        /**
         * The list registers with this observable. Inner-adapter notifications are relayed through
         * it after closing the open row, because the rows are about to be rebound, possibly at
         * different positions.
         */
        private final android.database.DataSetObservable observable = new android.database.DataSetObservable();

        MenuAdapter(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    closeMenu();
                    observable.notifyChanged();
                }

                @Override
                public void onInvalidated() {
                    closeMenu();
                    observable.notifyInvalidated();
                }
            });
        }

        void notifyChanged() {
            observable.notifyChanged();
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is reused only when it is a SwipeRow, and its content is offered to the
            // inner adapter for recycling. If the inner adapter returns a different view, a new
            // SwipeRow is created rather than swapping the content.
            SwipeRow row = convertView instanceof SwipeRow ? (SwipeRow) convertView : null;
            View content = inner.getView(position, row == null ? null : row.getContentView(), parent);
            if (row == null || row.getContentView() != content) {
                row = new SwipeRow(getContext());
                row.setContentView(content);
            }
            // A fresh menu on every bind keeps the buttons in step with the creator and the
            // current position. closeNow snaps a recycled row shut without animation so it does
            // not show an old menu on another item.
            SwipeMenu menu = new SwipeMenu(getContext());
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            row.bindMenu(menu, position);
            row.closeNow();
            return row;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return inner.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }

        @Override
        public int getCount() {
            return inner.getCount();
        }

        @Override
        public Object getItem(int position) {
            return inner.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return inner.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types are passed through, so the list recycles rows whose content has the same
            // type.
            return inner.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return inner.isEmpty();
        }
    }

    /** 一行：左边是原来的内容（和列表一样宽），右边紧跟着菜单，横向滚动露出菜单 */
    private class SwipeRow extends ViewGroup {
        private View contentView;
        private final LinearLayout menuView;
        private final Scroller scroller;
        private SwipeMenu menu;
        private int position;
        /**
         * The scrollX when the current drag began; dragBy offsets from it.
         */
        private int dragStartScroll;

        SwipeRow(Context context) {
            super(context);
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView);
            scroller = new Scroller(context);
        }

        View getContentView() {
            return contentView;
        }

        void setContentView(View content) {
            if (contentView != null) {
                removeView(contentView);
            }
            contentView = content;
            // Index 0 puts the content before the menu, which the constructor already added.
            addView(content, 0);
        }

        void bindMenu(SwipeMenu menu, int position) {
            this.menu = menu;
            this.position = position;
            menuView.removeAllViews();
            // One TextView per item. A click passes the row's current position, its menu and the
            // item index to the listener.
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItem(i);
                TextView itemView = new TextView(getContext());
                itemView.setGravity(Gravity.CENTER);
                itemView.setText(TextUtils.isEmpty(item.getTitle()) ? "" : item.getTitle());
                itemView.setTextColor(item.getTitleColor());
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                if (item.getBackground() != null) {
                    itemView.setBackgroundDrawable(item.getBackground());
                }
                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener this is false, so the row closes.
                        boolean keepOpen = menuItemClickListener != null
                                && menuItemClickListener.onMenuItemClick(SwipeRow.this.position, SwipeRow.this.menu, index);
                        if (!keepOpen) {
                            smoothClose();
                            if (openRow == SwipeRow.this) {
                                openRow = null;
                            }
                        }
                    }
                });
                // Each button is the item's pixel width wide and as tall as the row.
                menuView.addView(itemView, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            // Needed because the new items can change the menu's width and so the row's layout.
            requestLayout();
        }

        boolean hasMenu() {
            return menu != null && !menu.getMenuItems().isEmpty();
        }

        int menuWidth() {
            return menu == null ? 0 : menu.getTotalWidth();
        }

        void startDrag() {
            scroller.forceFinished(true);
            dragStartScroll = getScrollX();
        }

        void dragBy(float dx) {
            // Clamped between 0 and the menu width. With a 160 px menu and a start of 0, dx 200
            // gives 160 and dx -50 gives 0.
            int target = (int) Math.max(0, Math.min(menuWidth(), dragStartScroll + dx));
            scrollTo(target, 0);
        }

        /** 拖完松手：过一半就打开，返回是否打开 */
        boolean settle() {
            // Must be strictly more than half: with a 160 px menu, scrollX 81 opens and 80 closes.
            boolean open = getScrollX() > menuWidth() / 2;
            smoothTo(open ? menuWidth() : 0);
            return open;
        }

        void smoothClose() {
            smoothTo(0);
        }

        void closeNow() {
            scroller.forceFinished(true);
            scrollTo(0, 0);
        }

        private void smoothTo(int x) {
            // Animates over 200 ms from the current scroll to x; computeScroll advances it on each
            // frame.
            scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 200);
            invalidate();
        }

        @Override
        public void computeScroll() {
            // While the scroller is still running, each draw moves the row and requests another
            // frame.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postInvalidate();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // contentView is set right after the row is created in getView, before any measure.
            // The content gets the row's exact width and its own natural height, and the menu is
            // forced to that height so it fills the row.
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int height = contentView.getMeasuredHeight();
            menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            contentView.layout(0, 0, width, contentView.getMeasuredHeight());
            // The menu starts just past the right edge and comes into view as scrollX grows; a
            // scrollX equal to the menu width shows it fully.
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), menuView.getMeasuredHeight());
        }
    }
}
