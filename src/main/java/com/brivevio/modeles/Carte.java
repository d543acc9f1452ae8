/*
 * Carte holds one carte row and the CarteItem entries attached to it. getCarteRS builds an
 * instance from the current ResultSet row by column label. The five-argument constructor serves
 * callers that already have the values, and the two paths differ in what they initialise.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Carte {

    private int id;
    private String name;
    private String size_carte;
    private boolean removed;
    private String ref_web;
    private boolean removed_by_admin;
    /**
     * Only the five-argument constructor starts this as an empty list. After getCarteRS or the
     * no-argument constructor it is null until setCarteItems is called, so callers must set it
     * before adding to it.
     */
    private List<CarteItem> carteItems;


    /**
     * Reads ID, NAME, SIZE_CARTE, REMOVED and REF_WEB from the row the cursor is on, so the caller
     * must already have moved the cursor with next(). removed_by_admin is not read and stays
     * false, and a NULL REMOVED column comes back as false from getBoolean.
     */
    public static Carte getCarteRS(ResultSet rs) throws SQLException {
        Carte carte = new Carte();
        carte.setId(rs.getInt("ID"));
        carte.setName(rs.getString("NAME"));
        carte.setSize_carte(rs.getString("SIZE_CARTE"));
        carte.setRemoved(rs.getBoolean("REMOVED"));
        carte.setRef_web(rs.getString("REF_WEB"));
        return carte;
    }

    public Carte(int id, String name, String size_carte, boolean removed, String ref_web) {
        this.id = id;
        this.name = name;
        this.size_carte = size_carte;
        this.removed = removed;
        this.ref_web = ref_web;
        this.carteItems = new ArrayList<>();
    }

    public List<CarteItem> getCarteItems() {
        return carteItems;
    }

    public void setCarteItems(List<CarteItem> carteItems) {
        this.carteItems = carteItems;
    }

    public Carte() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSize_carte() {
        return size_carte;
    }

    public void setSize_carte(String size_carte) {
        this.size_carte = size_carte;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    public boolean isRemoved_by_admin() {
        return removed_by_admin;
    }

    public void setRemoved_by_admin(boolean removed_by_admin) {
        this.removed_by_admin = removed_by_admin;
    }
}
