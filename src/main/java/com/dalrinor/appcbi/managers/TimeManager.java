/*
 * Gives the current date, year and 1-based month, the French month names, and a dd/MM/yyyy HH:mm
 * text form of a date.
 */
package com.dalrinor.appcbi.managers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates courantes et noms des mois, tels que le web API les liste (getMois).
 */
public class TimeManager {

    private static final String[] MOIS = {"Janvier", "Février", "Mars", "Avril", "Mai", "Juin", "Juillet",
            "Août", "Septembre", "Octobre", "Novembre", "Décembre"};

    public static Date CurrentDate() {
        return new Date();
    }

    public static String CurrentYear() {
        return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
    }

    public static int CurrentMonth() {
        // Calendar.MONTH counts from 0, so adding 1 gives 1 for January through 12 for December,
        // the range GetMoisString expects.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static String GetMoisString(int mois) {
        // A mois outside 1..12 throws ArrayIndexOutOfBoundsException.
        return MOIS[mois - 1];
    }

    public static String getDateStringFormat(Date date) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date);
    }
}
