package petstar.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The server's data, in memory: tables of JSON rows keyed by id, and single settings, seeded from
 * the seed*.json files ("{base}" in them stands for the server's own address). Writes change what
 * later reads return.
 */
public class Store {

    private final Map<String, TreeMap<Long, JsonObject>> mTables = new HashMap<>();
    private final Map<String, JsonObject> mSettings = new HashMap<>();
    private final AtomicLong mNextId = new AtomicLong(1000000);

    public Store(List<Path> seeds, String baseUrl) throws IOException {
        for (Path seed : seeds) {
            load(seed, baseUrl);
        }
    }

    private void load(Path seed, String baseUrl) throws IOException {
        String text = new String(Files.readAllBytes(seed), StandardCharsets.UTF_8).replace("{base}", baseUrl);
        JsonObject root = JsonParser.parseString(text).getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : root.entrySet()) {
            if (entry.getValue().isJsonArray()) {
                for (JsonElement row : entry.getValue().getAsJsonArray()) {
                    insert(entry.getKey(), row.getAsJsonObject());
                }
            } else {
                mSettings.put(entry.getKey(), entry.getValue().getAsJsonObject());
            }
        }
    }

    public synchronized JsonObject setting(String name) {
        return mSettings.get(name);
    }

    public synchronized TreeMap<Long, JsonObject> table(String name) {
        TreeMap<Long, JsonObject> table = mTables.get(name);
        if (table == null) {
            table = new TreeMap<>();
            mTables.put(name, table);
        }
        return table;
    }

    public synchronized JsonObject get(String table, long id) {
        return table(table).get(id);
    }

    public synchronized JsonObject require(String table, long id) {
        JsonObject row = get(table, id);
        if (row == null) {
            throw new ApiError(ApiError.NOT_FOUND, "No such " + table + ": " + id);
        }
        return row;
    }

    /** Adds the row under its "id" (or "uid"), giving it a new id where it has none. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        String key = row.has("uid") && !row.has("id") ? "uid" : "id";
        long id;
        if (row.has(key)) {
            id = row.get(key).getAsLong();
            mNextId.set(Math.max(mNextId.get(), id + 1));
        } else {
            id = mNextId.getAndIncrement();
            row.addProperty(key, id);
        }
        table(table).put(id, row);
        return row;
    }

    public synchronized JsonObject remove(String table, long id) {
        return table(table).remove(id);
    }

    public long newId() {
        return mNextId.getAndIncrement();
    }

    /** The rows whose field equals the value. */
    public synchronized List<JsonObject> where(String table, String field, Object value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject row : table(table).values()) {
            JsonElement e = row.get(field);
            if (e != null && !e.isJsonNull() && e.getAsString().equals(String.valueOf(value))) {
                rows.add(row);
            }
        }
        return rows;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray array = new JsonArray();
        for (JsonObject row : rows) {
            array.add(row.deepCopy());
        }
        return array;
    }
}
