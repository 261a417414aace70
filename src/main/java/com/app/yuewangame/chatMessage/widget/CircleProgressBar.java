/*
 * A View that draws a ring-shaped progress indicator. It draws a full background circle, then an
 * arc from the top going clockwise whose length is proportional to progress/max, and writes the
 * whole-number percentage in the centre. Stroke width and text size are given in dp and scaled by
 * screen density. Both setters request a redraw, and every drawing value is computed fresh in
 * onDraw.
 */
package com.app.yuewangame.chatMessage.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条（音乐下载用）：灰色的底环上画出 progress / max 那么长的一段彩色圆弧，中间写百分比
 */
public class CircleProgressBar extends View {
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    /**
     * setMax keeps this positive, so the divisions in onDraw never divide by zero.
     */
    private int max = 100;
    private int progress;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(2 * density);
        backgroundPaint.setColor(Color.parseColor("#FFE5E5E5"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.parseColor("#FFF45189"));
        textPaint.setColor(Color.parseColor("#FFF45189"));
        textPaint.setTextSize(9 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMax(int max) {
        // Zero or negative input falls back to 100.
        this.max = max > 0 ? max : 100;
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    /** 进度（0 到 max，超出的按两端算），可以在任何线程调用 */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = progressPaint.getStrokeWidth();
        // The side of the largest square that fits inside the padding; the ring is centred in that
        // square.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        // Nothing is drawn when the square is no wider than the stroke, because the oval would
        // have zero or negative size.
        if (size <= stroke) {
            return;
        }
        // The oval is inset by half the stroke so the stroke stays inside the square. For example,
        // with width 100, no padding and a stroke of 4, the oval runs from 2 to 98.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2 + stroke / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2 + stroke / 2;
        oval.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);
        // -90 starts the arc at twelve o'clock; a progress of 25 out of 100 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / max, false, progressPaint);
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent+descent moves the baseline down enough
        // to centre the text vertically on the ring.
        float baseline = oval.centerY() - (metrics.ascent + metrics.descent) / 2;
        // Integer division truncates, so a progress of 2 out of 3 shows "66%".
        canvas.drawText(progress * 100 / max + "%", oval.centerX(), baseline, textPaint);
    }
}
