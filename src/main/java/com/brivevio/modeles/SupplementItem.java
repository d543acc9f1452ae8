/*
 * Mutable data holder for one priced option inside a supplement group, with a base price, several
 * size-specific prices, an ordering index and removal flags. getSupplementItemByRs builds an
 * instance from the current row of a JDBC ResultSet by column label, and the constructors cover
 * callers that already have the values. clone gives an independent copy that can be edited
 * separately. No method computes or checks prices; they are stored exactly as supplied.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class SupplementItem implements Cloneable{
    /**
     * Never set by a constructor or by getSupplementItemByRs, so it is false unless
     * setRemoved_by_admin is called; it is independent of removed.
     */
    private boolean removed_by_admin;
    private int id;
    private String name;
    /**
     * The seven price fields hold separate amounts per variant, and nothing here ties them to one
     * another or to many_size.
     */
    private double price;
    private double price_junior;
    private double price_senior;
    private double price_mega;
    private double price_size1;
    private double price_size2;
    private double price_size3;
    /**
     * Links the item to its parent group; the first full constructor does not take it, so it stays
     * 0 there.
     */
    private int id_supplement;
    private int order_item;
    private boolean many_size;
    private String path;
    private String ref_web;

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    private boolean removed;

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    /**
     * Expects the cursor to be on a row already, with the caller having advanced it using next().
     * Columns are read by label, so the query must return every label below, or the get calls
     * throw SQLException. Per JDBC, SQL NULL becomes 0 for numbers and false for booleans, while
     * NAME, PATH and REF_WEB become null.
     */
    public static SupplementItem getSupplementItemByRs(ResultSet r) throws SQLException {
        SupplementItem supplementItem = new SupplementItem();
        supplementItem.setId(r.getInt("ID"));
        supplementItem.setName(r.getString("NAME"));
        supplementItem.setPrice(r.getDouble("PRICE"));
        supplementItem.setPrice_junior(r.getDouble("PRICE_JUNIOR"));
        supplementItem.setPrice_senior(r.getDouble("PRICE_SENIOR"));
        supplementItem.setPrice_mega(r.getDouble("PRICE_MEGA"));
        supplementItem.setPrice_size1(r.getDouble("PRICE_SIZE1"));
        supplementItem.setPrice_size2(r.getDouble("PRICE_SIZE2"));
        supplementItem.setPrice_size3(r.getDouble("PRICE_SIZE3"));
        supplementItem.setId_supplement(r.getInt("ID_SUPPLEMENT"));
        supplementItem.setOrder_item(r.getInt("ORDER_ITEM"));
        supplementItem.setMany_size(r.getBoolean("MANY_SIZE"));
        supplementItem.setPath(r.getString("PATH"));
        supplementItem.setRef_web(r.getString("REF_WEB"));
        // removed_by_admin is not read from the row and stays false.
        supplementItem.setRemoved(r.getBoolean("REMOVED"));

        return supplementItem;
    }


    /**
     * Lacks id_supplement and path, which stay 0 and null.
     */
    public SupplementItem(int id, String name, double price, double price_junior, double price_senior,
                          double price_mega, double price_size1, double price_size2, double price_size3,
                          int order_item, boolean many_size,String reference,boolean removed) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.price_junior = price_junior;
        this.price_senior = price_senior;
        this.price_mega = price_mega;
        this.price_size1 = price_size1;
        this.price_size2 = price_size2;
        this.price_size3 = price_size3;
        this.order_item = order_item;
        this.many_size = many_size;
        this.removed=removed;
        this.ref_web=reference;
    }

    /**
     * Only the id is set; strings stay null, numbers 0 and flags false.
     */
    public SupplementItem(int id){
        this.id = id;
    }
    /**
     * Sets every field except removed_by_admin.
     */
    public SupplementItem(int id, String name, double price, double price_junior, double price_senior,
                          double price_mega, double price_size1, double price_size2, double price_size3,
                          int id_supplement, int order_item, boolean many_size, String path,String reference,boolean removed) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.price_junior = price_junior;
        this.price_senior = price_senior;
        this.price_mega = price_mega;
        this.price_size1 = price_size1;
        this.price_size2 = price_size2;
        this.price_size3 = price_size3;
        this.id_supplement = id_supplement;
        this.order_item = order_item;
        this.many_size = many_size;
        this.path=path;
        this.ref_web=reference;
        this.removed=removed;
    }

    public SupplementItem() {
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

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPrice_junior() {
        return price_junior;
    }

    public void setPrice_junior(double price_junior) {
        this.price_junior = price_junior;
    }

    public double getPrice_senior() {
        return price_senior;
    }

    public void setPrice_senior(double price_senior) {
        this.price_senior = price_senior;
    }

    public double getPrice_mega() {
        return price_mega;
    }

    public void setPrice_mega(double price_mega) {
        this.price_mega = price_mega;
    }

    public double getPrice_size1() {
        return price_size1;
    }

    public void setPrice_size1(double price_size1) {
        this.price_size1 = price_size1;
    }

    public double getPrice_size2() {
        return price_size2;
    }

    public void setPrice_size2(double price_size2) {
        this.price_size2 = price_size2;
    }

    public double getPrice_size3() {
        return price_size3;
    }

    public void setPrice_size3(double price_size3) {
        this.price_size3 = price_size3;
    }

    public int getId_supplement() {
        return id_supplement;
    }

    public void setId_supplement(int id_supplement) {
        this.id_supplement = id_supplement;
    }

    public int getOrder_item() {
        return order_item;
    }

    public void setOrder_item(int order_item) {
        this.order_item = order_item;
    }

    public boolean isMany_size() {
        return many_size;
    }

    public void setMany_size(boolean many_size) {
        this.many_size = many_size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isRemoved_by_admin() {
        return removed_by_admin;
    }

    public void setRemoved_by_admin(boolean removed_by_admin) {
        this.removed_by_admin = removed_by_admin;
    }



    /**
     * Object.clone makes a shallow field copy; every field is a primitive or an immutable String,
     * so the copy shares no mutable state with the original. Because the class implements
     * Cloneable, super.clone does not throw here and the null fallback in the catch branch is not
     * reached. The result is typed Object and has to be cast to SupplementItem.
     */
    @Override
    public Object clone()  {
        Object clone = null;
        try {
            clone = super.clone();

        } catch (CloneNotSupportedException e) {
        }
        return clone;
    }

}
