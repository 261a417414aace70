/*
 * Stand-in for coreprogress' ProgressRequestBody (io.github.lizhangqu.coreprogress): an OkHttp
 * RequestBody that sends the wrapped body unchanged and reports to its ProgressListener the start
 * (with the body's length), the bytes written after each write, and the finish once all is sent.
 */
package io.github.lizhangqu.coreprogress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ProgressRequestBody extends RequestBody {

    private final RequestBody delegate;
    private final ProgressListener listener;

    public ProgressRequestBody(RequestBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long total = contentLength();
        final long start = System.nanoTime();
        listener.onProgressStart(total);
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long written;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                written += byteCount;
                listener.report(written, total, start);
            }
        });
        delegate.writeTo(counting);
        counting.flush();
        listener.onProgressFinish();
    }
}
