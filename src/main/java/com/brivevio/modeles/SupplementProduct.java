/*
 * Mutable data holder for a supplement group as attached to a product. It carries display and
 * option settings plus free_able, separate and multiple_category flags, along with its own list of
 * SupplementItem entries. Each of the three constructors starts supplementItems as a new empty
 * ArrayList, so items can be added right away unless setSupplementItems replaces the list.
 * getSupplementProduct fills the scalar fields from the current ResultSet row by position and
 * leaves the list empty for the caller to populate.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class SupplementProduct {
    /**
     * Unlike Supplement.items, this list is non-null after any constructor; setSupplementItems
     * stores the caller's list reference as given.
     */
    private List<SupplementItem> supplementItems;
    private int id;
    private String name;
    /**
     * has_options, is_ingredient and isBold are boxed; after the no-argument or two-argument
     * constructor they are null.
     */
    private Boolean has_options;
    private int min_options;
    private int max_options;
    private Boolean is_ingredient;
    private Boolean isBold;
    /**
     * Set only by the full constructor and its setter; getSupplementProduct does not read it, so
     * rows loaded that way keep 0.
     */
    private int order_supplement;
    private String color;
    private int number_click;
    private String path;
    private boolean order_name;
    private boolean free_able;
    private boolean separate;
    private boolean multiple_category;


    public boolean isMultiple_category() {
        return multiple_category;
    }

    public void setMultiple_category(boolean multiple_category) {
        this.multiple_category = multiple_category;
    }

    /**
     * Leaves every scalar at its default, with an empty item list.
     */
    public SupplementProduct() {
        supplementItems = new ArrayList<>();
    }

    public SupplementProduct(int id, String name,Boolean has_options,int min_options,int max_options,
                             Boolean is_ingredient,Boolean isBold,int order_supplement,String color,int number_click,
                             String path, boolean order_name,boolean free_able,boolean separate,boolean multiple_category) {
        supplementItems = new ArrayList<>();
        this.id = id;
        this.name = name;
        this.has_options = has_options;
        this.min_options = min_options;
        this.max_options = max_options;
        this.is_ingredient = is_ingredient;
        this.isBold= isBold;
        this.order_supplement = order_supplement;
        this.color = color;
        this.number_click = number_click;
        this.path = path;
        this.order_name = order_name;
        this.free_able = free_able;
        this.separate= separate;
        this.multiple_category=multiple_category;
    }

    /**
     * Sets only id and free_able; all other scalars keep their defaults and the item list starts
     * empty.
     */
    public SupplementProduct(int id,boolean free_able){
        supplementItems = new ArrayList<>();
        this.id=id;
        this.free_able = free_able;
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

    public Boolean getHas_options() {
        return has_options;
    }

    public void setHas_options(Boolean has_options) {
        this.has_options = has_options;
    }

    public int getMin_options() {
        return min_options;
    }

    public void setMin_options(int min_options) {
        this.min_options = min_options;
    }

    public int getMax_options() {
        return max_options;
    }

    public void setMax_options(int max_options) {
        this.max_options = max_options;
    }

    public Boolean getIs_ingredient() {
        return is_ingredient;
    }

    public void setIs_ingredient(Boolean is_ingredient) {
        this.is_ingredient = is_ingredient;
    }

    public Boolean getIsBold() {
        return isBold;
    }

    public void setIsBold(Boolean isBold) {
        this.isBold = isBold;
    }

    public int getOrder_supplement() {
        return order_supplement;
    }

    public void setOrder_supplement(int order_supplement) {
        this.order_supplement = order_supplement;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getNumber_click() {
        return number_click;
    }

    public void setNumber_click(int number_click) {
        this.number_click = number_click;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isOrder_name() {
        return order_name;
    }

    public void setOrder_name(boolean order_name) {
        this.order_name = order_name;
    }

    public boolean isFree_able() {
        return free_able;
    }

    public void setFree_able(boolean free_able) {
        this.free_able = free_able;
    }

    public boolean isSeparate() {
        return separate;
    }

    public void setSeparate(boolean separate) {
        this.separate = separate;
    }

    /**
     * Reads columns by position, so the query's select list must follow exactly this order: id,
     * name, has_options, min_options, max_options, is_ingredient, isBold, color, number_click,
     * path, order_name, free_able, separate, multiple_category. Inserting or reordering a column
     * would shift values into the wrong fields without warning, or throw SQLException where types
     * cannot convert. The cursor must already be on a row.
     */
    public static SupplementProduct getSupplementProduct(ResultSet r) throws SQLException {
        SupplementProduct supplementProduct = new SupplementProduct();
        supplementProduct.setId(r.getInt(1));
        supplementProduct.setName(r.getString(2));
        // getBoolean maps SQL NULL to false, so the boxed flags filled here are never null.
        supplementProduct.setHas_options(r.getBoolean(3));
        supplementProduct.setMin_options(r.getInt(4));
        supplementProduct.setMax_options(r.getInt(5));
        supplementProduct.setIs_ingredient(r.getBoolean(6));
        supplementProduct.setIsBold(r.getBoolean(7));
        supplementProduct.setColor(r.getString(8));
        supplementProduct.setNumber_click(r.getInt(9));
        supplementProduct.setPath(r.getString(10));
        supplementProduct.setOrder_name(r.getBoolean(11));
        supplementProduct.setFree_able(r.getBoolean(12));
        supplementProduct.setSeparate(r.getBoolean(13));
        // Reading stops at column 14; any extra columns in the row are ignored.
        supplementProduct.setMultiple_category(r.getBoolean(14));

        return supplementProduct;
    }

    public List<SupplementItem> getSupplementItems() {
        return supplementItems;
    }

    public void setSupplementItems(List<SupplementItem> supplementItems) {
        this.supplementItems = supplementItems;
    }



}
