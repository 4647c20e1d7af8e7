/*
 * Turns loose Firestore field values into Strings, lists and maps, and keeps the signed-in user as
 * static state. setUserDetails builds a UserModel from a users document, and screens read it back
 * through getAuthenticatedUser.
 */
package com.dalrinor.appcbi.managers;

import com.dalrinor.appcbi.models.UserModel;
import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lecture des valeurs Firestore et utilisateur connecté.
 */
public class FirebaseManager {

    /**
     * Shared by the whole process and replaced on each setUserDetails call; null before the first
     * one.
     */
    private static UserModel authenticatedUser;

    public static String getValue(Object value) {
        // Any non-null value becomes its toString; for example, a Long 5 gives "5".
        return value == null ? null : value.toString();
    }

    public static ArrayList getArray(Object value) {
        return value instanceof List ? new ArrayList((List) value) : new ArrayList();
    }

    /**
     * Construit l'utilisateur connecté depuis son document users/{ad2000}.
     */
    public static void setUserDetails(DocumentSnapshot document) {
        authenticatedUser = new UserModel(document.getId(),
                getValue(document.get("uid")),
                getValue(document.get("nom")),
                getValue(document.get("statut")),
                getMap(document.get("pole")),
                getMap(document.get("societe")),
                getArray(document.get("direction")),
                getMap(document.get("consolide")));
    }

    public static UserModel getAuthenticatedUser() {
        return authenticatedUser;
    }

    private static Map getMap(Object value) {
        return value instanceof Map ? (Map) value : new HashMap();
    }
}
