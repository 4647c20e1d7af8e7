package com.dalrinor.appcbi.managers;

/**
 * Un paramètre de requête (clé=valeur) d'un appel au web API.
 */
public class KeyValuePair {

    private String key;
    private String value;

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
