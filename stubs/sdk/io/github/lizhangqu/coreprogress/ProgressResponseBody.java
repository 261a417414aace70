/*
 * Stand-in for coreprogress' ProgressResponseBody (io.github.lizhangqu.coreprogress): an OkHttp
 * ResponseBody that reads the wrapped body unchanged and reports to its ProgressListener the start
 * (with the body's length) at the first read, the bytes read after each read, and the finish when
 * the end of the body is reached.
 */
package io.github.lizhangqu.coreprogress;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody delegate;
    private final ProgressListener listener;
    private BufferedSource source;

    public ProgressResponseBody(ResponseBody delegate, ProgressListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (source == null) {
            source = Okio.buffer(new ForwardingSource(delegate.source()) {
                private long read;
                private long start;
                private boolean started;
                private boolean finished;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long total = contentLength();
                    if (!started) {
                        started = true;
                        start = System.nanoTime();
                        listener.onProgressStart(total);
                    }
                    long n = super.read(sink, byteCount);
                    if (n == -1) {
                        if (!finished) {
                            finished = true;
                            listener.onProgressFinish();
                        }
                        return n;
                    }
                    read += n;
                    listener.report(read, total, start);
                    return n;
                }
            });
        }
        return source;
    }

    @Override
    public void close() {
        delegate.close();
    }
}
