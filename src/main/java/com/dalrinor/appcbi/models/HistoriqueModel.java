/*
 * Holds one history entry: who (pic, ad2000, nom, description), where (niveau, direction, company,
 * rapport), when (dateHeure) and for how long (duree). There are only getters, so every value is
 * fixed once built.
 */
package com.dalrinor.appcbi.models;

import java.util.Date;

public class HistoriqueModel {

    private String ad2000;
    private String pic;
    private String nom;
    private String description;
    private String niveau;
    private String direction;
    private String company;
    private String rapport;
    /**
     * A java.util.Date rather than text. The getter returns this same object, so changing it
     * through the getter also changes the entry.
     */
    private Date dateHeure;
    private String duree;

    /**
     * The parameter order differs from the field order. pic comes before ad2000, and company is
     * last after duree, so callers must follow this order.
     */
    public HistoriqueModel(String pic,String ad2000,String nom,String description,String niveau,String direction,String rapport,
                           Date dateHeure,String duree,String company){
        this.pic = pic;
        this.ad2000 = ad2000;
        this.nom = nom;
        this.description = description;
        this.niveau = niveau;
        this.direction = direction;
        this.rapport = rapport;
        this.dateHeure = dateHeure;
        this.duree = duree;
        this.company = company;
    }
    public String getAd2000() {
        return ad2000;
    }
    public String getPic() {
        return pic;
    }

    public String getDirection() {
        return direction;
    }

    public String getRapport() {
        return rapport;
    }


    public Date getDateHeure() {
        return dateHeure;
    }

    public String getDuree() {
        return duree;
    }

    public String getNom() {
        return nom;
    }

    public String getDescription() {
        return description;
    }

    public String getNiveau() {
        return niveau;
    }

    public String getCompany() {
        return company;
    }
}
