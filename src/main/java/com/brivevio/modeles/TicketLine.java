/*
 * Models one order line as stored in the database: quantity, unit price, percentage discount, tax,
 * and the ingredient, supplement and sub-product lists that describe it. getLine maps a result row
 * onto a fresh instance made by the no-arg constructor, so the lists start empty and the tax stays
 * unset. getPriceLine, getValDiscount and getTaxRate derive amounts from the fields. printName and
 * printMultiply build the receipt label, which is empty for next lines.
 */
package com.brivevio.modeles;

import com.brivevio.format.Formats;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TicketLine {

    private int id;
    private int ticket;
    private int product;
    /**
     * A double, so quantities can be fractional; printMultiply shows whole values without
     * decimals.
     */
    private double unit;
    private double unit_paid;
    private double unit_help;
    private double price;
    private Taxe tax;
    private boolean menu;
    /**
     * Stored net and tax amounts, loaded as they are and never recomputed here from price, unit or
     * tax.
     */
    private double ht_amount;
    private double tax_amount;
    private boolean next;
    private String note;
    /**
     * A percentage of the unit price, as getValDiscount applies it.
     */
    private double discount;
    private String size_product;
    private String name_size_product;
    private String label_discount;
    private boolean paid;
    private String nameProduct;
    private List<IngredientTicket> listIngredients;
    private List<SupplementItem> listIngredientsIN;
    private List<OptionTicket> listSupplements;
    private List<ProductTicket> listProducts;
    /**
     * Neither constructor sets these, so they stay null until their setters are called.
     */
    private List<ProductTicket> listNew;
    private List<ProductTicket> listUpdate;
    private List<ProductTicket> listDelete;
    private String typeUpdate;
    private String nextRetourn;
    private boolean hasLabel;
    private int id_printer ;

    /**
     * Keeps the given lists by reference; listIngredientsIN, listNew, listUpdate and listDelete
     * stay null, and ticket stays 0.
     */
    public TicketLine(int id, int product, double unit, double price, Taxe tax, boolean menu, boolean next, String note, double discount, String size_product, String name_size_product, String label_discount, String nameProduct, List<IngredientTicket> listIngredients, List<OptionTicket> listSupplements, List<ProductTicket> listProducts) {
        super();
        this.id = id;
        this.product = product;
        this.unit = unit;
        this.price = price;
        this.tax = tax;
        this.menu = menu;
        this.next = next;
        this.note = note;
        this.discount = discount;
        this.size_product = size_product;
        this.name_size_product = name_size_product;
        this.label_discount = label_discount;
        this.nameProduct = nameProduct;
        this.listIngredients = listIngredients;
        this.listSupplements = listSupplements;
        this.listProducts = listProducts;
        paid = false;
    }

    /**
     * The id starts at -1 rather than 0 and the three main lists start empty, while tax stays
     * null, which getTaxRate turns into 0.
     */
    public TicketLine() {
        id = -1;
        listIngredients = new ArrayList<>();
        listSupplements = new ArrayList<>();
        listProducts = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTicket() {
        return ticket;
    }

    public void setTicket(int ticket) {
        this.ticket = ticket;
    }

    public int getProduct() {
        return product;
    }

    public void setProduct(int product) {
        this.product = product;
    }

    public double getUnit() {
        return unit;
    }

    public void setUnit(double unit) {
        this.unit = unit;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public Taxe getTax() {
        return tax;
    }

    public void setTax(Taxe tax) {
        this.tax = tax;
    }

    public boolean isMenu() {
        return menu;
    }

    public void setMenu(boolean menu) {
        this.menu = menu;
    }

    public double getHt_amount() {
        return ht_amount;
    }

    public void setHt_amount(double ht_amount) {
        this.ht_amount = ht_amount;
    }

    public double getTax_amount() {
        return tax_amount;
    }

    public void setTax_amount(double tax_amount) {
        this.tax_amount = tax_amount;
    }

    public boolean isNext() {
        return next;
    }

    public void setNext(boolean next) {
        this.next = next;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getSize_product() {
        return size_product;
    }

    public void setSize_product(String size_product) {
        this.size_product = size_product;
    }

    public String getName_size_product() {
        return name_size_product;
    }

    public void setName_size_product(String name_size_product) {
        this.name_size_product = name_size_product;
    }

    public String getLabel_discount() {
        return label_discount;
    }

    public void setLabel_discount(String label_discount) {
        this.label_discount = label_discount;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public double getUnit_paid() {
        return unit_paid;
    }

    public void setUnit_paid(double unit_paid) {
        this.unit_paid = unit_paid;
    }

    public double getUnit_help() {
        return unit_help;
    }

    public void setUnit_help(double unit_help) {
        this.unit_help = unit_help;
    }

    public String getTypeUpdate() {
        return typeUpdate;
    }

    public void setTypeUpdate(String typeUpdate) {
        this.typeUpdate = typeUpdate;
    }

    public String getNameProduct() {
        return nameProduct;
    }

    public void setNameProduct(String nameProduct) {
        this.nameProduct = nameProduct;
    }

    public boolean isHasLabel() {
        return hasLabel;
    }

    public void setHasLabel(boolean hasLabel) {
        this.hasLabel = hasLabel;
    }

    /**
     * Returns the same fixed label every time; the value stored through setNextRetourn is never
     * read here.
     */
    public String getNextRetourn() {
        return "--------- Faire Suivre-------------";
    }

    public void setNextRetourn(String nextRetourn) {
        this.nextRetourn = nextRetourn;
    }

    public List<IngredientTicket> getListIngredients() {
        return listIngredients;
    }

    public void setListIngredients(List<IngredientTicket> listIngredients) {
        this.listIngredients = listIngredients;
    }

    public List<SupplementItem> getListIngredientsIN() {
        return listIngredientsIN;
    }

    public void setListIngredientsIN(List<SupplementItem> listIngredientsIN) {
        this.listIngredientsIN = listIngredientsIN;
    }

    public List<OptionTicket> getListSupplements() {
        return listSupplements;
    }

    public void setListSupplements(List<OptionTicket> listSupplements) {
        this.listSupplements = listSupplements;
    }

    public List<ProductTicket> getListProducts() {
        return listProducts;
    }

    public void setListProducts(List<ProductTicket> listProducts) {
        this.listProducts = listProducts;
    }

    public List<ProductTicket> getListNew() {
        return listNew;
    }

    public void setListNew(List<ProductTicket> listNew) {
        this.listNew = listNew;
    }

    public List<ProductTicket> getListUpdate() {
        return listUpdate;
    }

    public void setListUpdate(List<ProductTicket> listUpdate) {
        this.listUpdate = listUpdate;
    }

    public List<ProductTicket> getListDelete() {
        return listDelete;
    }

    public void setListDelete(List<ProductTicket> listDelete) {
        this.listDelete = listDelete;
    }

    /**
     * Gross amount before discount: price 8 and unit 2 give 16.
     */
    public double getPriceLine() {
        return price * unit;
    }

    /**
     * Discount amount for the whole quantity: price 8, discount 25 and unit 2 give 8*25/100*2 = 4,
     * leaving 12 for the line.
     */
    public double getValDiscount() {
        return (discount * getPrice()) / 100 * unit;
    }

    /**
     * Next lines get an empty label; other lines read as the quantity, " x ", then the product
     * name.
     */
    public String printName() {
        return isNext() ? "" : printMultiply() + " x " + nameProduct ;
    }

    public String printMultiply() {
        // Whole quantities such as 2.0 use the integer format, and others such as 1.5 use the
        // decimal one.
        return next ? "" : (unit == Math.round(unit)) ? Formats.INT.formatValue(unit) : Formats.DOUBLE.formatValue(unit);
    }

    /**
     * Gives 0 when no tax is attached, as after getLine, which does not load the tax.
     */
    public double getTaxRate() {
        return tax == null ? 0.0 : tax.getRate();
    }

    /**
     * Reads the current row only. Tax, the option lists, unit_help, typeUpdate and id_printer are
     * not among its columns, so they keep the no-arg defaults until set separately.
     */
    public static TicketLine getLine(ResultSet r) throws SQLException {
        TicketLine l = new TicketLine();
        l.setId(r.getInt("ID"));
        l.setTicket(r.getInt("TICKET"));
        l.setProduct(r.getInt("PRODUCT"));
        l.setUnit(r.getDouble("UNITS"));
        l.setPrice(r.getDouble("PRICE"));
        l.setMenu(r.getBoolean("MENU"));
        l.setHt_amount(r.getDouble("HT_AMOUNT"));
        l.setTax_amount(r.getDouble("TAX_AMOUNT"));
        l.setNext(r.getBoolean("NEXT_ELEMENT"));
        l.setNote(r.getString("NOTE"));
        l.setDiscount(r.getDouble("DISCOUNT"));
        l.setSize_product(r.getString("SIZE_PRODUCT"));
        l.setName_size_product(r.getString("NAME_SIZE_PRODUCT"));
        l.setLabel_discount(r.getString("LABEL_DISCOUNT"));
        l.setPaid(r.getBoolean("PAID"));
        l.setUnit_paid(r.getDouble("UNITS_PAID"));
        l.setNameProduct(r.getString("NAME"));
        return l;
    }

    /**
     * @return the id_printer
     */
    public int getId_printer() {
        return id_printer;
    }

    /**
     * @param id_printer the id_printer to set
     */
    public void setId_printer(int id_printer) {
        this.id_printer = id_printer;
    }

}
