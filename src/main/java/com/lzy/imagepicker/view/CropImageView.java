/*
 * Places a crop frame at the centre of the view and keeps one shared matrix that scales the bitmap
 * just enough to cover that frame. Touch gestures then move and zoom the bitmap through that same
 * matrix. Each drag or pinch step ends in keepCovered, which shifts the matrix back so that no
 * part of the frame shows past the image, and then the matrix is pushed to the view. layoutImage
 * rebuilds the frame and resets the matrix whenever the view size, frame size or bitmap changes,
 * so earlier pans and zooms are dropped then. onDraw cuts the frame out of the mask with an
 * even-odd path. getCropBitmap maps the frame back through the inverse matrix to find the source
 * pixels.
 */
package com.lzy.imagepicker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 裁剪图片的控件：中间是裁剪框（矩形或圆形），框外盖一层半透明遮罩；图片可以单指拖动、双指缩放，
 * 但始终盖满裁剪框。getCropBitmap / saveBitmapToFile 取出框内的部分并缩放到输出大小。
 */
public class CropImageView extends ImageView {

    /** 裁剪框的形状 */
    public enum Style {
        RECTANGLE, CIRCLE
    }

    private static final int MASK_COLOR = 0xAF000000;
    private static final int BORDER_COLOR = 0xAAFFFFFF;
    /**
     * Zoom ceiling relative to minScale, not to the bitmap's own pixels: with minScale 0.5 the
     * image can grow to a scale of 2.0.
     */
    private static final float MAX_SCALE = 4f;

    private Style style = Style.RECTANGLE;
    private int focusWidth;
    private int focusHeight;
    private final RectF focusRect = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path maskPath = new Path();
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    /**
     * Scale at which the bitmap just covers the frame. layoutImage sets it, and onScale uses it as
     * the lower zoom bound.
     */
    private float minScale = 1f;
    private float lastX;
    private float lastY;
    /**
     * Fingers down as this view counts them. Dragging happens only while it is exactly one.
     */
    private int activePointers;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The image is positioned only through matrix, and ImageView applies setImageMatrix only
        // in MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        maskPaint.setColor(MASK_COLOR);
        maskPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(BORDER_COLOR);
        borderPaint.setStyle(Paint.Style.STROKE);
        // Border stroke is 2dp, converted to pixels with the screen density.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The requested factor is clamped so the total scale stays between minScale and
                // MAX_SCALE times minScale. Example: current 1.0, minScale 0.8 and a pinch factor
                // of 0.5 give a target of max(0.8, min(3.2, 0.5)) = 0.8, so the applied factor is
                // 0.8.
                float current = currentScale();
                float factor = detector.getScaleFactor();
                float target = Math.max(minScale, Math.min(minScale * MAX_SCALE, current * factor));
                factor = target / current;
                // Scaling about the fingers' focus point can pull an image edge inside the frame;
                // keepCovered moves it back before the view is updated.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepCovered();
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    public void setFocusStyle(Style style) {
        // Null falls back to RECTANGLE. Only a redraw follows, so the frame keeps its current size
        // until the next layoutImage.
        this.style = style == null ? Style.RECTANGLE : style;
        invalidate();
    }

    /** 裁剪框的宽（像素）；不大于 0 时取控件里能放下的最大正方形 */
    public void setFocusWidth(int width) {
        this.focusWidth = width;
        layoutImage();
    }

