package com.app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 的圆角变换：把图片的角切圆，ImageAlign 说切哪几个角（ALL 四个角，TOP 只切上面两个角，
 * 下面两个角保持直角，用在下面接着文字的卡片上）。半径按 dp 给
 */
public class RoundedCorners extends BitmapTransformation {

    /** 切圆的角 */
    public enum ImageAlign {
        ALL, TOP
    }

    private final float radius;
    private final ImageAlign align;

    public RoundedCorners(Context context, int radiusDp, ImageAlign align) {
        super(context);
        this.radius = radiusDp * context.getResources().getDisplayMetrics().density;
        this.align = align == null ? ImageAlign.ALL : align;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        result.setHasAlpha(true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = Math.min(radius, Math.min(width, height) / 2f);
        // 顺序：左上、右上、右下、左下，每个角一对 x、y 半径
        float bottom = align == ImageAlign.TOP ? 0 : r;
        float[] radii = {r, r, r, r, bottom, bottom, bottom, bottom};
        Path path = new Path();
        path.addRoundRect(new RectF(0, 0, width, height), radii, Path.Direction.CW);
        canvas.drawPath(path, paint);
        return result;
    }

    @Override
    public String getId() {
        return "com.app.image.RoundedCorners(" + radius + "," + align + ")";
    }
}
