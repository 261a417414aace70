/*
 * Stand-in for SVGAPlayer's SVGADynamicEntity (com.opensource.svgaplayer): per-playback
 * replacements for the sprites of an SVGA file, keyed by the sprite's image key. A replacement
 * image is drawn in place of the sprite's own; a text is drawn centred in the sprite's frame; a
 * hidden sprite is not drawn. An image given by URL is downloaded in the background and shows
 * from the frame after it arrives.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextPaint;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SVGADynamicEntity {

    final Map<String, Boolean> hidden = new ConcurrentHashMap<>();
    final Map<String, Bitmap> images = new ConcurrentHashMap<>();
    final Map<String, String> texts = new ConcurrentHashMap<>();
    final Map<String, TextPaint> textPaints = new ConcurrentHashMap<>();

    public void setHidden(boolean value, String forKey) {
        hidden.put(forKey, value);
    }

    public void setDynamicImage(Bitmap bitmap, String forKey) {
        if (bitmap == null) {
            images.remove(forKey);
        } else {
            images.put(forKey, bitmap);
        }
    }

    public void setDynamicImage(final String url, final String forKey) {
        if (url == null || url.length() == 0) {
            return;
        }
        SVGAParser.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    URLConnection connection = new URL(url).openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    in = connection.getInputStream();
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        images.put(forKey, bitmap);
                    }
                } catch (IOException e) {
                    Log.e("SVGADynamicEntity", "cannot load " + url + ": " + e.getMessage());
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    public void setDynamicText(String text, TextPaint textPaint, String forKey) {
        if (text == null) {
            texts.remove(forKey);
            textPaints.remove(forKey);
            return;
        }
        texts.put(forKey, text);
        textPaints.put(forKey, textPaint != null ? textPaint : new TextPaint());
    }

    public void clearDynamicObjects() {
        hidden.clear();
        images.clear();
        texts.clear();
        textPaints.clear();
    }
}
