package com.app.model.net;

import c.ac;
import c.ad;
import c.ae;
import c.w;
import c.x;

import d.d_2;
import d.k;
import d.p;

import java.io.IOException;

/**
 * Gzip请求拦截器
 */

public class GzipRequestInterceptor implements w {
    @Override
    public ae intercept(a_2 chain) throws IOException {
        ac originalRequest = chain.a();
        // Requests with no body, or that already carry a Content-Encoding header, pass through
        // untouched, so a body is never compressed twice.
        if(originalRequest.d() == null || originalRequest.a("Content-Encoding") != null) {
            return chain.a(originalRequest);
        }
        ac compressedRequest = originalRequest.f()
                .a("Content-Encoding","gzip")
                .a(originalRequest.b(),gzip(originalRequest.d()))
                .d();
        return chain.a(compressedRequest);
    }

    private ad gzip(final ad body){
        return new ad() {
            @Override
            public x contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // The original length stops applying once the body is compressed, and the new size
                // is only known after writing.
                return -1;
            }

            @Override
            public void writeTo(d_2 sink) throws IOException {
                d_2 gzipSink = p.a(new k(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }
        };
    }
}
