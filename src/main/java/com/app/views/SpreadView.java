/*
 * Draws RINGS filled circles around the centre. Each circle's radius grows from 30% to 100% of the
 * smaller half-size while its alpha fades from 160 to 0. The view re-posts an invalidate every 16
 * ms while it and its window are visible, so the loop stops by itself once hidden.
 */
package com.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扩散的波纹（匹配游戏对手时头像后面）：几圈圆从中间往外扩，越往外越淡，一直循环到控件不显示
 */
public class SpreadView extends View {
    /** 一圈从中间扩到边上的时间 */
    private static final long PERIOD = 2400;
    private static final int RINGS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final long start = SystemClock.uptimeMillis();
    private static final int COLOR = Color.parseColor("#FF7B9B");

    public SpreadView(Context context) {
        this(context, null);
    }

    public SpreadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpreadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The largest circle fits the shorter side. A zero size draws nothing and also ends the
        // redraw loop.
        float maxRadius = Math.min(cx, cy);
        if (maxRadius <= 0) {
            return;
        }
        long elapsed = SystemClock.uptimeMillis() - start;
        for (int i = 0; i < RINGS; i++) {
            // Rings are a third of a period apart. Example: at elapsed 1000, ring 1 gets (1000 +
            // 800) % 2400 / 2400 = 0.75, which gives radius 0.825 of max and alpha 40.
            float phase = ((elapsed + i * PERIOD / RINGS) % PERIOD) / (float) PERIOD;
            // Alpha is set after the color because setColor also replaces the alpha.
            paint.setColor(COLOR);
            paint.setAlpha((int) (160 * (1 - phase)));
            canvas.drawCircle(cx, cy, maxRadius * (0.3f + 0.7f * phase), paint);
        }
        if (getVisibility() == VISIBLE && getWindowVisibility() == VISIBLE) {
            postInvalidateDelayed(16);
        }
    }
}
