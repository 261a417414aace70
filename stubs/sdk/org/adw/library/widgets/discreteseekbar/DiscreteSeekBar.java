/*
 * Stand-in for AnderWeb's DiscreteSeekBar (org.adw.library.widgets.discreteseekbar): a seek bar
 * of whole values (0 to 100 unless the layout says otherwise). Dragging or tapping moves the
 * thumb, shows the value above it while pressed and reports each change, and the start and end
 * of the drag, to the OnProgressChangeListener; setProgress moves it and reports the change as
 * not from the user. A layout may set dsb_min, dsb_max and dsb_value; they are read by name, so
 * the layout's attrs must declare them. It draws plainly: a grey track, the filled part
 * coloured, a round thumb.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

public class DiscreteSeekBar extends View {

    public interface OnProgressChangeListener {

        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private int min = 0;
    private int max = 100;
    private int value;
    private boolean dragging;
    private OnProgressChangeListener listener;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(0xFFD7D7D7);
        trackPaint.setStrokeWidth(2 * density);
        progressPaint.setColor(0xFFFF6B9A);
        progressPaint.setStrokeWidth(2 * density);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(11 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Unlike the library, which reads dsb_min, dsb_max and dsb_value through its own styleable
        // attributes and so also takes them from styles, themes and resource references, this stub
        // only parses literal numbers written on the layout tag: a value given as a reference or
        // from a style is not a number here, so min, max or value keep their defaults.
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                String name = attrs.getAttributeName(i);
                if ("dsb_min".equals(name)) {
                    min = number(attrs.getAttributeValue(i), min);
                } else if ("dsb_max".equals(name)) {
                    max = number(attrs.getAttributeValue(i), max);
                } else if ("dsb_value".equals(name)) {
                    value = number(attrs.getAttributeValue(i), value);
                }
            }
        }
        if (max < min) {
            int t = max;
            max = min;
            min = t;
        }
        value = clamp(value);
    }

    private static int number(String text, int fallback) {
        try {
            return text != null ? Math.round(Float.parseFloat(text.trim())) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** Moves the thumb to the value, kept within min and max, and reports a change. */
    public void setProgress(int progress) {
        changeValue(progress, false);
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private int clamp(int v) {
        return Math.max(min, Math.min(max, v));
    }

    private void changeValue(int newValue, boolean fromUser) {
        newValue = clamp(newValue);
        if (newValue == value) {
            return;
        }
        value = newValue;
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, value, fromUser);
        }
    }

    private float thumbRadius() {
        return (dragging ? 9 : 6) * density;
    }

    private float trackStart() {
        return getPaddingLeft() + 9 * density;
    }

    private float trackLength() {
        return Math.max(1f, getWidth() - getPaddingLeft() - getPaddingRight() - 18 * density);
    }

    private float xOfValue() {
        return trackStart() + (max > min ? (value - min) / (float) (max - min) : 0f) * trackLength();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wanted = (int) (40 * density) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float cy = top + (getHeight() - top - getPaddingBottom()) * 0.7f;
        float x = xOfValue();
        canvas.drawLine(trackStart(), cy, trackStart() + trackLength(), cy, trackPaint);
        canvas.drawLine(trackStart(), cy, x, cy, progressPaint);
        canvas.drawCircle(x, cy, thumbRadius(), progressPaint);
        // The library shows the value in a floating indicator outside the view; this stub draws
        // the bubble on its own canvas, so it is clipped to the view's height.
        if (dragging) {
            // The value bubble above the thumb while it is pressed.
            float bubble = 11 * density;
            float by = Math.max(top + bubble, cy - thumbRadius() - bubble - 2 * density);
            canvas.drawCircle(x, by, bubble, progressPaint);
            canvas.drawText(String.valueOf(value), x, by - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                dragging = true;
                ViewParent parent = getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                setPressed(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                moveTo(event.getX());
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    moveTo(event.getX());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        moveTo(event.getX());
                    }
                    dragging = false;
                    setPressed(false);
                    invalidate();
                    if (listener != null) {
                        listener.onStopTrackingTouch(this);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void moveTo(float x) {
        float share = (x - trackStart()) / trackLength();
        changeValue(min + Math.round(share * (max - min)), true);
    }
}
