package com.dalrinor.appcbi.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Préférences par défaut de l'application. saveString et deletePreference écrivent dans celles du
 * dernier contexte passé à getString.
 */
public class SharedPreferenceManager {

    private static SharedPreferences preferences;

    public static String getString(Context context, String key, String defaultValue) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return preferences.getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void deletePreference(String key) {
        preferences.edit().remove(key).apply();
    }
}
