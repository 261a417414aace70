/*
 * Adapts an OkHttp callback into hooks keyed by status code. Transport errors reach onFailure with
 * code -1, and responses with a code above 299 reach onFailure with their code. Other responses go
 * either to onStream as an open byte stream or, after the body is read in full and the headers are
 * copied into Header pairs, to onSuccess. The constructor flag fixes which of the two modes an
 * instance uses. Subclasses must implement onSuccess; the other hooks do nothing by default.
 */
package com.app.model.net;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;

public abstract class HttpResponseHandler implements Callback {
    private boolean isStream;

    public HttpResponseHandler() {
        this.isStream = false;
    }

    public HttpResponseHandler(boolean isStream) {
        this.isStream = false;
        this.isStream = isStream;
    }

    /**
     * Transport failures carry no HTTP status, so they are reported as -1. The body is the
     * exception message as bytes in the platform default charset, or an empty array when there is
     * no exception or no message.
     */
    public void onFailure(Call call, IOException e) {
        if (e == null) {
            onFailure(-1, new byte[0]);
        } else if (e.getMessage() != null) {
            onFailure(-1, e.getMessage().getBytes());
        } else {
            onFailure(-1, new byte[0]);
        }
    }

    public void onResponse(Call call, Response response) throws IOException {
        int i;
        int statusCode = response.code();
        if (this.isStream) {
            // Any code from 300 up counts as failure, so a 304 lands in onFailure. The body is
            // closed first, and the hook then receives null rather than an empty array.
            if (statusCode > 299) {
                response.body().close();
                onFailure(response.code(), null);
            } else {
                onStream(statusCode, response.body().byteStream());
            }
        } else {
            // The body is read before the status check so that a failed call still hands its error
            // body to onFailure.
            byte[] data = response.body().bytes();
            if (statusCode > 299) {
                onFailure(response.code(), data);
                return;
            }
            Headers u = response.headers();
            Header[] headers = new Header[u.size()];
            for (i = 0; i < u.size(); i++) {
                headers[i] = new Header(u.name(i), u.value(i));
            }
            onSuccess(statusCode, headers, data);
        }
    }

    public void onStream(int statusCode, InputStream inputStream) {
    }

    public void onFailure(int statusCode, byte[] responseBody) {
    }

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public void onProgress(int bytesWritten, int totalLentth) {
    }
}
