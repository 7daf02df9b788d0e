package backend;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** The back-end stand-in's state: named tables of rows, seeded from seed.json (stubs/backend/data). */
public final class Store {
    private static final Map<String, List<Map<String, Object>>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1000);

    private Store() {
    }

    /** Drops all state and loads the seed again: { "area": { "table": [ {row}, ... ] }, ... }. */
    public static synchronized void reset() {
        TABLES.clear();
        IDS.set(1000);
        try (Reader r = new InputStreamReader(Store.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)) {
            Map<String, Map<String, List<Map<String, Object>>>> areas = new Gson().fromJson(r,
                    new TypeToken<Map<String, Map<String, List<Map<String, Object>>>>>() { }.getType());
            for (Map<String, List<Map<String, Object>>> area : areas.values()) {
                for (Map.Entry<String, List<Map<String, Object>>> t : area.entrySet()) {
                    List<Map<String, Object>> rows = table(t.getKey());
                    for (Map<String, Object> row : t.getValue()) {
                        Map<String, Object> copy = new LinkedHashMap<>();
                        row.forEach((k, v) -> copy.put(k, plain(v)));
                        rows.add(copy);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
    }

    /** Gson reads every number as a double: whole numbers become longs again. */
    private static Object plain(Object v) {
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) {
            return ((Double) v).longValue();
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) {
                out.add(plain(o));
            }
            return out;
        }
        if (v instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            ((Map<?, ?>) v).forEach((k, x) -> out.put(String.valueOf(k), plain(x)));
            return out;
        }
        return v;
    }

    public static synchronized List<Map<String, Object>> table(String name) {
        return TABLES.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public static String nextId() {
        return String.valueOf(IDS.incrementAndGet());
    }

    /** Rows of a table whose column equals the value (compared as text). */
    public static synchronized List<Map<String, Object>> where(String table, String column, Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) {
            if (String.valueOf(row.get(column)).equals(String.valueOf(value))) {
                out.add(row);
            }
        }
        return out;
    }

    /** Whether a value of some row holds the text (a picture path, say). */
    public static synchronized boolean names(String text) {
        for (List<Map<String, Object>> rows : TABLES.values()) {
            for (Map<String, Object> row : rows) {
                if (String.valueOf(row).contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Map<String, Object> first(String table, String column, Object value) {
        List<Map<String, Object>> rows = where(table, column, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put(String.valueOf(kv[i]), kv[i + 1]);
        }
        return m;
    }
}
