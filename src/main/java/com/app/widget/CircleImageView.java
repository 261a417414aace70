/*
 * Clips whatever ImageView draws to a circle or a rounded rectangle, and can stroke a border along
 * that outline. onDraw renders the normal image into an offscreen layer. It then erases everything
 * outside the shape with an inverse-filled path and a DST_OUT paint. The border is drawn after the
 * layer is merged, so the erase never touches it. The setters convert dp to pixels and redraw.
 */
package com.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片（头像）：图片按 ImageView 的缩放方式画好后切成圆形；设了圆角（setCornerRadius 和它的几个别名）
 * 就切成圆角矩形。setBorder 在边上描一圈边框。圆角半径和边框宽度按 dp 给
 */
public class CircleImageView extends ImageView {
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF rect = new RectF();
    /** 圆角半径（像素），小于 0 时是圆形 */
    private float cornerRx = -1;
    private float cornerRy = -1;
    private float borderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** 边框：颜色和宽度（dp），宽度 0 去掉边框 */
    public void setBorder(int color, int widthDp) {
        borderPaint.setColor(color);
        borderWidth = Math.max(0, dp(widthDp));
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    /** 切成圆角矩形，rx、ry 是圆角的横竖半径（dp） */
    public void setCornerRadius(int rxDp, int ryDp) {
        // Every corner setter leaves cornerRx at 0 or more, so none of them can turn the view back
        // into a circle.
        cornerRx = Math.max(0, dp(rxDp));
        cornerRy = Math.max(0, dp(ryDp));
        invalidate();
    }

    public void setRoundCorner(int rxDp, int ryDp) {
        setCornerRadius(rxDp, ryDp);
    }

    public void setRoundness(int rxDp, int ryDp) {
        setCornerRadius(rxDp, ryDp);
    }

    public void setRoundRadius(int rxDp, int ryDp) {
        setCornerRadius(rxDp, ryDp);
    }

    /** 调整圆角的大小，同 setCornerRadius */
    public void adjustSize(int rxDp, int ryDp) {
        setCornerRadius(rxDp, ryDp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Until the view has a size, the image is drawn as usual without clipping.
        if (width <= 0 || height <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The layer limits the DST_OUT erase to the image just drawn, instead of whatever lies
        // beneath the view.
        int layer = canvas.saveLayer(0, 0, width, height, null);
        super.onDraw(canvas);
        // 形状以外的部分擦掉
        shape(0, width, height);
        path.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(path, maskPaint);
        canvas.restoreToCount(layer);
        if (borderWidth > 0) {
            // The stroke is centred on the path, so insetting by half its width keeps the border
            // inside the view. Example: on a 100x80 view a 4 px border gets radius 40 - 2 = 38 and
            // paints from 36 to 40.
            shape(borderWidth / 2, width, height);
            path.setFillType(Path.FillType.WINDING);
            canvas.drawPath(path, borderPaint);
        }
    }

    /** 控件里的圆或圆角矩形，四边往里缩 inset */
    private void shape(float inset, int width, int height) {
        path.reset();
        if (cornerRx < 0) {
            float radius = Math.min(width, height) / 2f - inset;
            path.addCircle(width / 2f, height / 2f, Math.max(0, radius), Path.Direction.CW);
        } else {
            rect.set(inset, inset, width - inset, height - inset);
            // The corner radii shrink by the same inset, so the border's outer edge follows the
            // clipped corner.
            path.addRoundRect(rect, Math.max(0, cornerRx - inset), Math.max(0, cornerRy - inset), Path.Direction.CW);
        }
    }

    private float dp(int value) {
        // Example: 2 dp at density 3 gives 6 px; the result isn't rounded.
        return value * getResources().getDisplayMetrics().density;
    }
}