    /**
     * Zero or less makes the height equal to the width computed in layoutImage.
     */
    public void setFocusHeight(int height) {
        this.focusHeight = height;
        layoutImage();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The field must be set before layoutImage, which derives minScale and the matrix from it.
        this.bitmap = bm;
        super.setImageBitmap(bm);
        layoutImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** 算出裁剪框的位置，图片缩放到刚好盖满裁剪框并居中 */
    private void layoutImage() {
        int width = getWidth();
        int height = getHeight();
        // Before the first layout the view has no size. onSizeChanged repeats this work once the
        // size is known.
        if (width <= 0 || height <= 0) {
            return;
        }
        int margin = Math.round(16 * getResources().getDisplayMetrics().density);
        // Example: a view 1080x1920 at density 3 gives a margin of 48, so fw = 1080 - 96 = 984,
        // and fh is also 984 when no height is set.
        float fw = focusWidth > 0 ? focusWidth : Math.min(width, height) - 2 * margin;
        float fh = focusHeight > 0 ? focusHeight : fw;
        if (style == Style.CIRCLE) {
            // A circle needs a square frame, so both sides take the shorter one.
            fw = fh = Math.min(fw, fh);
        }
        fw = Math.min(fw, width);
        fh = Math.min(fh, height);
        focusRect.set((width - fw) / 2, (height - fh) / 2, (width + fw) / 2, (height + fh) / 2);
        if (bitmap != null) {
            // The cover scale is the larger of the two ratios. A 984x984 frame and a 2000x1000
            // bitmap give max(0.492, 0.984) = 0.984, so the image becomes 1968x984: it fills the
            // height and overflows the width.
            float scale = Math.max(fw / bitmap.getWidth(), fh / bitmap.getHeight());
            minScale = scale;
            matrix.reset();
            matrix.postScale(scale, scale);
            // Centres the scaled bitmap in the view, which is also the frame's centre, so the
            // frame is covered straight after layout.
            matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
            setImageMatrix(matrix);
        }
        invalidate();
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Only MSCALE_X is read. Every postScale here uses equal x and y factors and nothing
        // rotates, so it is the whole scale.
        return values[Matrix.MSCALE_X];
    }

    /** 拖动和缩放后把图片挪回去，使它仍然盖满裁剪框 */
    private void keepCovered() {
        if (bitmap == null) {
            return;
        }
        // Maps the bitmap bounds into view coordinates to compare them with the frame.
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        float dx = 0;
        float dy = 0;
        // At or above minScale the mapped image is at least as large as the frame, so only one
        // side per axis can show a gap. The else branch checks the opposite side.
        if (image.left > focusRect.left) {
            dx = focusRect.left - image.left;
        } else if (image.right < focusRect.right) {
            dx = focusRect.right - image.right;
        }
        if (image.top > focusRect.top) {
            dy = focusRect.top - image.top;
        } else if (image.bottom < focusRect.bottom) {
            dy = focusRect.bottom - image.bottom;
        }
        // This only edits matrix; callers must call setImageMatrix afterwards.
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            // Without a bitmap the touch is not consumed and can reach parent views.
            return false;
        }
        // The detector sees each event first, so isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                activePointers = 1;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The count already includes the finger that just went down.
                activePointers = event.getPointerCount();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves during a pinch are left to the detector. lastX and lastY are still updated
                // so that the next single-finger drag starts without a jump.
                if (activePointers == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    keepCovered();
                    setImageMatrix(matrix);
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // getPointerCount still includes the finger being lifted, hence the minus one.
                activePointers = event.getPointerCount() - 1;
                // Picks index 1 when the first pointer lifts and index 0 otherwise, and re-bases
                // the drag on that finger so the picture does not jump.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                break;
            default:
                // UP, CANCEL and any other action reset the count.
                activePointers = 0;
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The frame is empty until layoutImage has run with a real size, so no mask is drawn
        // before then.
        if (focusRect.isEmpty()) {
            return;
        }
        maskPath.reset();
        // With even-odd filling, the area inside both the full-view rectangle and the frame shape
        // is left unfilled, so the mask covers only the outside of the frame.
        maskPath.setFillType(Path.FillType.EVEN_ODD);
        maskPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (style == Style.CIRCLE) {
            maskPath.addCircle(focusRect.centerX(), focusRect.centerY(), focusRect.width() / 2, Path.Direction.CW);
            canvas.drawPath(maskPath, maskPaint);
            canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), focusRect.width() / 2, borderPaint);
        } else {
            maskPath.addRect(focusRect, Path.Direction.CW);
            canvas.drawPath(maskPath, maskPaint);
            canvas.drawRect(focusRect, borderPaint);
        }
    }

    /**
     * 框内的图片，缩放到 outX x outY；圆形框且不要求存成矩形时，框外的部分透明。
     * 还没有图片时返回 null。
     */
    public Bitmap getCropBitmap(int outX, int outY, boolean saveRectangle) {
        if (bitmap == null || focusRect.isEmpty()) {
            return null;
        }
        Matrix inverse = new Matrix();
        // The inverse matrix takes the frame from view coordinates back to bitmap pixels. Example:
        // scale 0.5 with a translation of 100 maps a frame left of 200 to bitmap x (200 - 100) /
        // 0.5 = 200.
        matrix.invert(inverse);
        RectF source = new RectF(focusRect);
        inverse.mapRect(source);
        // Clamping keeps the createBitmap region inside the bitmap even when rounding overshoots
        // an edge.
        int left = Math.max(0, Math.round(source.left));
        int top = Math.max(0, Math.round(source.top));
        int right = Math.min(bitmap.getWidth(), Math.round(source.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(source.bottom));
        if (right <= left || bottom <= top) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
        // Scales only when both output sizes are positive and differ from the cut. Otherwise the
        // result keeps the source pixel size, which depends on the current zoom.
        if (outX > 0 && outY > 0 && (cropped.getWidth() != outX || cropped.getHeight() != outY)) {
            cropped = Bitmap.createScaledBitmap(cropped, outX, outY, true);
        }
        if (style == Style.CIRCLE && !saveRectangle) {
            // The shader starts at the top-left, so with a non-square cut the circle covers the
            // top-left square and the rest of the longer side is dropped.
            int size = Math.min(cropped.getWidth(), cropped.getHeight());
            Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circle);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawColor(Color.TRANSPARENT);
            canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
            cropped = circle;
        }
        return cropped;
    }

    /** 把裁剪结果存成 folder 里的一个文件（圆形透明时 PNG，否则 JPEG）；失败返回 null */
    public File saveBitmapToFile(File folder, int outX, int outY, boolean saveRectangle) {
        Bitmap result = getCropBitmap(outX, outY, saveRectangle);
        if (result == null) {
            return null;
        }
        // PNG is used only for the transparent circle, since JPEG stores no alpha.
        boolean png = style == Style.CIRCLE && !saveRectangle;
        if (!folder.exists()) {
            // The mkdirs result is not checked. If the folder still cannot be written,
            // FileOutputStream throws an IOException and null is returned.
            folder.mkdirs();
        }
        File file = new File(folder, "IMG_" + System.currentTimeMillis() + (png ? ".png" : ".jpg"));
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 affects JPEG only; PNG output is lossless and ignores it.
            result.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }
}
