/*
 * IngredientTicket records one ingredient or supplement chosen for a ticket line, tied to a carte
 * and a product by id, with their display names stored alongside. getIngredientTicket builds an
 * instance from a ten-column query row, and the constructor builds one from known values. clone
 * gives a field-by-field copy that callers can change without touching the source.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class IngredientTicket implements Cloneable {

    /**
     * Not a parameter of the nine-argument constructor, so instances built that way keep
     * idTicketLine at 0 until setIdTicketLine is called. getIngredientTicket sets it from column
     * 8.
     */
    private int idTicketLine;
    private int id;
    private int idCarte;
    private int idProduct;
    private int supplement;
    private String nameSupplement;
    private String nameProduct;
    private String nameCarte;
    private int index_carte;
    private String ref_web;

    public int getIdTicketLine() {
        return idTicketLine;
    }

    public void setIdTicketLine(int idTicketLine) {
        this.idTicketLine = idTicketLine;
    }

    public IngredientTicket(int id, int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct, String nameCarte, int index_carte, String ref_web) {
        this.id = id;
        this.idCarte = idCarte;
        this.idProduct = idProduct;
        this.supplement = supplement;
        this.nameSupplement = nameSupplement;
        this.nameProduct = nameProduct;
        this.nameCarte = nameCarte;
        this.index_carte = index_carte;
        this.ref_web = ref_web;
    }

    public IngredientTicket() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIdCarte() {
        return idCarte;
    }

    public void setIdCarte(int idCarte) {
        this.idCarte = idCarte;
    }

    public int getIdProduct() {
        return idProduct;
    }

    public void setIdProduct(int idProduct) {
        this.idProduct = idProduct;
    }

    public int getSupplement() {
        return supplement;
    }

    public void setSupplement(int supplement) {
        this.supplement = supplement;
    }

    public String getNameSupplement() {
        return nameSupplement;
    }

    public void setNameSupplement(String nameSupplement) {
        this.nameSupplement = nameSupplement;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public String getNameCarte() {
        return nameCarte;
    }

    public void setNameCarte(String nameCarte) {
        this.nameCarte = nameCarte;
    }

    public int getIndex_carte() {
        return index_carte;
    }

    public void setIndex_carte(int index_carte) {
        this.index_carte = index_carte;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    /**
     * Column positions must follow this order exactly: 1 id, 2 idCarte, 3 nameCarte, 4 idProduct,
     * 5 nameProduct, 6 supplement, 7 nameSupplement, 8 idTicketLine, 9 index_carte, 10 ref_web.
     * Ids and names alternate, so a reordered SELECT can throw or store values in the wrong
     * fields.
     */
    public static IngredientTicket getIngredientTicket(ResultSet rs) throws SQLException {
        IngredientTicket ingredientTicket = new IngredientTicket();
        ingredientTicket.setId(rs.getInt(1));
        ingredientTicket.setIdCarte(rs.getInt(2));
        ingredientTicket.setNameCarte(rs.getString(3));
        ingredientTicket.setIdProduct(rs.getInt(4));
        ingredientTicket.setNameProduct(rs.getString(5));
        ingredientTicket.setSupplement(rs.getInt(6));
        ingredientTicket.setNameSupplement(rs.getString(7));
        ingredientTicket.setIdTicketLine(rs.getInt(8));
        ingredientTicket.setIndex_carte(rs.getInt(9));
        ingredientTicket.setRef_web(rs.getString(10));
        return ingredientTicket;
    }

    /**
     * Object.clone copies each field. All fields are int or String, and String is immutable, so
     * the copy shares no mutable state with the original. The class implements Cloneable, so
     * super.clone does not throw here, the catch is never reached and the result is not null.
     */
    @Override
    public Object clone() {
        IngredientTicket temp = null;
        try {
            temp = (IngredientTicket) super.clone();
        } catch (CloneNotSupportedException e) {
        }
        return temp;
    }
}
