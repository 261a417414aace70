/*
 * Checks how HttpResponseHandler turns an OkHttp outcome into its own callbacks, and that
 * GzipRequestInterceptor compresses request bodies. Recorder overrides the three callbacks and
 * keeps the name of the last one called with its status, body and headers. The first test passes
 * canned responses from response() straight into onResponse and onFailure with a null Call. The
 * second test starts a JDK HttpServer on a free local port, sends one POST through an OkHttp
 * client that has the interceptor, and unzips what arrives.
 */
package com.app.model.net;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** How a call's outcome reaches the handler, and the gzip interceptor on the wire. */
public class HttpResponseHandlerTest {

    /** Records what the handler was told. */
    static class Recorder extends HttpResponseHandler {
        int status;
        String body;
        /**
         * Holds "success", "failure" or "stream", and each callback overwrites it, so a Recorder
         * can be reused across several calls.
         */
        String call;
        Header[] headers;

        Recorder(boolean isStream) {
            super(isStream);
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            call = "success";
            status = statusCode;
            this.headers = headers;
            // The body is decoded as UTF-8 so tests can compare plain strings.
            body = new String(responseBody, StandardCharsets.UTF_8);
        }

        @Override
        public void onFailure(int statusCode, byte[] responseBody) {
            call = "failure";
            status = statusCode;
            // A null body is kept as null, because stream-mode failures arrive without a body.
            body = responseBody == null ? null : new String(responseBody, StandardCharsets.UTF_8);
        }

        @Override
        public void onStream(int statusCode, InputStream inputStream) {
            call = "stream";
            status = statusCode;
        }
    }

    private static Response response(int code, String body) {
        // The builder needs a request, protocol, code and message; X-Id is the only header set, so
        // it is expected at index 0.
        return new Response.Builder().request(new Request.Builder().url("http://localhost/").build())
                .protocol(Protocol.HTTP_1_1).code(code).message("m").header("X-Id", "7")
                .body(ResponseBody.create(MediaType.parse("application/json"), body)).build();
    }

    @Test
    public void statusSplitsSuccessFromFailure() throws IOException {
        Recorder ok = new Recorder(false);
        // The Call argument is null, because the handler is expected to read everything from the
        // Response.
        ok.onResponse(null, response(200, "{\"error\":0}"));
        assertEquals("success", ok.call);
        assertEquals("{\"error\":0}", ok.body);
        assertEquals("X-Id", ok.headers[0].name);
        assertEquals("7", ok.headers[0].value);

        Recorder failed = new Recorder(false);
        failed.onResponse(null, response(500, "down"));
        assertEquals("failure", failed.call);
        assertEquals(500, failed.status);
        assertEquals("down", failed.body);

        Recorder stream = new Recorder(true);
        // In stream mode a 404 still goes to onFailure, with a null body; the same recorder then
        // gets the 200 as onStream.
        stream.onResponse(null, response(404, "gone"));
        assertEquals("failure", stream.call);
        assertNull(stream.body);
        stream.onResponse(null, response(200, "file"));
        assertEquals("stream", stream.call);

        Recorder noResponse = new Recorder(false);
        noResponse.onFailure(null, new IOException("refused"));
        // A call that fails without any response is reported with status -1 and the exception's
        // message as the body.
        assertEquals(-1, noResponse.status);
        assertEquals("refused", noResponse.body);
    }

    @Test
    public void interceptorGzipsRequestBodies() throws Exception {
        // An array, because the handler lambda cannot assign to local variables of this method.
        final String[] received = new String[2];
        // Port 0 lets the system pick a free port, and a backlog of 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received[0] = exchange.getRequestHeaders().getFirst("Content-Encoding");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = new GZIPInputStream(exchange.getRequestBody())) {
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the unzipped stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            received[1] = out.toString("UTF-8");
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new GzipRequestInterceptor()).build();
            Request request = new Request.Builder().url("http://127.0.0.1:" + server.getAddress().getPort() + "/api")
                    .post(RequestBody.create(MediaType.parse("text/plain"), "nickname=a")).build();
            // execute blocks until the server has answered, and the handler fills received before
            // it answers, so both values are set here.
            assertEquals(200, client.newCall(request).execute().code());
        } finally {
            // Stopping in finally frees the port even when the call or the assertion fails.
            server.stop(0);
        }
        assertEquals("gzip", received[0]);
        assertEquals("nickname=a", received[1]);
    }
}
