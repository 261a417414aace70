/*
 * One shared OkHttp client builds GET, form POST, multipart POST and DELETE requests, each with
 * the given headers or those from RuntimeData, and routes them all through send. send enqueues the
 * call with an HttpResponseHandler and parses a successful body with Gson into the caller's class,
 * or builds a failure result through failure. deliver then posts the result to a main-thread
 * Handler. downloadFile takes a separate path and streams the body to disk with the saveTo
 * callback.
 */
package com.app.model.net;

import android.os.Handler;
import android.os.Looper;

import com.app.controller.DataCallback;
import com.app.model.RuntimeData;
import com.app.model.protocol.BaseProtocol;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络请求：OkHttp 发出，HttpResponseHandler 分出成败，Gson 把 JSON 转成调用者要的结果类，
 * 结果在主线程交给回调。请求失败时交给回调的是一个 error 字段说明原因的结果（结果类不是接口结果时为 null）。
 * 每个请求都带上 RuntimeData 的请求头（登录后的 sid）
 */
public class HTTPCaller {
    /** 请求没有到达服务器；与服务器的错误码（如余额不足的 -2）都不同 */
    public static final int ERROR_NETWORK = -100;
    private static HTTPCaller instance = null;
    private final OkHttpClient client;
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever OkHttp worker thread
     * finished the call.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    private HTTPCaller() {
        // Waits 15 s to connect and 30 s for reads, and GzipRequestInterceptor is applied to every
        // request this client sends.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new GzipRequestInterceptor())
                .build();
    }

    /**
     * Lazy synchronized creation keeps one client, and so one OkHttp connection pool, per process.
     */
    public static synchronized HTTPCaller Instance() {
        if (instance == null) {
            instance = new HTTPCaller();
        }
        return instance;
    }

    public <T> void get(Class<T> clazz, String url, DataCallback<T> callback) {
        get(clazz, null, url, RuntimeData.getInstance().getHeaders(), callback);
    }

    /** name 只是这次请求的名字，用于日志 */
    public <T> void get(Class<T> clazz, String name, String url, Header[] headers, DataCallback<T> callback) {
        // headers may be null, which sends the request with no extra headers.
        send(clazz, request(url, headers).get().build(), callback);
    }

