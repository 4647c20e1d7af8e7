/*
 * Holds one detail line of history as five fixed strings. dateHeure is kept as text here, and
 * there are no setters.
 */
package com.dalrinor.appcbi.models;

public class HistoriqueDetailsModel {

    private String niveau;
    private String direction;
    private String rapport;

    private String dateHeure;
    private String duree;

    /**
     * Arguments fill niveau, direction, rapport, dateHeure and duree in that order. Nothing is
     * checked or converted.
     */
    public HistoriqueDetailsModel(String niveau,String direction,String rapport,
                                  String dateHeure,String duree){
        this.niveau = niveau;
        this.direction = direction;
        this.rapport = rapport;
        this.dateHeure = dateHeure;
        this.duree = duree;
    }

    public String getDirection() {
        return direction;
    }

    public String getRapport() {
        return rapport;
    }


    public String getDateHeure() {
        return dateHeure;
    }

    public String getDuree() {
        return duree;
    }

    public String getNiveau() {
        return niveau;
    }

}
