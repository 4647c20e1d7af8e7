// Stand-in for Firestore's ListenerRegistration: the handle addSnapshotListener returns; remove() stops the listener.
package com.google.firebase.firestore;

public interface ListenerRegistration {
    void remove();
}
