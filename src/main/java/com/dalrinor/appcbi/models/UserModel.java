/*
 * Holds one user's profile as supplied to the constructor; only the name can be changed
 * afterwards, through setNom.
 */
package com.dalrinor.appcbi.models;

import java.util.ArrayList;
import java.util.Map;

public class UserModel {

    private String ad2000;
    private String uid;
    private String nom;
    private String statut;
    private Map pole;
    private Map societe;
    private ArrayList direction;
    private Map consolide;

    /**
     * Getters return the stored Map and ArrayList references themselves, so changes a caller makes
     * through them show up in this object.
     */
    public UserModel(String ad2000, String uid, String nom, String statut, Map pole, Map societe, ArrayList direction, Map consolide) {
        this.ad2000 = ad2000;
        this.uid = uid;
        this.nom = nom;
        this.statut = statut;
        this.pole = pole;
        this.societe = societe;
        this.direction = direction;
        this.consolide = consolide;
    }

    public String getAd2000() {
        return ad2000;
    }


    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getStatut() {
        return statut;
    }

    public ArrayList getDirection() {
        return direction;
    }

    public Map getConsolide() {
        return consolide;
    }

    public Map getPole() {
        return pole;
    }

    public Map getSociete() {
        return societe;
    }


}
