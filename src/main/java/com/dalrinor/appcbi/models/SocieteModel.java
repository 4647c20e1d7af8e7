/*
 * Holds a company's key, nom, poleRef, image, id_odoo and its list of directions. Only key, nom
 * and poleRef can be changed after construction.
 */
package com.dalrinor.appcbi.models;

import java.util.ArrayList;

/**
 * Modèle societé
 */
public class SocieteModel {

    private String key;
    private String nom;
    private String poleRef;
    private String image;
    /**
     * A raw ArrayList with no element type, so callers must cast whatever they read from
     * getDirectionSociete.
     */
    private ArrayList directionSociete;
    private String id_odoo;

    /**
     * id_odoo comes before directionSociete in the arguments, although the fields are declared the
     * other way round.
     */
    public SocieteModel(String key,String nom,String poleRef,
                        String image,String id_odoo,ArrayList directionSociete){
        this.key = key;
        this.nom = nom;
        this.poleRef=poleRef;
        this.image=image;
        this.id_odoo=id_odoo;
        this.directionSociete = directionSociete;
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

    public String getImage() {
        return image;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public ArrayList getDirectionSociete() {
        return directionSociete;
    }

    public String getPoleRef() {
        return poleRef;
    }

    public void setPoleRef(String poleRef) {
        this.poleRef = poleRef;
    }

    public String getId_odoo() {
        return id_odoo;
    }
}
