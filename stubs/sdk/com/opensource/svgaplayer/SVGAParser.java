/*
 * Stand-in for SVGAPlayer's SVGAParser (com.opensource.svgaplayer): reads an SVGA file from the
 * app's assets, from a URL or from a stream, off the main thread, and hands the SVGAVideoEntity
 * (or the failure) to the ParseCompletion on the main thread. What it can read is said in
 * SVGAVideoEntity.
 */
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SVGAParser {

    public interface ParseCompletion {

        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private static final String TAG = "SVGAParser";

    static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "SVGAParser");
            thread.setDaemon(true);
            return thread;
        }
    });

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;

    public SVGAParser(Context context) {
        this.context = context;
    }

    /** Reads the named file of the app's assets, e.g. "anim_match_success.svga". */
    public void parse(final String assetsName, final ParseCompletion callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    in = context.getAssets().open(assetsName);
                    deliver(SVGAVideoEntity.read(SVGAVideoEntity.readAll(in)), callback);
                } catch (IOException e) {
                    Log.e(TAG, "cannot read asset " + assetsName + ": " + e.getMessage());
                    deliver(null, callback);
                } finally {
                    close(in);
                }
            }
        });
    }

    /** Downloads the file at the URL (http, https or file) and reads it. */
    public void parse(final URL url, final ParseCompletion callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    // Each call downloads the file again and reads it fresh, whereas SVGAParser
                    // keeps a cache keyed by the URL.
                    URLConnection connection = url.openConnection();
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(30000);
                    if (connection instanceof HttpURLConnection) {
                        int code = ((HttpURLConnection) connection).getResponseCode();
                        if (code / 100 != 2) {
                            throw new IOException("HTTP " + code);
                        }
                    }
                    in = connection.getInputStream();
                    deliver(SVGAVideoEntity.read(SVGAVideoEntity.readAll(in)), callback);
                } catch (IOException e) {
                    Log.e(TAG, "cannot load " + url + ": " + e.getMessage());
                    deliver(null, callback);
                } finally {
                    close(in);
                }
            }
        });
    }

    /** Reads the stream to its end; the key only names the file in the log. */
    public void parse(final InputStream inputStream, final String cacheKey, final ParseCompletion callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The stream is read and parsed on every call. SVGAParser instead uses the
                    // cache key to keep the unpacked file, so a later parse with the same key can
                    // skip the work.
                    deliver(SVGAVideoEntity.read(SVGAVideoEntity.readAll(inputStream)), callback);
                } catch (IOException e) {
                    Log.e(TAG, "cannot read " + cacheKey + ": " + e.getMessage());
                    deliver(null, callback);
                } finally {
                    close(inputStream);
                }
            }
        });
    }

    private static void deliver(final SVGAVideoEntity entity, final ParseCompletion callback) {
        if (callback == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (entity != null) {
                    callback.onComplete(entity);
                } else {
                    callback.onError();
                }
            }
        });
    }

    private static void close(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