    /** 表单提交 */
    public <T> void post(Class<T> clazz, String url, List<NameValuePair> params, DataCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        // A null list posts an empty form.
        if (params != null) {
            for (NameValuePair pair : params) {
                // A null value is sent as an empty string rather than dropped, so the server still
                // sees the field name.
                form.add(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
            }
        }
        send(clazz, request(url, RuntimeData.getInstance().getHeaders()).post(form.build()).build(), callback);
    }

    /** multipart 提交，isFile 的参数作为文件上传 */
    public <T> void postFile(Class<T> clazz, String url, List<NameValuePair> params, DataCallback<T> callback) {
        // OkHttp refuses to build a multipart body with no parts, so an empty or null list falls
        // back to an empty form POST.
        if (params == null || params.isEmpty()) {
            post(clazz, url, params, callback);
            return;
        }
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        {
            for (NameValuePair pair : params) {
                // Only pairs flagged isFile whose path names an existing regular file go up as
                // file parts. For example, a pair (avatar, /sdcard/a.jpg, true) whose file was
                // deleted is sent as the text /sdcard/a.jpg.
                File file = pair.isFile() && pair.getValue() != null ? new File(pair.getValue()) : null;
                if (file != null && file.isFile()) {
                    // The part's filename is the last path segment, and its content type is always
                    // application/octet-stream.
                    body.addFormDataPart(pair.getName(), file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                } else {
                    body.addFormDataPart(pair.getName(), pair.getValue() == null ? "" : pair.getValue());
                }
            }
        }
        send(clazz, request(url, RuntimeData.getInstance().getHeaders()).post(body.build()).build(), callback);
    }

    /** DELETE，body 为请求体的文字 */
    public <T> void delete(Class<T> clazz, String body, String url, Header[] headers, DataCallback<T> callback) {
        // A null body becomes an empty text body.
        RequestBody content = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body == null ? "" : body);
        send(clazz, request(url, headers).delete(content).build(), callback);
    }

    /**
     * 把 url（完整网址或接口服务器上的路径）下载到文件 path，进度交给 listener（主线程，可以为 null）。
     * 失败时删掉没下完的文件，listener 收不到 onUIProgressFinish
     */
    public void downloadFile(String url, final String path, final ProgressUIListener listener) {
        // A missing or empty url or path returns without any request, so the listener receives no
        // callback.
        if (url == null || url.isEmpty() || path == null || path.isEmpty()) {
            return;
        }
        Request request;
        try {
            // OkHttp's url() throws IllegalArgumentException for a string it cannot parse as an
            // http or https URL; that case also returns without a request.
            request = request(RuntimeData.getInstance().getURL(url), RuntimeData.getInstance().getHeaders()).get().build();
        } catch (IllegalArgumentException e) {
            return;
        }
        client.newCall(request).enqueue(saveTo(path, listener));
    }

    /**
     * 把应答的内容存到文件 path 的回调（见 downloadFile），进度交给 listener（主线程，可以为 null）。
     * 失败时删掉没存完的文件
     */
    public static Callback saveTo(final String path, final ProgressUIListener listener) {
        // The callback runs on an OkHttp worker thread; only the progress wrapper reports back to
        // the main thread.
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(path);
                try {
                    // A non-2xx status or a missing body returns before the file is opened; the
                    // finally block still closes the response.
                    if (!response.isSuccessful() || response.body() == null) {
                        return;
                    }
                    // The body is wrapped only when a listener is given, and progress is reported
                    // as the loop below reads the stream.
                    ResponseBody body = listener == null ? response.body() : ProgressHelper.withProgress(response.body(), listener);
                    File dir = file.getParentFile();
                    // Missing parent directories are created first so FileOutputStream can create
                    // the file.
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // Copies in 8 KB chunks until read returns -1 at end of stream.
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        // Both streams are closed even when a write throws, before the catch below
                        // deletes the partial file.
                        out.close();
                        in.close();
                    }
                } catch (IOException e) {
                    // Any IOException while opening, copying or closing removes the partly written
                    // file.
                    file.delete();
                } finally {
                    // Closing the response on every path releases its connection back to the
                    // client.
                    response.close();
                }
            }
        };
    }

    /**
     * Copies each header whose value is non-null. header() replaces an earlier value of the same
     * name, so a name given twice keeps only its last value.
     */
    private Request.Builder request(String url, Header[] headers) {
        Request.Builder builder = new Request.Builder().url(url);
        if (headers != null) {
            for (Header header : headers) {
                if (header.value != null) {
                    builder.header(header.name, header.value);
                }
            }
        }
        return builder;
    }

    private <T> void send(final Class<T> clazz, Request request, final DataCallback<T> callback) {
        Call call = client.newCall(request);
        call.enqueue(new HttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                T result;
                try {
                    // The body is always decoded as UTF-8, whatever charset the response declares,
                    // and an empty body makes Gson return null, which is delivered as is.
                    result = gson.fromJson(new String(responseBody, StandardCharsets.UTF_8), clazz);
                } catch (RuntimeException e) {
                    result = failure(clazz, "数据格式错误");
                }
                deliver(callback, result);
            }

            @Override
            public void onFailure(int statusCode, byte[] responseBody) {
                // Neither the status code nor the body is examined; every failure gets the same
                // reason text.
                deliver(callback, failure(clazz, "网络连接失败，请稍后再试"));
            }
        });
    }

    /** 一个 error 字段说明失败原因的结果；结果类不是接口结果时为 null */
    private static <T> T failure(Class<T> clazz, String reason) {
        // Classes outside BaseProtocol have no error fields, so their callbacks receive null and
        // have to check for it.
        if (!BaseProtocol.class.isAssignableFrom(clazz)) {
            return null;
        }
        try {
            // Needs a public no-argument constructor; without one, or if it throws, the result is
            // null. For example, failure(GameP.class, reason) returns a GameP with error and
            // error_code both -100, so isErrorNone() is false.
            T result = clazz.newInstance();
            BaseProtocol protocol = (BaseProtocol) result;
            protocol.setError(ERROR_NETWORK);
            protocol.setError_code(ERROR_NETWORK);
            protocol.setError_reason(reason);
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    private <T> void deliver(final DataCallback<T> callback, final T result) {
        // Without a callback the result is dropped and nothing is posted.
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.dataCallback(result);
            }
        });
    }
}
