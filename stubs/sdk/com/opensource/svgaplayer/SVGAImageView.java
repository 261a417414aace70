/*
 * Stand-in for SVGAPlayer's SVGAImageView (com.opensource.svgaplayer), an ImageView that plays an
 * SVGA animation. What it does: it plays the bitmap sprites of the SVGA files SVGAVideoEntity can
 * read (1.x zip + movie.spec, 2.x deflated protobuf): each frame draws every sprite's image with
 * that frame's layout, transform and alpha, scaled from the file's view box into the view
 * (FIT_XY stretches, CENTER_CROP fills, any other scale type fits), plus the replacement images
 * and texts of an SVGADynamicEntity. Vector shapes, masks and audio are not drawn or played. It
 * plays at the file's fps for the set number of loops (0 or less: until stopped), and reports
 * each frame, each repeat, a pause and the finish (the end, or a stop while playing) to its
 * SVGACallback. A layout may name a file with the attribute source (an asset name or an http(s)
 * URL), with autoPlay, loopCount and clearsAfterStop; they are read by name, so the layout's
 * attrs must declare them. Without a file to play, startAnimation() waits for one.
 */
package com.opensource.svgaplayer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import java.net.MalformedURLException;
import java.net.URL;

public class SVGAImageView extends ImageView {

    private int loops;
    private boolean clearsAfterStop = true;
    private SVGACallback callback;
    private SVGAVideoEntity videoItem;
    private SVGADynamicEntity dynamicItem;
    private ValueAnimator animator;
    private boolean animating;
    private boolean playWhenLoaded;
    /** The frame on screen, or -1 when nothing of the animation is drawn. */
    private int currentFrame = -1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect textBounds = new Rect();

    public SVGAImageView(Context context) {
        this(context, null);
    }

