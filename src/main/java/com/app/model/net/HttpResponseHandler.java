package com.app.model.net;

import c.ae;
import c.e;
import c.f;
import c.u;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns each call result into onFailure, onStream or onSuccess, chosen by the isStream flag fixed
 * at construction.
 */
public abstract class HttpResponseHandler implements f {
    private boolean isStream;

    public HttpResponseHandler() {
        this.isStream = false;
    }

    public HttpResponseHandler(boolean isStream) {
        this.isStream = false;
        this.isStream = isStream;
    }

    /**
     * Status -1 marks a failure with no response; the body is the message bytes or an empty array,
     * never null.
     */
    public void onFailure(e call, IOException e) {
        if (e == null) {
            onFailure(-1, new byte[0]);
        } else if (e.getMessage() != null) {
            onFailure(-1, e.getMessage().getBytes());
        } else {
            onFailure(-1, new byte[0]);
        }
    }

    public void onResponse(e call, ae response) throws IOException {
        int i;
        int statusCode = response.c();
        if (this.isStream) {
            // Any status above 299 is a failure; in stream mode that failure carries a null body.
            if (statusCode > 299) {
                onFailure(response.c(), null);
            } else {
                onStream(statusCode, response.h().byteStream());
            }
        } else {
            // Read before the status check, so a failed response still passes its body to
            // onFailure.
            byte[] data = response.h().bytes();
            if (statusCode > 299) {
                onFailure(response.c(), data);
                return;
            }
            u u = response.g();
            Header[] headers = new Header[u.a()];
            for (i = 0; i < u.a(); i++) {
                headers[i] = new Header(u.a(i), u.b(i));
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
