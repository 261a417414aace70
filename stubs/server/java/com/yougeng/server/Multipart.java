/*
 * Uploads for the replacement API server (stand-in, see ApiServer): parses multipart/form-data
 * bodies (text fields become parameters, each file is kept in the store's "files" table and its
 * parameter becomes the file's URL path /files/<id>) and serves the stored files back as bytes.
 */
package com.yougeng.server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

class Multipart {
    static final String FILES = "/files/";

    static void parse(byte[] body, String contentType, Map<String, String> params, Store store) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int at = text.indexOf(boundary);
        while (at >= 0) {
            int start = at + boundary.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(start, headersEnd);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            byte[] content = text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            if (name != null) {
                if (fileName != null) {
                    JsonObject file = new JsonObject();
                    file.addProperty("name", fileName);
                    file.addProperty("data", Base64.getEncoder().encodeToString(content));
                    params.put(name, FILES + store.insert("files", file).get("id").getAsInt() + "/" + fileName);
                } else {
                    params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            at = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 2;
        return headers.substring(from, headers.indexOf('"', from));
    }

    /** GET /files/<id>/<name>: the stored bytes, or 404. */
    static void serve(HttpExchange exchange, Store store) throws IOException {
        String rest = exchange.getRequestURI().getPath().substring(FILES.length());
        JsonObject file = null;
        try {
            synchronized (store) {
                file = store.find("files", Integer.parseInt(rest.split("/")[0]));
            }
        } catch (NumberFormatException ignored) {
        }
        byte[] out = file == null ? new byte[0] : Base64.getDecoder().decode(file.get("data").getAsString());
        exchange.sendResponseHeaders(file == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
