// Stand-in for Firestore's FirebaseFirestoreException: the error type handed to an EventListener.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
}
