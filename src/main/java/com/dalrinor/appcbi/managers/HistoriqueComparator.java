/*
 * Sorts history entries newest first by comparing h2's dateHeure to h1's, the reverse of their
 * natural order.
 */
package com.dalrinor.appcbi.managers;

import com.dalrinor.appcbi.models.HistoriqueModel;

import java.util.Comparator;

/**
 * Visite la plus récente en premier.
 */
public class HistoriqueComparator implements Comparator<HistoriqueModel> {

    @Override
    public int compare(HistoriqueModel h1, HistoriqueModel h2) {
        return h2.getDateHeure().compareTo(h1.getDateHeure());
    }
}
