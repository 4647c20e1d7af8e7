// Stand-in for Firestore's EventListener: receives snapshots from addSnapshotListener on the main thread.
package com.google.firebase.firestore;

public interface EventListener<T> {
    void onEvent(T value, FirebaseFirestoreException error);
}
