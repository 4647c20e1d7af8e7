// Stand-in for Firestore's DocumentSnapshot: a copy of one document as read from the in-memory store.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.util.Date;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() {
        return id;
    }

    public boolean exists() {
        return data != null;
    }

    @SuppressWarnings("unchecked")
    public Map<String, Object> getData() {
        return (Map<String, Object>) FirebaseFirestore.convert(data);
    }

    /**
     * A dotted path such as a.b is looked up as one literal key here, while Firestore's get reads
     * the nested field.
     */
    public Object get(String field) {
        return data == null ? null : FirebaseFirestore.convert(data.get(field));
    }

    public String getString(String field) {
        return (String) get(field);
    }

    public Boolean getBoolean(String field) {
        return (Boolean) get(field);
    }

    public Date getDate(String field) {
        Timestamp timestamp = (Timestamp) get(field);
        return timestamp == null ? null : timestamp.toDate();
    }
}
