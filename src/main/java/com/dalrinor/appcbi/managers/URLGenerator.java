package com.dalrinor.appcbi.managers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Construit les URL du web API : url?key=value&key=value, chaque valeur encodée en UTF-8.
 * La propriété système "cbi.api" (ex. http://127.0.0.1:8089), si elle est définie, remplace le
 * schéma et l'hôte de chaque URL.
 */
public class URLGenerator {

    public static String generateUrl(String url, List<KeyValuePair> params) {
        String api = System.getProperty("cbi.api");
        if (api != null && !api.isEmpty()) {
            int path = url.indexOf('/', url.indexOf("://") + 3);
            url = api + (path < 0 ? "" : url.substring(path));
        }
        StringBuilder builder = new StringBuilder(url);
        String separator = "?";
        for (KeyValuePair param : params) {
            builder.append(separator).append(param.getKey()).append('=').append(encode(param.getValue()));
            separator = "&";
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
