/*
 * Stand-in for SVGAPlayer's SVGAVideoEntity (com.opensource.svgaplayer): one parsed SVGA file.
 * It reads the two layouts of the format as published in its spec (svga.proto and movie.spec):
 * - 1.x: a zip holding movie.spec (JSON: movie.viewBox, fps, frames, images, sprites) and the PNGs;
 * - 2.x: a zlib-deflated protobuf MovieEntity (params, images as PNG bytes, sprites), or a zip
 *   holding it as movie.binary.
 * What is kept: the view box, fps, frame count, the images and each sprite's frames (alpha,
 * layout, 2D transform). Vector shapes, clip paths, masks and audio are skipped.
 */
package com.opensource.svgaplayer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Builds one parsed animation from raw bytes: read checks for the zip signature, then takes
 * movie.binary or else movie.spec from the unzipped entries (keyed by file name without its
 * folder), and otherwise inflates the bytes as a bare protobuf message. The JSON path and the
 * protobuf path, which uses the small Proto reader, fill the same fields, images and sprites.
 * Afterwards a frame count of zero or below is replaced by the length of the longest sprite, and
 * an fps of zero or below becomes 20.
 */
public class SVGAVideoEntity {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    float viewBoxWidth;
    float viewBoxHeight;
    int fps = 20;
    int frames;
    final Map<String, Bitmap> images = new HashMap<>();
    final List<Sprite> sprites = new ArrayList<>();

    SVGAVideoEntity() {
    }

    public int getFPS() {
        return fps;
    }

    public int getFrames() {
        return frames;
    }

    /** One layer of the animation: the image it shows and its state in each frame. */
    static class Sprite {
        String imageKey;
        final List<Frame> frames = new ArrayList<>();
    }

    /** A sprite's state in one frame. A null transform is the identity. */
    static class Frame {
        float alpha;
        final RectF layout = new RectF();
        Matrix transform;
    }

