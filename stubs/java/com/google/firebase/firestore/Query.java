// Stand-in for Firestore's Query: equality and array-contains-any filters and ordering over a collection of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore db;
    final String path;
    private final List<Predicate<Map<String, Object>>> filters = new ArrayList<>();
    private final List<String> orderFields = new ArrayList<>();
    private final List<Integer> orderSigns = new ArrayList<>();

    Query(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query with(Predicate<Map<String, Object>> filter, String orderField, int orderSign) {
        Query query = new Query(db, path);
        query.filters.addAll(filters);
        query.orderFields.addAll(orderFields);
        query.orderSigns.addAll(orderSigns);
        query.filters.add(filter);
        if (orderField != null) {
            query.orderFields.add(orderField);
            query.orderSigns.add(orderSign);
        }
        return query;
    }

    public Query whereEqualTo(String field, Object value) {
        Object wanted = FirebaseFirestore.convert(value);
        return with(doc -> doc.containsKey(field) && FirebaseFirestore.same(doc.get(field), wanted), null, 0);
    }

    public Query whereArrayContainsAny(String field, List<?> values) {
        // Any non-empty list is taken here, while Firestore also rejects a list longer than its
        // fixed limit for array-contains-any and a second array-contains-any filter in the same
        // query.
        if (values.isEmpty()) throw new IllegalArgumentException("Invalid Query. A non-empty array is required for 'array_contains_any' filters.");
        List<?> wanted = (List<?>) FirebaseFirestore.convert(values);
        return with(doc -> doc.get(field) instanceof List && ((List<?>) doc.get(field)).stream()
                .anyMatch(v -> wanted.stream().anyMatch(w -> FirebaseFirestore.same(v, w))), null, 0);
    }

    public Query orderBy(String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    // As in Firestore, a document without the field is left out of an ordered query.
    public Query orderBy(String field, Direction direction) {
        return with(doc -> doc.containsKey(field), field, direction == Direction.DESCENDING ? -1 : 1);
    }

    List<Map.Entry<String, Map<String, Object>>> run() {
        List<Map.Entry<String, Map<String, Object>>> rows = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> row : db.list(path)) {
            if (filters.stream().allMatch(f -> f.test(row.getValue()))) rows.add(row);
        }
        rows.sort((a, b) -> {
            int sign = 1;
            for (int i = 0; i < orderFields.size(); i++) {
                sign = orderSigns.get(i);
                int c = FirebaseFirestore.compare(a.getValue().get(orderFields.get(i)), b.getValue().get(orderFields.get(i)));
                if (c != 0) return sign * c;
            }
            return sign * a.getKey().compareTo(b.getKey());
        });
        return rows;
    }

    public Task<QuerySnapshot> get() {
        // The task is already complete with the result when returned, while Firestore's task
        // completes later, once the read from the server or the cache is done.
        return Tasks.forResult(new QuerySnapshot(run()));
    }

    public ListenerRegistration addSnapshotListener(EventListener<QuerySnapshot> listener) {
        return db.listen(new FirebaseFirestore.Watch<QuerySnapshot>(listener) {
            @Override
            Object state() {
                return run();
            }

            @Override
            @SuppressWarnings("unchecked")
            QuerySnapshot snapshot(Object state) {
                return new QuerySnapshot((List<Map.Entry<String, Map<String, Object>>>) state);
            }
        });
    }
}
