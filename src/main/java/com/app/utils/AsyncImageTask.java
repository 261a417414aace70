/*
 * Each task loads one GIF. doInBackground reads bytes from an http or https URL, or from a local
 * path, keeps them in a static LRU cache shared by all tasks, and decodes them into a GifDrawable.
 * onPostExecute then calls the callback on the main thread. On failure the error field is set in
 * the background and read in onPostExecute. The execute arguments are ignored; the address always
 * comes from the constructor.
 */
package com.app.utils;

import android.os.AsyncTask;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 在后台取一张 GIF（网络地址或本地文件路径）并解码成 GifDrawable，在主线程交给回调。
 * 取到的数据按地址缓存在内存里，同一个礼物再播时不再下载
 */
public class AsyncImageTask extends AsyncTask<String, Void, GifDrawable> {
    private static final int CACHE_BYTES = 8 * 1024 * 1024;
    /**
     * Size is counted in bytes through sizeOf, so the cached data stays within 8 MB; an entry
     * larger than that is evicted as soon as it is put.
     */
    private static final LruCache<String, byte[]> cache = new LruCache<String, byte[]>(CACHE_BYTES) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };

    private final String url;
    private final Callback callback;
    private String error;

    public AsyncImageTask(String url, Callback callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected GifDrawable doInBackground(String... params) {
        if (url == null || url.length() == 0) {
            error = "empty url";
            return null;
        }
        try {
            byte[] data = cache.get(url);
            if (data == null) {
                data = read(url);
                cache.put(url, data);
            }
            // GifDrawable throws IOException for data it cannot decode; the catch below records
            // that as the error.
            return new GifDrawable(data);
        } catch (IOException e) {
            error = e.toString();
        } catch (Throwable e) {
            // GifDrawable 靠本地库解码，本地库不能加载时也当作失败
            error = e.toString();
        }
        // Every failure ends here with error set, so onPostExecute calls onFailure.
        return null;
    }

    @Override
    protected void onPostExecute(GifDrawable gifDrawable) {
        // Without a callback, the decoded drawable is simply dropped.
        if (callback == null) {
            return;
        }
        if (gifDrawable != null) {
            callback.onSuccess(gifDrawable);
        } else {
            callback.onFailure(error);
        }
    }

    private static byte[] read(String url) throws IOException {
        InputStream in;
        HttpURLConnection connection = null;
        if (url.startsWith("http://") || url.startsWith("https://")) {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any status outside 200–299 fails, e.g. 304 or 404 throws an IOException whose
            // message carries the code.
            if (code / 100 != 2) {
                connection.disconnect();
                throw new IOException("HTTP " + code + " for " + url);
            }
            in = connection.getInputStream();
        } else {
            String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
            in = new FileInputStream(new File(path));
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The whole body is read into memory, 8 KB at a time.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed before the connection is dropped, and both steps run even when
            // reading throws.
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 结果回调，在主线程调用。成功调 onSuccess，默认转给 onLoaded；失败调 onFailure，默认转给
     * onFailed。使用的地方覆写其中一对即可
     */
    public static abstract class Callback {
        public void onSuccess(GifDrawable gifDrawable) {
            onLoaded(gifDrawable);
        }

        public void onFailure(String error) {
            onFailed(error);
        }

        public void onLoaded(GifDrawable gifDrawable) {
        }

        public void onFailed(String msg) {
        }
    }
}
