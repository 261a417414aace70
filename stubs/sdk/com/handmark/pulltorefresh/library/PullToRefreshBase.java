/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library), which
 * has no served artifact. A vertical container: an indicator line on top, the real inner view (the
 * refreshable view) and an indicator line below. A touch drag down while the inner view is at its
 * start, or up while it is at its end, pulls the indicator out; released far enough, the listener
 * is told (onPullDownToRefresh / onPullUpToRefresh) and the indicator stays until onRefreshComplete.
 * The Mode says which directions may be pulled.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** Which pull directions start a refresh. */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    /** Told which way the user pulled: down at the start, or up at the end. */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final float FRICTION = 2.0f;
    private static final int STATE_RESET = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;

    private final T refreshableView;
    private final TextView headerIndicator;
    private final TextView footerIndicator;
    private final int touchSlop;
    private final int releaseDistance;
    private final int refreshingHeight;
    private boolean setupDone;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> onRefreshListener2;
    private int state = STATE_RESET;
    private boolean pullingFromStart = true;

    private float initialY;
    private boolean beingDragged;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // The inner view reads the same attributes (divider, columns, padding...), so the padding is
        // kept there only.
        setPadding(0, 0, 0, 0);
        float density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (56 * density);
        refreshingHeight = (int) (48 * density);

        headerIndicator = createIndicator(context);
        footerIndicator = createIndicator(context);
        refreshableView = createRefreshableView(context, attrs);

        super.addView(headerIndicator, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerIndicator, -1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        setupDone = true;
    }

    private static TextView createIndicator(Context context) {
        TextView indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        indicator.setTextColor(Color.GRAY);
        indicator.setTextSize(13);
        indicator.setVisibility(View.GONE);
        return indicator;
    }

    /** Makes the inner view; it reads the same XML attributes as this container. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the inner view shows its first content at the top, so a pull down may start. */
    protected abstract boolean isReadyForPullStart();

    /** Whether the inner view shows its last content at the bottom, so a pull up may start. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    /** Children given in XML go into the inner view when it can hold them (a ScrollView can). */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (setupDone && refreshableView instanceof ViewGroup && !(refreshableView instanceof AdapterView)) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final void setMode(Mode mode) {
        if (mode == null || mode == this.mode) {
            return;
        }
        this.mode = mode;
        if (state == STATE_PULLING) {
            resetIndicators();
        }
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
    }

    public final boolean isRefreshing() {
        return state == STATE_REFRESHING;
    }

    /** Ends the refresh: the indicator goes away and pulls are accepted again. */
    public final void onRefreshComplete() {
        if (isRefreshing()) {
            resetIndicators();
        }
    }

    private void startRefreshing(boolean fromStart) {
        pullingFromStart = fromStart;
        state = STATE_REFRESHING;
        TextView indicator = fromStart ? headerIndicator : footerIndicator;
        (fromStart ? footerIndicator : headerIndicator).setVisibility(View.GONE);
        indicator.setText(fromStart ? "正在刷新…" : "正在加载…");
        setIndicatorHeight(indicator, refreshingHeight);
        if (onRefreshListener2 != null) {
            if (fromStart) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    private void resetIndicators() {
        state = STATE_RESET;
        beingDragged = false;
        setIndicatorHeight(headerIndicator, 0);
        setIndicatorHeight(footerIndicator, 0);
    }

    private static void setIndicatorHeight(TextView indicator, int height) {
        ViewGroup.LayoutParams lp = indicator.getLayoutParams();
        lp.height = Math.max(0, height);
        indicator.setLayoutParams(lp);
        indicator.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    /** Starts a drag when the finger has moved past the slop in a direction the mode and view allow. */
    private boolean checkDragStart(float y) {
        float dy = y - initialY;
        if (Math.abs(dy) <= touchSlop || isRefreshing() || !isEnabled()) {
            return false;
        }
        if (dy > 0 && mode.permitsPullFromStart() && isReadyForPullStart()) {
            pullingFromStart = true;
        } else if (dy < 0 && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
            pullingFromStart = false;
        } else {
            return false;
        }
        beingDragged = true;
        state = STATE_PULLING;
        return true;
    }

    /** The pulled length for finger position y, after friction; never negative. */
    private int pullDistance(float y) {
        float dy = y - initialY;
        float distance = pullingFromStart ? dy : -dy;
        return (int) Math.max(0, distance / FRICTION);
    }

    private void showPull(int distance) {
        TextView indicator = pullingFromStart ? headerIndicator : footerIndicator;
        boolean release = distance >= releaseDistance;
        if (pullingFromStart) {
            indicator.setText(release ? "松开刷新" : "下拉刷新");
        } else {
            indicator.setText(release ? "松开加载更多" : "上拉加载更多");
        }
        setIndicatorHeight(indicator, distance);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialY = ev.getY();
                beingDragged = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && checkDragStart(ev.getY())) {
                    showPull(pullDistance(ev.getY()));
                }
                return beingDragged;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                return beingDragged;
            default:
                return beingDragged;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mode == Mode.DISABLED) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch (an empty list); keep the gesture when a
                // pull could start from here.
                initialY = ev.getY();
                beingDragged = false;
                return !isRefreshing() && ((mode.permitsPullFromStart() && isReadyForPullStart())
                        || (mode.permitsPullFromEnd() && isReadyForPullEnd()));
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged && !checkDragStart(ev.getY())) {
                    return true;
                }
                showPull(pullDistance(ev.getY()));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!beingDragged) {
                    return false;
                }
                beingDragged = false;
                int distance = pullDistance(ev.getY());
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= releaseDistance) {
                    startRefreshing(pullingFromStart);
                } else {
                    resetIndicators();
                }
                return true;
            default:
                return beingDragged;
        }
    }
}
