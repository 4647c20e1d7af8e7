/*
 * Holds a pole's key, nom, image and direction list, set once in the constructor and read through
 * getters. getDirectionPole returns the stored list itself, so callers can change it.
 */
package com.dalrinor.appcbi.models;

import java.util.ArrayList;

/**
 * Modèle pôle
 */
public class PoleModel {

    private String key;
    private String nom;
    private String image;
    private ArrayList directionPole;

    public PoleModel(String key, String nom, String image, ArrayList directionPole) {
        this.key = key;
        this.nom = nom;
        this.image = image;
        this.directionPole = directionPole;
    }

    public String getKey() {
        return key;
    }

    public String getNom() {
        return nom;
    }

    public String getImage() {
        return image;
    }

    public ArrayList getDirectionPole() {
        return directionPole;
    }
}
