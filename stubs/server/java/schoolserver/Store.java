// Stand-in (stub) for the school's real REST server: the in-memory data, loaded from seed.json.
package schoolserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

/**
 * The seed as one JsonObject whose top-level arrays are tables of rows with a "pk". The helpers
 * lock the store; a route that reads and then changes rows wraps both in synchronized (store).
 */
public class Store {
    private final JsonObject root;

    public Store(JsonObject root) {
        this.root = root;
    }

    public static Store load(File file) throws IOException {
        try (Reader in = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return new Store(JsonParser.parseReader(in).getAsJsonObject());
        }
    }

    /** A top-level object of the seed, such as "school". */
    public synchronized JsonObject object(String name) {
        return root.has(name) ? root.getAsJsonObject(name) : null;
    }

    /** A top-level array, made empty when the seed has none. */
    public synchronized JsonArray array(String name) {
        if (!root.has(name)) {
            root.add(name, new JsonArray());
        }
        return root.getAsJsonArray(name);
    }

    public synchronized JsonObject find(String array, long pk) {
        return findBy(array, "pk", pk);
    }

    /** The first row whose field has this value (compared as text). */
    public synchronized JsonObject findBy(String array, String field, Object value) {
        for (JsonObject row : where(array, r -> true)) {
            if (value != null && value.toString().equals(str(row, field))) {
                return row;
            }
        }
        return null;
    }

    /** The rows that pass the test, in seed order; a new list of the stored rows themselves. */
    public synchronized List<JsonObject> where(String array, Predicate<JsonObject> test) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : array(array)) {
            if (e.isJsonObject() && test.test(e.getAsJsonObject())) {
                rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    public synchronized long nextPk(String array) {
        long max = 0;
        for (JsonObject row : where(array, r -> true)) {
            max = Math.max(max, lng(row, "pk", 0));
        }
        return max + 1;
    }

    /** Adds a row, giving it the next pk when it has none; returns the row. */
    public synchronized JsonObject insert(String array, JsonObject row) {
        if (!row.has("pk")) {
            row.addProperty("pk", nextPk(array));
        }
        array(array).add(row);
        return row;
    }

    public synchronized boolean remove(String array, long pk) {
        JsonObject row = find(array, pk);
        return row != null && array(array).remove(row);
    }

    /** The student or staff row of a users row: its user_type names the table, its pk the row. */
    public synchronized JsonObject person(JsonObject user) {
        if (user == null) {
            return null;
        }
        return find("student".equals(str(user, "user_type")) ? "students" : "staff", lng(user, "pk", -1));
    }

    /** rows[offset, offset + limit) as a JsonArray; a limit of 0 or less means all the rest. */
    public static JsonArray page(List<? extends JsonElement> rows, int offset, int limit) {
        JsonArray out = new JsonArray();
        int from = Math.max(0, offset);
        int to = limit <= 0 ? rows.size() : (int) Math.min(rows.size(), (long) from + limit);
        for (int i = from; i < to; i++) {
            out.add(rows.get(i));
        }
        return out;
    }

    /** True when search is empty or any of the fields contains it, ignoring case. */
    public static boolean matches(JsonObject row, String search, String... fields) {
        if (search == null || search.trim().isEmpty()) {
            return true;
        }
        String needle = search.trim().toLowerCase(Locale.ROOT);
        for (String field : fields) {
            String value = str(row, field);
            if (value != null && value.toLowerCase(Locale.ROOT).contains(needle)) {
                return true;
            }
        }
        return false;
    }

    public static List<JsonObject> search(List<JsonObject> rows, String search, String... fields) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            if (matches(row, search, fields)) {
                out.add(row);
            }
        }
        return out;
    }

    /** A new object with copies of the row's values of these fields (null where the row has none). */
    public static JsonObject pick(JsonObject row, String... fields) {
        JsonObject out = new JsonObject();
        for (String field : fields) {
            out.add(field, row.has(field) ? row.get(field).deepCopy() : JsonNull.INSTANCE);
        }
        return out;
    }

    /** A field as text, null when missing, null or not a plain value. */
    public static String str(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || !e.isJsonPrimitive() ? null : e.getAsString();
    }

    public static long lng(JsonObject row, String field, long fallback) {
        try {
            String s = str(row, field);
            return s == null ? fallback : Long.parseLong(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static boolean bool(JsonObject row, String field) {
        return Boolean.parseBoolean(str(row, field));
    }
}
