// Stand-in for Firebase Auth: e-mail/password accounts kept in memory, results handed back as real Tasks.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    // Tests start over: no accounts, nobody signed in.
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        // Failures are plain Exceptions here, where Firebase gives FirebaseAuth exception
        // subclasses such as FirebaseAuthInvalidUserException.
        if (!users.containsKey(email)) return Tasks.forException(new Exception("There is no user record for " + email));
        if (!passwords.get(email).equals(password)) return Tasks.forException(new Exception("The password is invalid"));
        currentUser = users.get(email);
        return Tasks.forResult(new AuthResult() {});
    }

    /**
     * No e-mail format or password length is checked here, while Firebase rejects passwords under
     * six characters.
     */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) return Tasks.forException(new Exception("The email address is already in use: " + email));
        currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28), email);
        users.put(email, currentUser);
        passwords.put(email, password);
        return Tasks.forResult(new AuthResult() {});
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
