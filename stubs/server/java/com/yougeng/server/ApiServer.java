/*
 * Stand-in for the app's API server, which can't be had here: plain Java (the JDK's HttpServer and
 * Gson) on an in-memory Store loaded from stubs/server/seed.json. Each endpoint group (ImEndpoints...)
 * registers its paths in the constructor and does the real work on the store. Answers are JSON objects
 * in the shape the app's beans read: error (0 = none), error_code, error_reason, then the result's fields;
 * uploads (/files/...) are answered as full addresses of this server (from the request's Host).
 * Runs alone too: see README ("Replacement API server").
 */
package com.yougeng.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class ApiServer {
    /** Where the seed file lies, from the project root. */
    public static final String SEED = "stubs/server/seed.json";

    /** One endpoint: reads the call, works on the store, returns the result's fields. */
    public interface Endpoint {
        JsonObject handle(Call call) throws ApiError;
    }

    /** A refusal the app shows: error_code and error_reason, and any fields added with with(). */
    public static class ApiError extends Exception {
        final int code;
        final JsonObject fields = new JsonObject();

        public ApiError(int code, String reason) {
            super(reason);
            this.code = code;
        }

        /** One more field of the answer, e.g. the pay_url of a refusal for balance. */
        public ApiError with(String key, String value) {
            fields.addProperty(key, value);
            return this;
        }
    }

    /** One request: its path, parameters (query, form or JSON body) and signed-in user, if any. */
    public static class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        /** This server's address as the caller reached it, e.g. http://127.0.0.1:8080 */
        public final String site;
        final Store store;
        private final String sid;

        Call(String method, String path, Map<String, String> params, String sid, Store store, String site) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.sid = sid;
            this.store = store;
            this.site = site;
        }

        /** The session value the app sent, or null. */
        public String sid() {
            return sid;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String def) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? def : value;
        }

        public int intParam(String name, int def) {
            try {
                return Integer.parseInt(param(name, String.valueOf(def)).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String required(String name) throws ApiError {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(ERROR_PARAM, "缺少参数 " + name);
            }
            return value;
        }

        /** The signed-in user's row, or null. */
        public JsonObject user() {
            return store.userBySid(sid);
        }

        public JsonObject requireUser() throws ApiError {
            JsonObject user = user();
            if (user == null) {
                throw new ApiError(ERROR_LOGIN, "请先登录");
            }
            return user;
        }
    }

    public static final int ERROR_PARAM = -1;
    public static final int ERROR_LOGIN = -1;
    public static final int ERROR_NOT_FOUND = -404;

    public final Store store;
    private final Map<String, Endpoint> routes = new LinkedHashMap<>();
    private HttpServer http;
    private Push push;

    public ApiServer(Store store) {
        this.store = store;
        ImEndpoints.register(this);
        RtcEndpoints.register(this);
        RoomEndpoints.register(this);
        ChatEndpoints.register(this);
        UserEndpoints.register(this);
        FeedEndpoints.register(this);
        Push.register(this);
        TalentGameEndpoints.register(this);
    }

    public void route(String path, Endpoint endpoint) {
        routes.put(path, endpoint);
    }

    /** Starts on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
        push = new Push(store);
        push.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (push != null) {
            push.stop();
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith(Multipart.FILES)) {
            Multipart.serve(exchange, store);
            return;
        }
        if (WebPages.handles(path)) {
            WebPages.serve(exchange, store);
            return;
        }
        JsonObject answer;
        Endpoint endpoint = routes.get(path);
        try {
            if (endpoint == null) {
                throw new ApiError(ERROR_NOT_FOUND, "没有这个接口 " + path);
            }
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            InputStream in = exchange.getRequestBody();
            if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            byte[] body = readAll(in);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && type != null && type.startsWith("multipart/form-data")) {
                Multipart.parse(body, type, params, store);
            } else if (body.length > 0 && type != null && type.contains("json")) {
                for (Map.Entry<String, com.google.gson.JsonElement> e :
                        JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
            String sid = params.get("sid");
            if (sid == null) {
                sid = exchange.getRequestHeaders().getFirst("sid");
            }
            Call call = new Call(exchange.getRequestMethod(), path, params, sid, store,
                    "http://" + exchange.getRequestHeaders().getFirst("Host"));
            synchronized (store) {
                answer = endpoint.handle(call);
            }
            if (answer == null) {
                answer = new JsonObject();
            }
            answer.addProperty("error", 0);
            answer.addProperty("error_code", 0);
            if (!answer.has("error_reason")) {
                answer.addProperty("error_reason", "");
            }
        } catch (ApiError e) {
            answer = e.fields;
            answer.addProperty("error", e.code);
            answer.addProperty("error_code", e.code);
            answer.addProperty("error_reason", e.getMessage());
        } catch (RuntimeException e) {
            answer = new JsonObject();
            answer.addProperty("error", -500);
            answer.addProperty("error_code", -500);
            answer.addProperty("error_reason", String.valueOf(e));
        }
        String host = exchange.getRequestHeaders().getFirst("Host");
        byte[] out = new Gson().toJson(host == null ? answer : addressed(answer, "http://" + host)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * A copy of the answer with every upload path (/files/...) as a full address of this server, as a
     * real server's storage answers; the store keeps the paths.
     */
    static JsonElement addressed(JsonElement value, String base) {
        if (value.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                copy.add(e.getKey(), addressed(e.getValue(), base));
            }
            return copy;
        }
        if (value.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : value.getAsJsonArray()) {
                copy.add(addressed(item, base));
            }
            return copy;
        }
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString() && value.getAsString().startsWith(Multipart.FILES)) {
            return new JsonPrimitive(base + value.getAsString());
        }
        return value;
    }

    static void parseForm(String raw, Map<String, String> into) throws IOException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs alone: [port] [seed file]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer server = new ApiServer(Store.load(args.length > 1 ? args[1] : SEED));
        server.start(port);
        System.out.println("API server on " + server.baseUrl());
    }
}
