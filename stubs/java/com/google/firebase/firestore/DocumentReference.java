// Stand-in for Firestore's DocumentReference: reads, writes and watches one document of the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore db;
    final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, path + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(getId(), db.read(path)));
    }

    public Task<Void> set(Object data) {
        db.write(path, data, false);
        return Tasks.forResult(null);
    }

    /**
     * Any SetOptions is treated as a full merge here; Firestore's mergeFields options merge only
     * the listed fields.
     */
    public Task<Void> set(Object data, SetOptions options) {
        db.write(path, data, true);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return db.listen(new FirebaseFirestore.Watch<DocumentSnapshot>(listener) {
            @Override
            Object state() {
                return db.read(path);
            }

            @Override
            @SuppressWarnings("unchecked")
            DocumentSnapshot snapshot(Object state) {
                return new DocumentSnapshot(getId(), (Map<String, Object>) state);
            }
        });
    }
}
