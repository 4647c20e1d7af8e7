/*
 * Holds the description of one report: its key and nom, its niveau with niveauRef, a layoutId, the
 * directionRef it belongs to, a map of graphs, display settings (theme, background, font_color)
 * and a primary flag. Every field except primaryRapport has a getter and a setter, so the flag is
 * fixed once the object is built.
 */
package com.dalrinor.appcbi.models;

import java.util.Map;

/**
 * Modèle de rapport
 */
public class RapportModel {

    private String key;
    private String nom;
    private String niveau;
    /**
     * niveauRef and directionRef are kept alongside niveau and are only stored here. Nothing in
     * this class checks that they match.
     */
    private String niveauRef;
    private String layoutId;
    private String directionRef;
    /**
     * getGraphs and setGraphs pass this same map object in and out, so changes made through either
     * one are visible to all holders.
     */
    private Map<String, String> graphs;
    private String theme;
    /**
     * background and font_color are stored as given with no parsing, so an invalid color string is
     * only noticed by whatever code parses it later.
     */
    private String background;
    private String font_color;
    /**
     * The only field without a setter, read back with isPrimaryRapport.
     */
    private boolean primaryRapport;

    /**
     * Eleven arguments in field order, ending with the primary flag. Null values are accepted for
     * every object argument.
     */
    public RapportModel(String key,String nom,String niveau,String niveauRef,String layoutId,String directionRef,Map<String, String> graphs,String theme,String background,String font_color,boolean primaryRapport){
        this.key = key;
        this.nom = nom;
        this.niveau = niveau;
        this.niveauRef = niveauRef;
        this.layoutId = layoutId;
        this.directionRef = directionRef;
        this.graphs = graphs;
        this.theme = theme;
        this.background = background;
        this.font_color = font_color;
        this.primaryRapport = primaryRapport;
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

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getNiveau() {
        return niveau;
    }

    public void setNiveau(String niveau) {
        this.niveau = niveau;
    }

    public String getNiveauRef() {
        return niveauRef;
    }

    public void setNiveauRef(String niveauRef) {
        this.niveauRef = niveauRef;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public String getDirectionRef() {
        return directionRef;
    }

    public void setDirectionRef(String directionRef) {
        this.directionRef = directionRef;
    }

    public Map<String, String> getGraphs() {
        return graphs;
    }

    public void setGraphs(Map<String, String> graphs) {
        this.graphs = graphs;
    }

    public String getTheme() {
        return theme;
    }

    public void setTheme(String theme) {
        this.theme = theme;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getFont_color() {
        return font_color;
    }

    public void setFont_color(String font_color) {
        this.font_color = font_color;
    }

    public boolean isPrimaryRapport() {
        return primaryRapport;
    }
}
