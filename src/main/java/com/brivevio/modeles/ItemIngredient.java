/*
 * ItemIngredient pairs a supplement id with an item id, built either directly or from a query row
 * whose first two columns hold them.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ItemIngredient {

    private int id_supplement;
    private int id_item;

    public ItemIngredient() {
    }

    public ItemIngredient(int id_supplement, int id_item) {
        this.id_supplement = id_supplement;
        this.id_item = id_item;
    }

    public int getId_supplement() {
        return id_supplement;
    }

    public void setId_supplement(int id_supplement) {
        this.id_supplement = id_supplement;
    }

    public int getId_item() {
        return id_item;
    }

    public void setId_item(int id_item) {
        this.id_item = id_item;
    }

    /**
     * Reads column 1 as the supplement id and column 2 as the item id. A NULL in either column
     * reads as 0, which cannot be told apart from a real id of 0.
     */
    public static ItemIngredient getItemIngredient(ResultSet rs) throws SQLException {
        ItemIngredient itemIngredient = new ItemIngredient();
        itemIngredient.setId_supplement(rs.getInt(1));
        itemIngredient.setId_item(rs.getInt(2));
        return itemIngredient;
    }
}
