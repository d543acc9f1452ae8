/*
 * Category carries a product category's display settings and its Product list: order, visibility,
 * colour, path, and a display window given by the first and end periods. getCategory fills an
 * instance from a ResultSet row by column label. Both constructors start products as an empty
 * list, so callers can add to it directly. Each creation path sets a different set of fields, so
 * code that relies on apply_discount or on the period fields must know where the instance came
 * from.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class Category {

    private int id;
    private String name;
    private int order_category;
    private boolean removed;
    private boolean hidden;
    private boolean has_display_time;
    private boolean removed_by_admin;
    private int first_period;
    private int end_period;
    private String path;
    private String color;
    private String ref_web;
    private List<Product> products;
    private boolean apply_discount;

    public Category() {
        this.products = new ArrayList<>();
    }

    /**
     * Leaves has_display_time and removed_by_admin false and first_period and end_period at 0. Use
     * the setters when those values matter.
     */
    public Category(int id, String name, int order_category, boolean removed, boolean hidden, String path, String color, String ref_web, boolean apply_discount) {
        this.id = id;
        this.name = name;
        this.order_category = order_category;
        this.removed = removed;
        this.hidden = hidden;
        this.path = path;
        this.color = color;
        this.ref_web = ref_web;
        this.apply_discount = apply_discount;
        this.products = new ArrayList<>();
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

    public int getOrder_category() {
        return order_category;
    }

    public void setOrder_category(int order_category) {
        this.order_category = order_category;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    public List<Product> getProducts() {
        return products;
    }

    /**
     * Replaces the list reference itself, so passing null makes getProducts return null.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public boolean isApply_discount() {
        return apply_discount;
    }

    public void setApply_discount(boolean apply_discount) {
        this.apply_discount = apply_discount;
    }

    public boolean isHas_display_time() {
        return has_display_time;
    }

    public void setHas_display_time(boolean has_display_time) {
        this.has_display_time = has_display_time;
    }

    public int getFirst_period() {
        return first_period;
    }

    public void setFirst_period(int first_period) {
        this.first_period = first_period;
    }

    public int getEnd_period() {
        return end_period;
    }

    public void setEnd_period(int end_period) {
        this.end_period = end_period;
    }

    public boolean isRemoved_by_admin() {
        return removed_by_admin;
    }

    public void setRemoved_by_admin(boolean removed_by_admin) {
        this.removed_by_admin = removed_by_admin;
    }

    /**
     * Reads eleven columns by label, so their order in the query does not matter, but each label
     * must be present or the getter throws SQLException. APPLY_DISCOUNT and removed_by_admin are
     * not read, so both flags stay false. NULL integer columns such as ORDER_CATEGORY or
     * FIRST_PERIOD read as 0, and NULL booleans read as false.
     */
    public static Category getCategory(ResultSet rs) throws SQLException {
        Category category = new Category();
        category.setId(rs.getInt("ID"));
        category.setName(rs.getString("NAME"));
        category.setOrder_category(rs.getInt("ORDER_CATEGORY"));
        category.setRemoved(rs.getBoolean("REMOVED"));
        category.setHidden(rs.getBoolean("HIDDEN"));
        category.setPath(rs.getString("PATH"));
        category.setColor(rs.getString("COLOR"));
        category.setRef_web(rs.getString("REF_WEB"));
        category.setHas_display_time(rs.getBoolean("HAS_DISPLAY_TIME"));
        category.setFirst_period(rs.getInt("FIRST_PERIOD"));
        category.setEnd_period(rs.getInt("END_PERIOD"));
        return category;
    }
}
