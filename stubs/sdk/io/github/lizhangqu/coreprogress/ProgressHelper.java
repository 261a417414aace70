/*
 * Stand-in for coreprogress' ProgressHelper (io.github.lizhangqu.coreprogress): wraps an OkHttp
 * request body, so that sending it reports the bytes written, or a response body, so that reading
 * it reports the bytes read, to a ProgressListener.
 */
package io.github.lizhangqu.coreprogress;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

public class ProgressHelper {

    public static ProgressRequestBody withProgress(RequestBody requestBody, ProgressListener listener) {
        if (requestBody == null) {
            throw new IllegalArgumentException("requestBody == null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener == null");
        }
        return new ProgressRequestBody(requestBody, listener);
    }

    public static ProgressResponseBody withProgress(ResponseBody responseBody, ProgressListener listener) {
        if (responseBody == null) {
            throw new IllegalArgumentException("responseBody == null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("listener == null");
        }
        return new ProgressResponseBody(responseBody, listener);
    }
}
