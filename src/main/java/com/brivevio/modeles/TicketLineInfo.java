/*
 * Represents one line of a ticket: a product with a quantity, a unit price, a tax, a discount and
 * lists of ingredients, options and sub-products. A line is built either from a Product through
 * the full constructor or from a database row through getLine. The price helpers work on the
 * stored price and quantity: getPriceLine gives the gross line total, getValDiscount gives the
 * discount amount, and getPriceUnitProduct removes option and sub-product prices to get the bare
 * product price. printName and printMultiply build the display label, and clone makes a copy whose
 * item lists can be edited without touching the original.
 */
package com.brivevio.modeles;

import com.brivevio.format.Formats;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TicketLineInfo implements Cloneable {

    private int id;
    private int ticket;
    private int product;
    /**
     * Quantity of the line. It may be fractional; printMultiply picks an integer or a decimal
     * format depending on whether it is whole.
     */
    private double unit;
    /**
     * Unit price. getPriceUnitProduct treats it as including every option price and sub-product
     * price, since it subtracts them to find the bare product price.
     */
    private double price;
    private Taxe tax;
    private boolean menu;
    private double ht_amount;
    private double tax_amount;
    /**
     * When true, printName and printMultiply both return an empty string instead of the "quantity
     * x name" label.
     */
    private boolean next;
    private String note;
    /**
     * Percentage, not an amount: getValDiscount divides it by 100.
     */
    private double discount;
    private String size_product;
    private String name_size_product;
    private String label_discount;
    private boolean paid;
    private String typeUpdate;
    private String nextRetourn;
    private List<IngredientTicket> listIngredients;
    /**
     * Neither constructor that sets fields initialises this list, so it stays null until
     * setListIngredientsIN is called; clone keeps it null in that case.
     */
    private List<SupplementItem> listIngredientsIN;
    private List<OptionTicket> listSupplements;
    private List<ProductTicket> listProducts;
    /**
     * The new, update and delete lists are null unless set through their setters, and clone copies
     * only their references, so a copy shares them with the original.
     */
    private List<ProductTicket> listNew;
    private List<ProductTicket> listUpdate;
    private List<ProductTicket> listDelete;
    private double unit_paid;
    private double unit_help;
    private String nameProduct;
    private boolean hasLabel;
    private String ref_product;
    private int id_printer;

    /**
     * Takes the id, menu flag, name and web reference from the given product, which must be
     * non-null. Stores the three lists by reference, not as copies. Amounts, the ticket id and the
     * printer id stay at 0, and paid is forced to false.
     */
    public TicketLineInfo(int id, Product product, double units, double price, Taxe tax, boolean next, String note, double discount, String size_product, String name_size_product, String label_discount, List<IngredientTicket> listIngredients, List<OptionTicket> listSupplements, List<ProductTicket> listProducts) {
        this.id = id;
        this.product = product.getId();
        this.unit = units;
        this.price = price;
        this.tax = tax;
        this.menu = product.isMenu();
        this.next = next;
        this.note = note;
        this.discount = discount;
        this.size_product = size_product;
        this.name_size_product = name_size_product;
        this.label_discount = label_discount;
        this.nameProduct = product.getName();
        this.listIngredients = listIngredients;
        this.listSupplements = listSupplements;
        this.listProducts = listProducts;
        this.paid = false;
        this.ref_product = product.getRef_web();
    }

    public TicketLineInfo(int id, int product, double units, double price, Taxe tax, boolean next, boolean menu, String note, double discount, String size_product, String name_size_product, String label_discount, String nameProduct, List<IngredientTicket> listIngredients, List<OptionTicket> listSupplements, List<ProductTicket> listProducts) {
    }

    /**
     * Starts with id -1 and three empty lists, so getPriceUnitProduct can iterate without null
     * checks. tax stays null, which makes getTaxRate return 0.
     */
    public TicketLineInfo() {
        this.id = -1;
        this.listIngredients = new ArrayList<IngredientTicket>();
        this.listSupplements = new ArrayList<OptionTicket>();
        this.listProducts = new ArrayList<ProductTicket>();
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

    public void setUnit_paid(double units_paid) {
        this.unit_paid = units_paid;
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

    public void setListIngredientsIN(List<SupplementItem> listItems) {
        this.listIngredientsIN = listItems;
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
     * Gross total before any discount: price times quantity, for example 4.5 × 2 = 9.0.
     */
    public double getPriceLine() {
        return this.price * this.unit;
    }

    
    /**
     * Discount amount for the whole line. For example, with a discount of 10, a price of 4.5 and 2
     * units, the result is 10 × 4.5 / 100 × 2 = 0.9.
     */
    public double getValDiscount() {
        return this.discount * this.getPrice() / 100.0 * this.unit;
    }

    
    /**
     * For a line with 2 units and the name "Pizza", this yields "2 x Pizza"; a line flagged next
     * yields "".
     */
    public String printName() {
        String name;
        if (this.isNext()) {
            name = "";
        } else {
            name = printMultiply() + " x " + this.nameProduct;
        }
        return name;
    }

    
    /**
     * A quantity equal to its rounded value, such as 2.0, goes through the integer formatter. A
     * quantity such as 1.5 goes through the decimal formatter.
     */
    public String printMultiply() {
        return ((next) ? "" : ((this.unit == Math.round(this.unit)) ? Formats.INT.formatValue(this.unit) : Formats.DOUBLE.formatValue(this.unit)));
    }

    
    /**
     * Falls back to 0.0 when no tax is attached, which is the case for lines loaded by getLine.
     */
    public double getTaxRate() {
        return (tax == null ? 0.0 : tax.getRate());
    }

    
    /**
     * Requires every named column in the current row; a missing label makes the driver throw
     * SQLException. tax, listIngredientsIN and the printer id are not read, so they stay null or
     * 0. A SQL NULL gives false for the boolean flags and 0 for the numbers.
     */
    public static TicketLineInfo getLine(ResultSet rs) throws SQLException {
        TicketLineInfo line = new TicketLineInfo();
        line.id = rs.getInt("ID");
        line.ticket = rs.getInt("TICKET");
        line.product = rs.getInt("PRODUCT");
        line.unit = rs.getDouble("UNITS");
        line.price = rs.getDouble("PRICE");
        line.menu = rs.getBoolean("MENU");
        line.ht_amount = rs.getDouble("HT_AMOUNT");
        line.tax_amount = rs.getDouble("TAX_AMOUNT");
        line.next = rs.getBoolean("NEXT_ELEMENT");
        line.note = rs.getString("NOTE");
        line.discount = rs.getDouble("DISCOUNT");
        line.size_product = rs.getString("SIZE_PRODUCT");
        line.name_size_product = rs.getString("NAME_SIZE_PRODUCT");
        line.label_discount = rs.getString("LABEL_DISCOUNT");
        line.paid = rs.getBoolean("PAID");
        line.unit_paid = rs.getDouble("UNITS_PAID");
        line.nameProduct = rs.getString("NAME");
        line.ref_product = rs.getString("REF_WEB");

        return line;
    }

    public int getId_printer() {
        return id_printer;
    }

    public void setId_printer(int id_printer) {
        this.id_printer = id_printer;
    }

    
    public String getRef_product() {
        return ref_product;
    }

    
    public void setRef_product(String ref_product) {
        this.ref_product = ref_product;
    }

    /**
     * Bare product price times quantity, so option and sub-product prices are excluded from this
     * total.
     */
    public double getPriceProduct() {
        return this.getPriceUnitProduct() * this.unit;
    }

    /**
     * Requires listSupplements and listProducts to be non-null, since both are iterated directly.
     * For example, a price of 10 with one option at 1.5 and one sub-product at 3 gives 10 − 1.5 −
     * 3 = 5.5.
     */
    public double getPriceUnitProduct() {
        double price_product = this.price;
        for (OptionTicket option : this.listSupplements) {
            price_product -= option.getPrice();
        }
        for (ProductTicket item : this.listProducts) {
            price_product -= (item.getPrice_product());
        }
        return price_product;
    }

    /**
     * super.clone copies every field by reference. The four item lists are then rebuilt with a
     * clone of each element, so changing items on the copy leaves this line untouched. A null list
     * stays null. tax and the new, update and delete lists remain shared. Because the class
     * implements Cloneable, the catch branch that returns null is not expected to run.
     */
    @Override
    public Object clone() {
        TicketLineInfo lineinfo;
        try {
            TicketLineInfo o = (TicketLineInfo) super.clone();
            if (this.listIngredients != null) {
                o.listIngredients = new ArrayList<IngredientTicket>();
                for (int i = 0; i < this.listIngredients.size(); i++) {
                    o.listIngredients.add((IngredientTicket) this.listIngredients.get(i).clone());
                }
            } else {
                o.listIngredients = null;
            }

            if (this.listIngredientsIN != null) {
                o.listIngredientsIN = new ArrayList<SupplementItem>();
                for (int i = 0; i < this.listIngredientsIN.size(); i++) {
                    o.listIngredientsIN.add((SupplementItem) this.listIngredientsIN.get(i).clone());
                }
            } else {
                o.listIngredientsIN = null;
            }

            if (this.listSupplements != null) {
                o.listSupplements = new ArrayList<OptionTicket>();
                for (int i = 0; i < this.listSupplements.size(); i++) {
                    o.listSupplements.add((OptionTicket) this.listSupplements.get(i).clone());
                }
            } else {
                o.listSupplements = null;
            }

            if (this.listProducts != null) {
                o.listProducts = new ArrayList<ProductTicket>();
                for (int i = 0; i < this.listProducts.size(); i++) {
                    o.listProducts.add((ProductTicket) this.listProducts.get(i).clone());
                }
            } else {
                o.listProducts = null;
            }

            lineinfo = o;

        } catch (CloneNotSupportedException e) {
            lineinfo = null;
        }
        return lineinfo;
    }
}