    /** Reads the bytes of an SVGA file of either version. */
    static SVGAVideoEntity read(byte[] data) throws IOException {
        if (data == null || data.length < 4) {
            throw new IOException("empty SVGA data");
        }
        SVGAVideoEntity entity = new SVGAVideoEntity();
        if (data[0] == 'P' && data[1] == 'K' && data[2] == 3 && data[3] == 4) {
            Map<String, byte[]> entries = unzip(data);
            byte[] binary = entries.get("movie.binary");
            if (binary != null) {
                entity.readMovie(binary, entries);
            } else {
                byte[] spec = entries.get("movie.spec");
                if (spec == null) {
                    throw new IOException("zip holds neither movie.binary nor movie.spec");
                }
                try {
                    entity.readSpec(new JSONObject(new String(spec, UTF8)), entries);
                } catch (JSONException e) {
                    throw new IOException("bad movie.spec: " + e.getMessage());
                }
            }
        } else {
            entity.readMovie(inflate(data), null);
        }
        if (entity.frames <= 0) {
            for (Sprite sprite : entity.sprites) {
                entity.frames = Math.max(entity.frames, sprite.frames.size());
            }
        }
        if (entity.fps <= 0) {
            entity.fps = 20;
        }
        return entity;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, byte[]> unzip(byte[] data) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
        try {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                String name = entry.getName();
                int slash = name.lastIndexOf('/');
                entries.put(slash >= 0 ? name.substring(slash + 1) : name, readAll(zip));
            }
        } finally {
            zip.close();
        }
        return entries;
    }

    private static byte[] inflate(byte[] data) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException("not an SVGA file: " + e.getMessage());
        } finally {
            inflater.end();
        }
        if (out.size() == 0) {
            throw new IOException("not an SVGA file");
        }
        return out.toByteArray();
    }

    private static Bitmap decodeImage(byte[] bytes, Map<String, byte[]> entries) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null && entries != null) {
            // The value may name a file of the zip instead of holding the PNG itself.
            String name = new String(bytes, UTF8);
            byte[] file = entries.get(name + ".png");
            if (file == null) {
                file = entries.get(name);
            }
            if (file != null) {
                bitmap = BitmapFactory.decodeByteArray(file, 0, file.length);
            }
        }
        return bitmap;
    }

    // ---- 1.x: movie.spec ----

    private void readSpec(JSONObject spec, Map<String, byte[]> entries) throws JSONException {
        JSONObject movie = spec.optJSONObject("movie");
        if (movie != null) {
            JSONObject viewBox = movie.optJSONObject("viewBox");
            if (viewBox != null) {
                viewBoxWidth = (float) viewBox.optDouble("width", 0);
                viewBoxHeight = (float) viewBox.optDouble("height", 0);
            }
            fps = movie.optInt("fps", 20);
            frames = movie.optInt("frames", 0);
        }
        JSONObject imageNames = spec.optJSONObject("images");
        if (imageNames != null) {
            Iterator<String> keys = imageNames.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String file = imageNames.optString(key, key);
                byte[] png = entries.get(file + ".png");
                if (png == null) {
                    png = entries.get(file);
                }
                if (png != null) {
                    Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
                    if (bitmap != null) {
                        images.put(key, bitmap);
                    }
                }
            }
        }
        JSONArray spriteArray = spec.optJSONArray("sprites");
        if (spriteArray == null) {
            return;
        }
        for (int i = 0; i < spriteArray.length(); i++) {
            JSONObject s = spriteArray.getJSONObject(i);
            Sprite sprite = new Sprite();
            sprite.imageKey = s.optString("imageKey", "");
            JSONArray frameArray = s.optJSONArray("frames");
            if (frameArray != null) {
                for (int j = 0; j < frameArray.length(); j++) {
                    JSONObject f = frameArray.optJSONObject(j);
                    Frame frame = new Frame();
                    if (f != null) {
                        frame.alpha = (float) f.optDouble("alpha", 0);
                        JSONObject layout = f.optJSONObject("layout");
                        if (layout != null) {
                            float x = (float) layout.optDouble("x", 0);
                            float y = (float) layout.optDouble("y", 0);
                            frame.layout.set(x, y, x + (float) layout.optDouble("width", 0),
                                    y + (float) layout.optDouble("height", 0));
                        }
                        JSONObject t = f.optJSONObject("transform");
                        if (t != null) {
                            frame.transform = affine((float) t.optDouble("a", 1), (float) t.optDouble("b", 0),
                                    (float) t.optDouble("c", 0), (float) t.optDouble("d", 1),
                                    (float) t.optDouble("tx", 0), (float) t.optDouble("ty", 0));
                        }
                    }
                    sprite.frames.add(frame);
                }
            }
            sprites.add(sprite);
        }
    }

    /** x' = a*x + c*y + tx, y' = b*x + d*y + ty. */
    private static Matrix affine(float a, float b, float c, float d, float tx, float ty) {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[]{a, c, tx, b, d, ty, 0f, 0f, 1f});
        return matrix;
    }

    // ---- 2.x: protobuf MovieEntity ----

    private void readMovie(byte[] bytes, Map<String, byte[]> entries) throws IOException {
        Proto p = new Proto(bytes, 0, bytes.length);
        while (p.more()) {
            int tag = p.tag();
            switch (tag >>> 3) {
                case 2:
                    readParams(p.message());
                    break;
                case 3: {
                    Proto entry = p.message();
                    String key = null;
                    byte[] value = null;
                    while (entry.more()) {
                        int t = entry.tag();
                        if ((t >>> 3) == 1) {
                            key = new String(entry.bytes(), UTF8);
                        } else if ((t >>> 3) == 2) {
                            value = entry.bytes();
                        } else {
                            entry.skip(t);
                        }
                    }
                    if (key != null && value != null) {
                        Bitmap bitmap = decodeImage(value, entries);
                        if (bitmap != null) {
                            images.put(key, bitmap);
                        }
                    }
                    break;
                }
                case 4:
                    sprites.add(readSprite(p.message()));
                    break;
                default:
                    p.skip(tag);
            }
        }
    }

    private void readParams(Proto p) throws IOException {
        while (p.more()) {
            int tag = p.tag();
            switch (tag >>> 3) {
                case 1:
                    viewBoxWidth = p.float32(tag);
                    break;
                case 2:
                    viewBoxHeight = p.float32(tag);
                    break;
                case 3:
                    fps = (int) p.varint();
                    break;
                case 4:
                    frames = (int) p.varint();
                    break;
                default:
                    p.skip(tag);
            }
        }
    }

    private Sprite readSprite(Proto p) throws IOException {
        Sprite sprite = new Sprite();
        sprite.imageKey = "";
        while (p.more()) {
            int tag = p.tag();
            switch (tag >>> 3) {
                case 1:
                    sprite.imageKey = new String(p.bytes(), UTF8);
                    break;
                case 2:
                    sprite.frames.add(readFrame(p.message()));
                    break;
                default:
                    p.skip(tag);
            }
        }
        return sprite;
    }

    private Frame readFrame(Proto p) throws IOException {
        Frame frame = new Frame();
        while (p.more()) {
            int tag = p.tag();
            switch (tag >>> 3) {
                case 1:
                    frame.alpha = p.float32(tag);
                    break;
                case 2: {
                    float[] v = readFloats(p.message(), 4);
                    frame.layout.set(v[0], v[1], v[0] + v[2], v[1] + v[3]);
                    break;
                }
                case 3: {
                    float[] v = readFloats(p.message(), 6);
                    frame.transform = affine(v[0], v[1], v[2], v[3], v[4], v[5]);
                    break;
                }
                default:
                    p.skip(tag);
            }
        }
        return frame;
    }

    /** Reads float fields 1..count of a message; absent ones stay 0 as proto3 says. */
    private static float[] readFloats(Proto p, int count) throws IOException {
        float[] values = new float[count];
        while (p.more()) {
            int tag = p.tag();
            int field = tag >>> 3;
            if (field >= 1 && field <= count) {
                values[field - 1] = p.float32(tag);
            } else {
                p.skip(tag);
            }
        }
        return values;
    }

    /** A reader of the protobuf wire format over part of a byte array. */
    private static class Proto {
        private final byte[] data;
        private int pos;
        private final int end;

        Proto(byte[] data, int start, int end) {
            this.data = data;
            this.pos = start;
            this.end = end;
        }

        boolean more() {
            return pos < end;
        }

        int tag() throws IOException {
            return (int) varint();
        }

        long varint() throws IOException {
            long result = 0;
            int shift = 0;
            while (shift < 64) {
                if (pos >= end) {
                    throw new IOException("truncated varint");
                }
                byte b = data[pos++];
                result |= (long) (b & 0x7f) << shift;
                if ((b & 0x80) == 0) {
                    return result;
                }
                shift += 7;
            }
            throw new IOException("bad varint");
        }

        int fixed32() throws IOException {
            if (pos + 4 > end) {
                throw new IOException("truncated fixed32");
            }
            int v = (data[pos] & 0xff) | (data[pos + 1] & 0xff) << 8 | (data[pos + 2] & 0xff) << 16
                    | (data[pos + 3] & 0xff) << 24;
            pos += 4;
            return v;
        }

        float float32(int tag) throws IOException {
            if ((tag & 7) != 5) {
                skip(tag);
                return 0f;
            }
            return Float.intBitsToFloat(fixed32());
        }

        private int length() throws IOException {
            long length = varint();
            if (length < 0 || pos + length > end) {
                throw new IOException("bad length");
            }
            return (int) length;
        }

        byte[] bytes() throws IOException {
            int length = length();
            byte[] out = new byte[length];
            System.arraycopy(data, pos, out, 0, length);
            pos += length;
            return out;
        }

        Proto message() throws IOException {
            int length = length();
            Proto sub = new Proto(data, pos, pos + length);
            pos += length;
            return sub;
        }

        void skip(int tag) throws IOException {
            switch (tag & 7) {
                case 0:
                    varint();
                    break;
                case 1:
                    pos += 8;
                    break;
                case 2: {
                    int length = length();
                    pos += length;
                    break;
                }
                case 5:
                    pos += 4;
                    break;
                default:
                    throw new IOException("unsupported wire type " + (tag & 7));
            }
            if (pos > end) {
                throw new IOException("truncated field");
            }
        }
    }
}
