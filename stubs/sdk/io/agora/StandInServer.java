/*
 * Part of the SDK stand-ins io.agora.AgoraAPIOnlySignal and io.agora.rtc.RtcEngine (not a class of the
 * makers' SDKs): what both need to reach the replacement API server's /rtc endpoints (stubs/server,
 * RtcEndpoints), a form POST whose error answer comes back as ServerError, and their daemon threads.
 */
package io.agora;

import com.app.model.RuntimeData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class StandInServer {
    private StandInServer() {
    }

    /** The server's error answer: its error_code (else its error) and its error_reason. */
    public static class ServerError extends Exception {
        public final int code;
        public final String reason;

        public ServerError(int code, String reason) {
            super(code + " " + reason);
            this.code = code;
            this.reason = reason;
        }
    }

    /** A client whose calls give up after these many seconds to connect and to read. */
    public static OkHttpClient client(int connectSec, int readSec) {
        return new OkHttpClient.Builder().connectTimeout(connectSec, TimeUnit.SECONDS)
                .readTimeout(readSec, TimeUnit.SECONDS).build();
    }

    /** A daemon thread, for the stand-ins' executors. */
    public static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    /**
     * A form POST to the replacement server; form holds names and values by turns, a null value is left
     * out. No server address, no answer or an unreadable one is an IOException; an error answer is a
     * ServerError.
     */
    public static JsonObject call(OkHttpClient http, String path, String... form) throws IOException, ServerError {
        FormBody.Builder body = new FormBody.Builder();
        for (int i = 0; i + 1 < form.length; i += 2) {
            if (form[i + 1] != null) {
                body.add(form[i], form[i + 1]);
            }
        }
        Request request;
        try {
            request = new Request.Builder().url(RuntimeData.getInstance().getURL(path)).post(body.build()).build();
        } catch (IllegalArgumentException e) {
            throw new IOException("no server address: " + e.getMessage());
        }
        try (Response response = http.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            JsonObject answer;
            try {
                answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new IOException("bad answer: " + e);
            }
            int error = answer.has("error") ? answer.get("error").getAsInt() : 0;
            if (error != 0) {
                throw new ServerError(answer.has("error_code") ? answer.get("error_code").getAsInt() : error,
                        answer.has("error_reason") ? answer.get("error_reason").getAsString() : "");
            }
            return answer;
        }
    }
}
