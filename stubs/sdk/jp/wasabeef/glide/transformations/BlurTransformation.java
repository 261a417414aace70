/*
 * Stand-in for glide-transformations' BlurTransformation (jp.wasabeef.glide.transformations), the
 * Glide 3 BitmapTransformation that blurs the loaded picture. The served 1.0.6 needs a GPUImage
 * jar that is not served and has no (Context, int) constructor, so this one is written here: it
 * blurs with three passes of a horizontal and vertical box blur (close to a Gaussian blur whose
 * spread grows with the radius), edges clamped, into a bitmap of the same size.
 */
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class BlurTransformation extends BitmapTransformation {

    private static final int PASSES = 3;

    private final int radius;

    public BlurTransformation(Context context, int radius) {
        super(context);
        this.radius = Math.max(1, radius);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap result = pool.get(width, height, config);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, config);
        }
        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        // Three box passes of half the radius spread about as far as a blur of that radius.
        int box = Math.max(1, radius / 2);
        for (int pass = 0; pass < PASSES; pass++) {
            blur(pixels, buffer, width, height, box, true);
            blur(buffer, pixels, width, height, box, false);
        }
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /** One box blur along rows (horizontal) or columns, from src into dst. */
    private static void blur(int[] src, int[] dst, int width, int height, int box, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = 2 * box + 1;
        for (int line = 0; line < lines; line++) {
            int base = horizontal ? line * width : line;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            for (int i = -box; i <= box; i++) {
                int c = src[base + clamp(i, length) * step];
                sa += c >>> 24;
                sr += (c >> 16) & 0xff;
                sg += (c >> 8) & 0xff;
                sb += c & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[base + i * step] = (sa / window) << 24 | (sr / window) << 16 | (sg / window) << 8 | (sb / window);
                int out = src[base + clamp(i - box, length) * step];
                int in = src[base + clamp(i + box + 1, length) * step];
                sa += (in >>> 24) - (out >>> 24);
                sr += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                sg += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                sb += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }
}
