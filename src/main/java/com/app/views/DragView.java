/*
 * Turns one touch sequence into either a drag or a tap. ACTION_DOWN records the raw finger
 * position and the view's own position. ACTION_MOVE starts a drag once the finger passes the touch
 * slop, then shifts the view by the same offset, kept inside the parent. UP or CANCEL after a drag
 * animates the view to the nearer side. A release that never passed the slop goes through
 * performClick, which also calls the OnDragClickListener.
 */
package com.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * 可以拖动的悬浮图标（聊天页的 CP 房间入口）：按住拖到父布局里的任何位置，松手后贴到左边或右边；
 * 没有拖动的一下轻点交给 OnDragClickListener
 */
public class DragView extends ImageView {

    /** 轻点（不是拖动）了这个图标 */
    public interface OnDragClickListener {
        void onClick();
    }

    private OnDragClickListener dragClickListener;
    /**
     * Pixels the finger must travel before a press counts as a drag, read once from the system
     * configuration.
     */
    private final int touchSlop;
    /**
     * Raw screen coordinates are used so the offset is not skewed by the view moving under the
     * finger.
     */
    private float downRawX;
    private float downRawY;
    private float startX;
    private float startY;
    private boolean dragging;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setOnClickListener(OnDragClickListener listener) {
        this.dragClickListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                startX = getX();
                startY = getY();
                dragging = false;
                // Stops a running snap-to-side animation so the drag starts from where the view is
                // now.
                animate().cancel();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                // Example with a slop of 16: dx=10, dy=10 gives about 14.1 and is still a tap,
                // while dx=12, dy=12 gives about 17 and starts the drag. dragging then stays true
                // until UP or CANCEL.
                if (!dragging && Math.hypot(dx, dy) > touchSlop) {
                    dragging = true;
                    if (getParent() != null) {
                        // Keeps a scrolling parent from taking the gesture once it is a drag.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (dragging) {
                    moveTo(startX + dx, startY + dy);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    stickToSide();
                } else {
                    performClick();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    stickToSide();
                }
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() {
        // Any ordinary View click listener runs first, and the drag listener runs after it.
        boolean handled = super.performClick();
        if (dragClickListener != null) {
            dragClickListener.onClick();
            return true;
        }
        return handled;
    }

    /** 移到 (x, y)，不出父布局 */
    private void moveTo(float x, float y) {
        View parent = (View) getParent();
        if (parent != null) {
            x = Math.max(0, Math.min(x, parent.getWidth() - getWidth()));
            y = Math.max(0, Math.min(y, parent.getHeight() - getHeight()));
        }
        setX(x);
        setY(y);
    }

    /** 贴到离得近的那一边 */
    private void stickToSide() {
        View parent = (View) getParent();
        if (parent == null) {
            return;
        }
        float center = getX() + getWidth() / 2f;
        float target = center < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
        animate().x(target).setDuration(200).start();
    }
}
