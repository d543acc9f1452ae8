/*
 * Mutable data holder for a supplement group: its display settings, option limits, flags and the
 * list of SupplementItem entries it contains. Three constructors fill different subsets of fields
 * and leave the rest at Java defaults, and the no-argument one plus setters covers any other
 * shape. Getters and setters only read and write fields. Nothing here validates values or keeps
 * them consistent with one another, so any rule such as min_options not exceeding max_options must
 * be kept by callers.
 */
package com.brivevio.modeles;

import java.util.List;

public class Supplement {
    /**
     * Separate from removed; no constructor sets it, so it starts false and changes only through
     * its setter.
     */
    private boolean removed_by_admin;

    public boolean isRemoved_by_admin() {
        return removed_by_admin;
    }

    public void setRemoved_by_admin(boolean removed_by_admin) {
        this.removed_by_admin = removed_by_admin;
    }

    private int id;
    private String name;

    public String getRef_web() {
        return ref_web;
    }

    public void setRef_web(String ref_web) {
        this.ref_web = ref_web;
    }

    /**
     * Filled from the constructors' reference parameter, not from a parameter named ref_web.
     */
    private String ref_web;
    /**
     * has_options and is_ingredient are boxed Boolean, so they can be null, for example after the
     * no-argument constructor. Auto-unboxing them into boolean would then throw
     * NullPointerException.
     */
    private Boolean has_options;
    /**
     * min_options and max_options are stored as given with no range check; both default to 0.
     */
    private int min_options;
    private int max_options;
    private Boolean is_ingredient;
    private int orderSupplement;
    private String color;

    public boolean isMultiple_category() {
        return multiple_category;
    }

    public void setMultiple_category(boolean multiple_category) {
        this.multiple_category = multiple_category;
    }

    private int number_click;
    private boolean multiple_category;
    /**
     * Only the first constructor and setItems assign this list, and both keep the caller's
     * reference rather than a copy, so later changes to that list show through getItems; the other
     * constructors leave it null.
     */
    private List<SupplementItem> items;
    private boolean removed;


    /**
     * Builds a supplement with its items but without isBold, path or order_name, which stay null,
     * null and false.
     */
    public Supplement(int id, String name, Boolean has_options, int min_options, int max_options,
                            Boolean is_ingredient, int orderSupplement, String color, int number_click, boolean multiple_category,List<SupplementItem>items,String reference,boolean removed ) {
        this.id = id;
        this.name = name;
        this.ref_web=reference;
        this.has_options = has_options;
        this.min_options = min_options;
        this.max_options = max_options;
        this.is_ingredient = is_ingredient;
        this.orderSupplement = orderSupplement;
        this.color = color;
        this.number_click = number_click;
        this.multiple_category=multiple_category;
        this.items=items;
        this.removed=removed;
    }


    /**
     * Full variant without items: items stays null, so code that reads getItems must handle null
     * or call setItems first.
     */
    public Supplement(int id, String name, Boolean has_options, int min_options, int max_options,
                            Boolean is_ingredient,Boolean isBold, int orderSupplement, String color, int number_click,String path,
                            boolean order_name,boolean multiple_category, boolean removed, String reference) {
        this.id = id;
        this.name = name;
        this.has_options = has_options;
        this.min_options = min_options;
        this.max_options = max_options;
        this.is_ingredient = is_ingredient;
        this.isBold=isBold;
        this.orderSupplement = orderSupplement;
        this.color = color;
        this.number_click = number_click;
        this.path=path;
        this.order_name=order_name;
        this.multiple_category=multiple_category;
        this.removed=removed;
        this.ref_web=reference;
    }

    /**
     * Takes the same values as the constructor above except orderSupplement, for which there is no
     * parameter here.
     */
    public Supplement(int id, String name, Boolean has_options, int min_options, int max_options,
                            Boolean is_ingredient,Boolean isBold, String color, int number_click,String path,
                            boolean order_name, boolean multiple_category, boolean removed,String reference) {
        this.id = id;
        this.name = name;
        this.has_options = has_options;
        this.min_options = min_options;
        this.max_options = max_options;
        this.is_ingredient = is_ingredient;
        this.isBold=isBold;
        this.orderSupplement = orderSupplement;
        this.color = color;
        this.number_click = number_click;
        this.path=path;
        this.order_name=order_name;
        this.multiple_category=multiple_category;
        this.removed=removed;
        this.ref_web=reference;
    }


    /**
     * Leaves every field at its default: ints 0, booleans false, references null.
     */
    public Supplement(){}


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

    public int getOrderSupplement() {
        return orderSupplement;
    }

    public void setOrderSupplement(int orderSupplement) {
        this.orderSupplement = orderSupplement;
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


    /**
     * path, isBold and order_name are set by the second and third constructors and left at their
     * defaults by the first.
     */
    private String path;
    private Boolean isBold;
    private boolean order_name;

    public List<SupplementItem> getItems() {
        return items;
    }

    public void setItems(List<SupplementItem> items) {
        this.items = items;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}
