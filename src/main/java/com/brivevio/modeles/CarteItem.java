/*
 * CarteItem links a carte to an item with a price, built either from known values or from a query
 * row by column position.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class CarteItem {

    private int id_carte;
    private int id_item;
    private String ref_item;
    private double price;

    /**
     * Reads columns 1 to 3 by position, so the query must select the carte id, the item id and the
     * price in that order. ref_item is not read and stays null, and a NULL price reads as 0.0.
     */
    public static CarteItem getCarteItem(ResultSet rs) throws SQLException {
        CarteItem carteItem = new CarteItem();
        carteItem.setId_carte(rs.getInt(1));
        carteItem.setId_item(rs.getInt(2));
        carteItem.setPrice(rs.getDouble(3));
        return carteItem;
    }

    public CarteItem(int id_carte, int id_item, String ref_item, double price) {
        this.id_carte = id_carte;
        this.id_item = id_item;
        this.ref_item = ref_item;
        this.price = price;
    }

    public CarteItem() {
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

    public String getRef_item() {
        return ref_item;
    }

    public void setRef_item(String ref_item) {
        this.ref_item = ref_item;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
