/*
 * Holds one direction's key, nom, niveau and logo as strings. Only key and nom have setters, so
 * niveau and logo stay as the constructor set them.
 */
package com.dalrinor.appcbi.models;

public class DirectionModel {

    private String key;
    private String nom;
    private String niveau;
    private String logo;
    
    /**
     * The four arguments fill key, nom, niveau and logo in that order, and none of them is checked
     * for null.
     */
    public DirectionModel(String key, String nom, String niveau,String logo) {
        this.key = key;
        this.nom = nom;
        this.niveau = niveau;
        this.logo = logo;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getNom() {
        return nom;
    }

    public String getNiveau() {
        return niveau;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getLogo() {
        return logo;
    }

}
