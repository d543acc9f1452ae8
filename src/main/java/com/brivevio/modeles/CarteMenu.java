/*
 * CarteMenu describes one carte slot inside a menu, with its order, count, size and web reference,
 * and collects the Product entries offered in that slot. Instances come from getCarteMenu for
 * query rows or from either constructor. productsList is ready for adding in every case.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CarteMenu {


    private int id_carte;
    private int id_item;
    private String name;
    private int carte_order;
    private int number_carte;
    private int index_carte;
    private String size_carte;
    private String ref_web;
    /**
     * Initialised at declaration, so all three constructors start with an empty list rather than
     * null, including those that never mention it.
     */
    private List<Product> productsList = new ArrayList<>();

    public CarteMenu() {
    }

    public CarteMenu(int id_carte, int id_item, String name, int carte_order, int number_carte, int index_carte, String size_carte, String ref_web) {
        this.id_carte = id_carte;
        this.id_item = id_item;
        this.name = name;
        this.carte_order = carte_order;
        this.number_carte = number_carte;
        this.index_carte = index_carte;
        this.size_carte = size_carte;
        this.ref_web = ref_web;
    }


    /**
     * Shorter form for callers that need only the id, name, order and count. id_item and
     * index_carte stay 0, and size_carte and ref_web stay null.
     */
    public CarteMenu(int id_carte, String name, int carte_order, int number_carte) {
        this.id_carte = id_carte;
        this.name = name;
        this.carte_order = carte_order;
        this.number_carte = number_carte;
    }

    /**
     * Maps six columns by position: id, name, size, order, count and web reference, so the SELECT
     * must list them in exactly that order. A reordered query would throw or store values in the
     * wrong fields. id_item and index_carte are not read and stay 0.
     */
    public static CarteMenu getCarteMenu(ResultSet rs) throws SQLException {
        CarteMenu carteItem = new CarteMenu();
        carteItem.setId_carte(rs.getInt(1));
        carteItem.setName(rs.getString(2));
        carteItem.setSize_carte(rs.getString(3));
        carteItem.setCarte_order(rs.getInt(4));
        carteItem.setNumber_carte(rs.getInt(5));
        carteItem.setRef_web(rs.getString(6));
        return carteItem;
    }

    public int getId_carte() {
        return id_carte;
    }

    public void setId_carte(int id_carte) {
        this.id_carte = id_carte;
    }

    public int getId_item() {
        return id_item;
    }

    public void setId_item(int id_item) {
        this.id_item = id_item;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCarte_order() {
        return carte_order;
    }

    public void setCarte_order(int carte_order) {
        this.carte_order = carte_order;
    }

    public int getNumber_carte() {
        return number_carte;
    }

    public void setNumber_carte(int number_carte) {
        this.number_carte = number_carte;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public void setIndex_carte(int index_carte) {
        this.index_carte = index_carte;
    }

    public String getSize_carte() {
        return size_carte;
    }

    public void setSize_carte(String size_carte) {
        this.size_carte = size_carte;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    public List<Product> getProductsList() {
        return productsList;
    }

    public void setProductsList(List<Product> productsList) {
        this.productsList = productsList;
    }
}
