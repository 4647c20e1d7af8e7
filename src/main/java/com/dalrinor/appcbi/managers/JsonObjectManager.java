/*
 * Copies org.json values into Java collections: raw lists of elements or of their strings,
 * insertion-ordered maps, and a map from each key to a list of doubles.
 */
package com.dalrinor.appcbi.managers;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Conversions des réponses JSON du web API.
 */
public class JsonObjectManager {

    public static List MapKeySetToList(Map map) {
        return new ArrayList(map.keySet());
    }

    public static ArrayList toArrayList(JSONArray array) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            // opt does not throw, and a JSON null stays as JSONObject.NULL rather than becoming
            // Java null.
            list.add(array.opt(i));
        }
        return list;
    }

    /**
     * Garde l'ordre du serveur (les mois dans l'ordre du calendrier).
     */
    public static HashMap<String, Object> toHashMap(JSONObject object) {
        // The declared type is HashMap but the instance is a LinkedHashMap, so callers iterating
        // it see keys in the order keys() returned them.
        HashMap<String, Object> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.opt(key));
        }
        return map;
    }

    /**
     * label -> valeurs, dans l'ordre du serveur.
     */
    public static Map<String, List<Double>> convertToMapStringDouble(JSONObject object) throws JSONException {
        Map<String, List<Double>> map = new LinkedHashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // getJSONArray and getDouble throw JSONException when a value is not an array or an
            // element is neither a number nor a numeric string, so one bad entry fails the whole
            // conversion.
            JSONArray values = object.getJSONArray(key);
            List<Double> list = new ArrayList<>();
            for (int i = 0; i < values.length(); i++) {
                list.add(values.getDouble(i));
            }
            map.put(key, list);
        }
        return map;
    }

    public static List convertToList(JSONArray array) {
        List list = new ArrayList();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