    public SVGAImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SVGAImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            readAttributes(attrs);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        String source = null;
        boolean autoPlay = true;
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("source".equals(name)) {
                source = attrs.getAttributeValue(i);
            } else if ("autoPlay".equals(name)) {
                autoPlay = attrs.getAttributeBooleanValue(i, true);
            } else if ("loopCount".equals(name)) {
                loops = attrs.getAttributeIntValue(i, 0);
            } else if ("clearsAfterStop".equals(name)) {
                clearsAfterStop = attrs.getAttributeBooleanValue(i, true);
            }
        }
        if (source == null || source.length() == 0 || isInEditMode()) {
            return;
        }
        playWhenLoaded = autoPlay;
        SVGAParser.ParseCompletion completion = new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                setVideoItem(videoItem);
            }

            @Override
            public void onError() {
                playWhenLoaded = false;
            }
        };
        SVGAParser parser = new SVGAParser(getContext());
        if (source.startsWith("http://") || source.startsWith("https://")) {
            try {
                parser.parse(new URL(source), completion);
            } catch (MalformedURLException e) {
                playWhenLoaded = false;
            }
        } else {
            parser.parse(source, completion);
        }
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public int getLoops() {
        return loops;
    }

    public void setCallback(SVGACallback callback) {
        this.callback = callback;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setVideoItem(SVGAVideoEntity videoItem) {
        setVideoItem(videoItem, null);
    }

    public void setVideoItem(final SVGAVideoEntity videoItem, final SVGADynamicEntity dynamicItem) {
        if (!onMainThread()) {
            SVGAParser.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    setVideoItem(videoItem, dynamicItem);
                }
            });
            return;
        }
        this.videoItem = videoItem;
        this.dynamicItem = dynamicItem;
        if (!animating) {
            currentFrame = videoItem != null && videoItem.getFrames() > 0 ? 0 : -1;
        }
        invalidate();
        if (playWhenLoaded && videoItem != null) {
            startAnimation();
        }
    }

    /** Plays from the first frame; without a file yet, plays as soon as one is set. */
    public void startAnimation() {
        if (!onMainThread()) {
            SVGAParser.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    startAnimation();
                }
            });
            return;
        }
        play(0);
    }

    /** Stops at the frame on screen and reports onPause. */
    public void pauseAnimation() {
        if (!onMainThread()) {
            SVGAParser.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    pauseAnimation();
                }
            });
            return;
        }
        cancelAnimator();
        animating = false;
        playWhenLoaded = false;
        if (callback != null) {
            callback.onPause();
        }
    }

    public void stopAnimation() {
        stopAnimation(clearsAfterStop);
    }

    /** Stops; clear takes the animation off the view. A stop while playing reports onFinished. */
    public void stopAnimation(final boolean clear) {
        if (!onMainThread()) {
            SVGAParser.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    stopAnimation(clear);
                }
            });
            return;
        }
        boolean wasAnimating = animating;
        cancelAnimator();
        animating = false;
        playWhenLoaded = false;
        if (clear) {
            currentFrame = -1;
        }
        invalidate();
        if (wasAnimating && callback != null) {
            callback.onFinished();
        }
    }

    /** Shows the frame, and with andPlay plays on from it. */
    public void stepToFrame(final int frame, final boolean andPlay) {
        if (!onMainThread()) {
            SVGAParser.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    stepToFrame(frame, andPlay);
                }
            });
            return;
        }
        if (videoItem == null || videoItem.getFrames() <= 0) {
            return;
        }
        if (andPlay) {
            play(frame);
        } else {
            cancelAnimator();
            animating = false;
            showFrame(clampFrame(frame), videoItem.getFrames());
        }
    }

    private boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    private int clampFrame(int frame) {
        return Math.max(0, Math.min(frame, videoItem.getFrames() - 1));
    }

    /** Drops the running animator without reporting anything. */
    private void cancelAnimator() {
        ValueAnimator old = animator;
        animator = null;
        if (old != null) {
            old.cancel();
        }
    }

    private void play(int fromFrame) {
        final SVGAVideoEntity item = videoItem;
        if (item == null || item.getFrames() <= 0) {
            // Unlike SVGAPlayer's view, whose startAnimation returns at once when no file is set,
            // this keeps the request, and setVideoItem then starts playing as soon as a file with
            // frames arrives.
            playWhenLoaded = true;
            return;
        }
        playWhenLoaded = false;
        cancelAnimator();
        final int total = item.getFrames();
        final int start = clampFrame(fromFrame);
        final ValueAnimator playing = ValueAnimator.ofFloat(0f, 1f);
        playing.setInterpolator(new LinearInterpolator());
        // The duration is the frames left at the file's fps, e.g. 40 frames from frame 0 at 20 fps
        // give 2000 ms. ValueAnimator stretches this by the system animator duration scale, and
        // nothing here corrects for it, unlike SVGAPlayer's view, which divides by that scale to
        // keep the file's speed.
        playing.setDuration(Math.max(1L, (total - start) * 1000L / item.getFPS()));
        playing.setRepeatCount(loops > 0 ? loops - 1 : ValueAnimator.INFINITE);
        playing.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation != animator) {
                    return;
                }
                int frame = start + (int) (animation.getAnimatedFraction() * (total - start));
                showFrame(Math.min(frame, total - 1), total);
            }
        });
        playing.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                if (animation == animator && callback != null) {
                    callback.onRepeat();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (animation != animator) {
                    return;
                }
                animator = null;
                animating = false;
                if (clearsAfterStop) {
                    currentFrame = -1;
                }
                invalidate();
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
        animator = playing;
        animating = true;
        currentFrame = -1;
        playing.start();
    }

    private void showFrame(int frame, int total) {
        if (frame == currentFrame) {
            return;
        }
        currentFrame = frame;
        invalidate();
        if (callback != null) {
            callback.onStep(frame, (frame + 1) / (double) total);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animating) {
            stopAnimation();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        SVGAVideoEntity item = videoItem;
        int frame = currentFrame;
        if (item == null || frame < 0) {
            return;
        }
        float boxWidth = item.viewBoxWidth;
        float boxHeight = item.viewBoxHeight;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (boxWidth <= 0 || boxHeight <= 0 || width <= 0 || height <= 0) {
            return;
        }
        float scaleX = width / boxWidth;
        float scaleY = height / boxHeight;
        ScaleType scaleType = getScaleType();
        if (scaleType == ScaleType.CENTER_CROP) {
            scaleX = scaleY = Math.max(scaleX, scaleY);
        } else if (scaleType != ScaleType.FIT_XY) {
            scaleX = scaleY = Math.min(scaleX, scaleY);
        }
        int save = canvas.save();
        canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        canvas.translate(getPaddingLeft() + (width - boxWidth * scaleX) / 2f,
                getPaddingTop() + (height - boxHeight * scaleY) / 2f);
        canvas.scale(scaleX, scaleY);
        SVGADynamicEntity dynamic = dynamicItem;
        for (SVGAVideoEntity.Sprite sprite : item.sprites) {
            if (frame >= sprite.frames.size()) {
                continue;
            }
            SVGAVideoEntity.Frame f = sprite.frames.get(frame);
            String key = sprite.imageKey;
            if (f.alpha <= 0f || (dynamic != null && Boolean.TRUE.equals(dynamic.hidden.get(key)))) {
                continue;
            }
            Bitmap bitmap = dynamic != null ? dynamic.images.get(key) : null;
            if (bitmap == null) {
                bitmap = item.images.get(key);
            }
            String text = dynamic != null ? dynamic.texts.get(key) : null;
            int spriteSave = canvas.save();
            if (f.transform != null) {
                canvas.concat(f.transform);
            }
            int alpha = (int) (Math.min(1f, f.alpha) * 255);
            if (bitmap != null && !bitmap.isRecycled()) {
                paint.setAlpha(alpha);
                canvas.drawBitmap(bitmap, null, f.layout, paint);
            }
            if (text != null) {
                drawText(canvas, text, dynamic.textPaints.get(key), f.layout, alpha);
            }
            canvas.restoreToCount(spriteSave);
        }
        canvas.restoreToCount(save);
    }

    private void drawText(Canvas canvas, String text, TextPaint textPaint, RectF area, int alpha) {
        TextPaint p = new TextPaint(textPaint != null ? textPaint : new TextPaint());
        p.setAntiAlias(true);
        p.setAlpha(alpha * p.getAlpha() / 255);
        p.getTextBounds(text, 0, text.length(), textBounds);
        float x = area.centerX() - p.measureText(text) / 2f;
        float y = area.centerY() - (textBounds.top + textBounds.bottom) / 2f;
        int save = canvas.save();
        canvas.clipRect(area);
        canvas.drawText(text, x, y, p);
        canvas.restoreToCount(save);
    }
}
