/*
 * The replacement API server's in-memory store (stand-in, see ApiServer): named tables of JSON rows,
 * each row with an int "id", loaded from the seed file, plus the signed-in sessions.
 */
package com.yougeng.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();

    /** Loads the seed file and every seed-*.json beside it (one per area), table by table. */
    public static Store load(String seedFile) throws IOException {
        Store store = new Store();
        List<Path> files = new ArrayList<>();
        files.add(Paths.get(seedFile));
        try (DirectoryStream<Path> more = Files.newDirectoryStream(Paths.get(seedFile).toAbsolutePath().getParent(), "seed-*.json")) {
            for (Path file : more) {
                files.add(file);
            }
        }
        for (Path file : files) {
            JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
                for (JsonElement row : table.getValue().getAsJsonArray()) {
                    store.table(table.getKey()).add(row.getAsJsonObject());
                }
            }
        }
        return store;
    }

    public List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(name, rows);
        }
        return rows;
    }

    public JsonObject find(String table, int id) {
        for (JsonObject row : table(table)) {
            if (row.has("id") && row.get("id").getAsInt() == id) {
                return row;
            }
        }
        return null;
    }

    /** Adds the row with the next free id, which it returns in the row. */
    public JsonObject insert(String table, JsonObject row) {
        int max = 0;
        for (JsonObject other : table(table)) {
            max = Math.max(max, other.get("id").getAsInt());
        }
        row.addProperty("id", max + 1);
        table(table).add(row);
        return row;
    }

    public boolean remove(String table, int id) {
        return table(table).remove(find(table, id));
    }

    /** A new session for the user: "<id>s<random>", the shape the app checks for. */
    public String openSession(int userId) {
        String sid = userId + "s" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, userId);
        return sid;
    }

    public void closeSession(String sid) {
        sessions.remove(sid);
    }

    public JsonObject userBySid(String sid) {
        Integer id = sid == null ? null : sessions.get(sid);
        return id == null ? null : find("users", id);
    }

    /** Rows as a JSON array, e.g. for a list field of a result. */
    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row);
        }
        return array;
    }
}
