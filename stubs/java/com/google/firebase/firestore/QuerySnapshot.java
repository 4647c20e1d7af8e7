// Stand-in for Firestore's QuerySnapshot: the documents a query matched, in the query's order.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Only iteration and isEmpty exist here, while Firestore's QuerySnapshot also offers getDocuments
 * and size.
 */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {
    private final List<QueryDocumentSnapshot> documents = new ArrayList<>();

    QuerySnapshot(List<Map.Entry<String, Map<String, Object>>> rows) {
        for (Map.Entry<String, Map<String, Object>> row : rows) documents.add(new QueryDocumentSnapshot(row.getKey(), row.getValue()));
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return documents.iterator();
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }
}
