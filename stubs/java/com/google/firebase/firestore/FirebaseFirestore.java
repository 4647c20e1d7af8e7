// Stand-in for Cloud Firestore: documents kept in memory, seeded from a JSON file, with the queries and listeners the app uses.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.Timestamp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final TreeMap<String, Map<String, Object>> documents = new TreeMap<>();
    private final List<Watch<?>> watches = new ArrayList<>();

    abstract static class Watch<T> {
        final EventListener<T> listener;
        Object last;
        volatile boolean removed;

        Watch(EventListener<T> listener) {
            this.listener = listener;
        }

        abstract Object state();

        abstract T snapshot(Object state);

        /**
         * The listener always gets null as its exception here, whereas Firestore passes a
         * FirebaseFirestoreException on failures such as denied permission.
         */
        void deliver(Object state) {
            T value = snapshot(state);
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!removed) listener.onEvent(value, null);
            });
        }
    }

    /**
     * Unlike Firestore, which reads from its backend, the store starts from the JSON file named by
     * the firestore.seed system property; a missing file leaves it empty and an unreadable or
     * malformed one throws IllegalStateException.
     */
    private FirebaseFirestore() {
        File seed = new File(System.getProperty("firestore.seed", "stubs/data/firestore-seed.json"));
        if (!seed.exists()) return;
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> names = root.keys(); names.hasNext(); ) {
                String name = names.next();
                load(name, root.getJSONObject(name));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read the Firestore seed " + seed, e);
        }
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    // Tests reload the seed: the next getInstance() starts a fresh store.
    public static synchronized void reset() {
        instance = null;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    @SuppressWarnings("unchecked")
    private void load(String collection, JSONObject docs) throws JSONException {
        for (Iterator<String> ids = docs.keys(); ids.hasNext(); ) {
            String id = ids.next(), path = collection + "/" + id;
            JSONObject doc = docs.getJSONObject(id);
            // The __collections__ key holds nested collections, so it is removed before the rest
            // of the object is stored as the document's fields.
            JSONObject subs = (JSONObject) doc.remove("__collections__");
            documents.put(path, (Map<String, Object>) convert(fromJson(doc)));
            if (subs == null) continue;
            for (Iterator<String> names = subs.keys(); names.hasNext(); ) {
                String name = names.next();
                load(path + "/" + name, subs.getJSONObject(name));
            }
        }
    }

    private static Object fromJson(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // In the seed, an object whose only key is __timestamp becomes a Timestamp parsed as
            // an ISO-8601 instant.
            if (object.length() == 1 && object.has("__timestamp")) {
                return new Timestamp(Date.from(Instant.parse(object.getString("__timestamp"))));
            }
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(fromJson(((JSONArray) value).get(i)));
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    // A deep copy in Firestore's types: Date -> Timestamp, whole numbers -> Long, Float -> Double.
    static Object convert(Object value) {
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
        if (value instanceof Float) return ((Float) value).doubleValue();
        if (value instanceof Date) return new Timestamp((Date) value);
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) map.put(e.getKey().toString(), convert(e.getValue()));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) list.add(convert(o));
            return list;
        }
        return value;
    }

    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        return Objects.equals(a, b);
    }

    // Firestore's order across types: null, booleans, numbers, timestamps, strings, then the rest.
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compare(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof Comparable) return ((Comparable) a).compareTo(b);
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof Timestamp) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    @SuppressWarnings("unchecked")
    synchronized Map<String, Object> read(String path) {
        return (Map<String, Object>) convert(documents.get(path));
    }

    @SuppressWarnings("unchecked")
    synchronized List<Map.Entry<String, Map<String, Object>>> list(String collection) {
        List<Map.Entry<String, Map<String, Object>>> rows = new ArrayList<>();
        String prefix = collection + "/";
        for (Map.Entry<String, Map<String, Object>> e : documents.tailMap(prefix).entrySet()) {
            if (!e.getKey().startsWith(prefix)) break;
            String id = e.getKey().substring(prefix.length());
            if (id.indexOf('/') < 0) rows.add(new AbstractMap.SimpleEntry<>(id, (Map<String, Object>) convert(e.getValue())));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    synchronized void write(String path, Object data, boolean merge) {
        Map<String, Object> value = (Map<String, Object>) convert(data);
        Map<String, Object> old = documents.get(path);
        if (merge && old != null) merge(old, value);
        else documents.put(path, value);
        for (Watch<?> watch : watches) {
            Object state = watch.state();
            if (!Objects.equals(state, watch.last)) {
                watch.last = state;
                watch.deliver(state);
            }
        }
    }

    // As Firestore's merge: nested maps are merged field by field, any other value (or an empty map) replaces.
    @SuppressWarnings("unchecked")
    private static void merge(Map<String, Object> into, Map<String, Object> from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            Object current = into.get(e.getKey());
            if (current instanceof Map && e.getValue() instanceof Map && !((Map<?, ?>) e.getValue()).isEmpty()) {
                merge((Map<String, Object>) current, (Map<String, Object>) e.getValue());
            } else {
                into.put(e.getKey(), e.getValue());
            }
        }
    }

    synchronized ListenerRegistration listen(Watch<?> watch) {
        watches.add(watch);
        watch.last = watch.state();
        watch.deliver(watch.last);
        return () -> {
            synchronized (this) {
                watch.removed = true;
                watches.remove(watch);
            }
        };
    }
}
