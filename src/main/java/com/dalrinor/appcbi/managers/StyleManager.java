/*
 * Derives report colors from the "mode" preference. getModeRapport maps "dark" to dark and every
 * other value to white, and the two color getters return hex strings based on that result.
 */
package com.dalrinor.appcbi.managers;

import android.content.Context;
import android.widget.ImageView;

/**
 * Mode d'affichage des rapports ("dark" ou "white") et couleurs qui en découlent.
 */
public class StyleManager {

    private static String style = "white";

    public static void setStyle(String mode) {
        style = mode;
    }

    public static void setStyleModelDark() {
        style = "dark";
    }

    public static void setStyleModelWhite() {
        style = "white";
    }

    public static String getModeRapport(Context context) {
        return SharedPreferenceManager.getString(context, "mode", "white").equals("dark") ? "dark" : "white";
    }

    public static String getFontColorRapport(Context context) {
        // Example: mode "dark" gives #FFFFFF text on #2B2B2B, while a missing or any other mode
        // gives #333333 on #FFFFFF.
        return getModeRapport(context).equals("dark") ? "#FFFFFF" : "#333333";
    }

    public static String getBackgroundRapport(Context context) {
        return getModeRapport(context).equals("dark") ? "#2B2B2B" : "#FFFFFF";
    }

    public static void setImgRessource(String name, Context context, ImageView imageView) {
        // Drawable names are looked up in lowercase, so "Logo" finds logo. getIdentifier returns 0
        // when no drawable has that name.
        imageView.setImageResource(context.getResources().getIdentifier(name.toLowerCase(), "drawable", context.getPackageName()));
    }

    public static void setImgRessourceTable(String name, Context context, ImageView imageView) {
        setImgRessource(name, context, imageView);
    }
}
