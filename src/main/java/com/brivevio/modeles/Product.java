/*
 * Holds one catalog product as a mutable bean with about sixty scalar fields and six related
 * lists. Instances come from the 47-argument constructor, from the no-argument constructor plus
 * setters, or from two static factories that read the current ResultSet row. getProduct maps a
 * wide column set, while getProductCarte maps a narrow one whose sale price comes from a PRICE
 * column, so the same class can hold two differently filled shapes. Both factories expect the
 * caller to have already moved the ResultSet onto a row, and neither advances nor closes it. Every
 * list getter returns the stored list itself, so edits made through it change this product.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A field left unset by a constructor or factory keeps its Java default: 0, 0.0, false, or null
 * for the String, Boolean and List fields.
 */
public class Product {

	/**
	 * Both factories read this row key from the ID column.
	 */
	protected int id;

	protected String code;

	protected String name;

	protected double price_buy;

	/**
	 * getProduct fills this from PRICESELL and getProductCarte fills it from PRICE, so which
	 * column wins depends on the factory used.
	 */
	protected double price_sell;

	protected int categoryid;

	/**
	 * Unlike the int categoryid above, this tax category is a String, read with getString from
	 * TAXCAT.
	 */
	protected String taxcategoryid;

	protected int order_item;

	protected String price_type;

	// Prix multiples

	protected Boolean sp;

	/**
	 * Like sp above and the four flags below, this is a boxed Boolean. It is null after the
	 * no-argument constructor or getProductCarte, and never null after getProduct, because
	 * ResultSet.getBoolean returns a primitive that is autoboxed. Unboxing a null flag throws
	 * NullPointerException.
	 */
	protected Boolean emp;

	protected Boolean lv;

	protected Boolean bar;

	protected Boolean terasse;

	protected Boolean happy_hour;

	/**
	 * Each price_ field here pairs by name with a Boolean flag above, but nothing in this class
	 * reads a flag before a price is stored or returned.
	 */
	protected double price_sp;

	protected double price_emp;

	protected double price_lv;

	protected double price_bar;

	protected double price_terasse;

	protected double price_happy_hour;

	protected boolean menu;

	/**
	 * Neither factory reads this, so it stays null unless the full constructor or setPath supplies
	 * it.
	 */
	protected String path;

	protected boolean prepared;

	protected int printerID;

	protected boolean many_size;

	protected boolean different_price;

	/**
	 * Unlike its protected neighbours this field is private, so a subclass must go through
	 * getColor and setColor.
	 */
	private String color;

	/**
	 * taxemp and taxlv are Strings read from TAXEMP and TAXLV. The numeric rate_tax_emp and
	 * rate_tax_lv fields below are separate doubles that no constructor or factory fills.
	 */
	protected String taxemp;

	protected String taxlv;

	protected boolean hasLabel;

	protected int printerLabel;
	
	protected int displayKitchen;

	private int option_free;

	private boolean special_option;

	private int number_line;

	private int number_column;

	private int max_line;

	private boolean additional_sale;

	private boolean moment_product;

	private double quantity;

	private String ref_web;

	/**
	 * Both constructors allocate all six lists empty, so a getter returns null only after a setter
	 * has stored null.
	 */
	private List<String> options;

	private List<ProductSize> listSizes;

	private List<CarteItem> items;

	private List<SupplementProduct> supplements;

	private List<SupplementItem> ingredients;

	private List<CarteMenu> cartes;

	/**
	 * The full constructor sets removed and hidden, but getProduct does not read them, so a
	 * product built from a row has both false.
	 */
	private boolean removed;

	private boolean hidden;

	private String unit;

	private double weight;

	private String extra_unit;

	/**
	 * The remaining fields are not among the full constructor's parameters. getProduct fills
	 * apply_discount, has_display_time, first_period and end_period, while the three rate_tax
	 * fields and removed_by_admin change only through their setters.
	 */
	private boolean apply_discount;

	private double rate_tax;

	private double rate_tax_emp;

	private double rate_tax_lv;

	private boolean has_display_time;
	
	/**
	 * Nothing ties first_period to end_period: any pair of ints is stored as given, including a
	 * first value greater than the end value.
	 */
	private int first_period;
	
	private int end_period;
	
	private boolean removed_by_admin;

	/**
	 * All 47 arguments are assigned positionally in declaration order. Several runs share one
	 * type, such as the six Boolean flags, the six price doubles and the last three Strings, so
	 * swapped arguments compile without error.
	 */
	public Product(int id, String code, String name, double price_buy, double price_sell, int categoryid,
			String taxcategoryid, int order_item, String price_type, Boolean sp, Boolean emp, Boolean lv, Boolean bar,
			Boolean terasse, Boolean happy_hour, double price_sp, double price_emp, double price_lv, double price_bar,
			double price_terasse, double price_happy_hour, boolean menu, String path, boolean prepared, int printerID,
			boolean many_size, boolean different_price, String color, String taxemp, String taxlv, boolean hasLabel,
			int printerLabel,int displayKitchen, int option_free, boolean special_option, int number_line,
			int number_column, int max_line, boolean additional_sale, boolean moment_product, double quantity,
			String ref_web, boolean removed, boolean hidden, String unit, double weight, String extra_unit) {
		super();
		this.id = id;
		this.code = code;
		this.name = name;
		this.price_buy = price_buy;
		this.price_sell = price_sell;
		this.categoryid = categoryid;
		this.taxcategoryid = taxcategoryid;
		this.order_item = order_item;
		this.price_type = price_type;
		this.sp = sp;
		this.emp = emp;
		this.lv = lv;
		this.bar = bar;
		this.terasse = terasse;
		this.happy_hour = happy_hour;
		this.price_sp = price_sp;
		this.price_emp = price_emp;
		this.price_lv = price_lv;
		this.price_bar = price_bar;
		this.price_terasse = price_terasse;
		this.price_happy_hour = price_happy_hour;
		this.menu = menu;
		this.path = path;
		this.prepared = prepared;
		this.printerID = printerID;
		this.many_size = many_size;
		this.different_price = different_price;
		this.color = color;
		this.taxemp = taxemp;
		this.taxlv = taxlv;
		this.hasLabel = hasLabel;
		this.printerLabel = printerLabel;
		this.displayKitchen = displayKitchen;
		this.option_free = option_free;
		this.special_option = special_option;
		this.number_line = number_line;
		this.number_column = number_column;
		this.max_line = max_line;
		this.additional_sale = additional_sale;
		this.moment_product = moment_product;
		this.quantity = quantity;
		this.ref_web = ref_web;
		this.removed = removed;
		this.hidden = hidden;
		this.unit = unit;
		this.weight = weight;
		this.extra_unit = extra_unit;
		// Each instance gets new list objects, so two products share a list only when a setter
		// hands them the same one.
		this.options = new ArrayList<>();
		this.items = new ArrayList<>();
		this.supplements = new ArrayList<>();
		this.ingredients = new ArrayList<>();
		this.cartes = new ArrayList<>();
		this.listSizes = new ArrayList<>();
	}

	/**
	 * Both static factories start from this constructor. Only the lists are allocated here; every
	 * scalar field keeps its default until assigned.
	 */
	public Product() {
		this.options = new ArrayList<>();
		this.items = new ArrayList<>();
		this.supplements = new ArrayList<>();
		this.ingredients = new ArrayList<>();
		this.cartes = new ArrayList<>();
		this.listSizes = new ArrayList<>();
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getPrice_buy() {
		return price_buy;
	}

	public void setPrice_buy(double price_buy) {
		this.price_buy = price_buy;
	}

	public double getPrice_sell() {
		return price_sell;
	}

	public void setPrice_sell(double price_sell) {
		this.price_sell = price_sell;
	}

	public int getCategoryid() {
		return categoryid;
	}

	public void setCategoryid(int categoryid) {
		this.categoryid = categoryid;
	}

	public String getTaxcategoryid() {
		return taxcategoryid;
	}

	public void setTaxcategoryid(String taxcategoryid) {
		this.taxcategoryid = taxcategoryid;
	}

	public int getOrder_item() {
		return order_item;
	}

	public void setOrder_item(int order_item) {
		this.order_item = order_item;
	}

	public String getPrice_type() {
		return price_type;
	}

	public void setPrice_type(String price_type) {
		this.price_type = price_type;
	}

	public Boolean getSp() {
		return sp;
	}

	public void setSp(Boolean sp) {
		this.sp = sp;
	}

	public Boolean getEmp() {
		return emp;
	}

	public void setEmp(Boolean emp) {
		this.emp = emp;
	}

	public Boolean getLv() {
		return lv;
	}

	public void setLv(Boolean lv) {
		this.lv = lv;
	}

	public Boolean getBar() {
		return bar;
	}

	public void setBar(Boolean bar) {
		this.bar = bar;
	}

	public Boolean getTerasse() {
		return terasse;
	}

	public void setTerasse(Boolean terasse) {
		this.terasse = terasse;
	}

	public Boolean getHappy_hour() {
		return happy_hour;
	}

	public void setHappy_hour(Boolean happy_hour) {
		this.happy_hour = happy_hour;
	}

	public double getPrice_sp() {
		return price_sp;
	}

	public void setPrice_sp(double price_sp) {
		this.price_sp = price_sp;
	}

	public double getPrice_emp() {
		return price_emp;
	}

	public void setPrice_emp(double price_emp) {
		this.price_emp = price_emp;
	}

	public double getPrice_lv() {
		return price_lv;
	}

	public void setPrice_lv(double price_lv) {
		this.price_lv = price_lv;
	}

	public double getPrice_bar() {
		return price_bar;
	}

	public void setPrice_bar(double price_bar) {
		this.price_bar = price_bar;
	}

	public double getPrice_terasse() {
		return price_terasse;
	}

	public void setPrice_terasse(double price_terasse) {
		this.price_terasse = price_terasse;
	}

	public double getPrice_happy_hour() {
		return price_happy_hour;
	}

	public void setPrice_happy_hour(double price_happy_hour) {
		this.price_happy_hour = price_happy_hour;
	}

	public boolean isMenu() {
		return menu;
	}

	public void setMenu(boolean menu) {
		this.menu = menu;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isPrepared() {
		return prepared;
	}

	public void setPrepared(boolean prepared) {
		this.prepared = prepared;
	}

	public int getPrinterID() {
		return printerID;
	}

	public void setPrinterID(int printerID) {
		this.printerID = printerID;
	}

	public boolean isMany_size() {
		return many_size;
	}

	public void setMany_size(boolean many_size) {
		this.many_size = many_size;
	}

	public boolean isDifferent_price() {
		return different_price;
	}

	public void setDifferent_price(boolean different_price) {
		this.different_price = different_price;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getTaxemp() {
		return taxemp;
	}

	public void setTaxemp(String taxemp) {
		this.taxemp = taxemp;
	}

	public String getTaxlv() {
		return taxlv;
	}

	public void setTaxlv(String taxlv) {
		this.taxlv = taxlv;
	}

	public boolean isHasLabel() {
		return hasLabel;
	}

	public void setHasLabel(boolean hasLabel) {
		this.hasLabel = hasLabel;
	}

	public int getPrinterLabel() {
		return printerLabel;
	}

	public void setPrinterLabel(int printerLabel) {
		this.printerLabel = printerLabel;
	}

	public int getDisplayKitchen() {
		return displayKitchen;
	}

	public void setDisplayKitchen(int displayKitchen) {
		this.displayKitchen = displayKitchen;
	}

	public int getOption_free() {
		return option_free;
	}

	public void setOption_free(int option_free) {
		this.option_free = option_free;
	}

	public boolean isSpecial_option() {
		return special_option;
	}

	public void setSpecial_option(boolean special_option) {
		this.special_option = special_option;
	}

	public int getNumber_line() {
		return number_line;
	}

	public void setNumber_line(int number_line) {
		this.number_line = number_line;
	}

	public int getNumber_column() {
		return number_column;
	}

	public void setNumber_column(int number_column) {
		this.number_column = number_column;
	}

	public int getMax_line() {
		return max_line;
	}

	public void setMax_line(int max_line) {
		this.max_line = max_line;
	}

	public boolean isAdditional_sale() {
		return additional_sale;
	}

	public void setAdditional_sale(boolean additional_sale) {
		this.additional_sale = additional_sale;
	}

	public boolean isMoment_product() {
		return moment_product;
	}

	public void setMoment_product(boolean moment_product) {
		this.moment_product = moment_product;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public String getRef_web() {
		return ref_web;
	}

	public void setRef_web(String ref_web) {
		this.ref_web = ref_web;
	}

	/**
	 * This returns the stored list, not a copy, and the other list getters below behave the same
	 * way.
	 */
	public List<ProductSize> getListSizes() {
		return listSizes;
	}

	/**
	 * The given reference is stored without a copy or null check, so later changes to the caller's
	 * list show up here, and passing null makes getListSizes return null.
	 */
	public void setListSizes(List<ProductSize> listSizes) {
		this.listSizes = listSizes;
	}

	public List<String> getOptions() {
		return options;
	}

	public void setOptions(List<String> options) {
		this.options = options;
	}

	public List<CarteItem> getItems() {
		return items;
	}

	public void setItems(List<CarteItem> items) {
		this.items = items;
	}

	public List<SupplementItem> getIngredients() {
		return ingredients;
	}

	public void setIngredients(List<SupplementItem> ingredients) {
		this.ingredients = ingredients;
	}

	public List<SupplementProduct> getSupplements() {
		return supplements;
	}

	public void setSupplements(List<SupplementProduct> supplements) {
		this.supplements = supplements;
	}

	public List<CarteMenu> getCartes() {
		return cartes;
	}

	public void setCartes(List<CarteMenu> cartes) {
		this.cartes = cartes;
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

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public double getWeight() {
		return weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public String getExtra_unit() {
		return extra_unit;
	}

	public void setExtra_unit(String extra_unit) {
		this.extra_unit = extra_unit;
	}

	public boolean isApply_discount() {
		return apply_discount;
	}

	public void setApply_discount(boolean apply_discount) {
		this.apply_discount = apply_discount;
	}

	public double getRate_tax() {
		return rate_tax;
	}

	public void setRate_tax(double rate_tax) {
		this.rate_tax = rate_tax;
	}

	public double getRate_tax_emp() {
		return rate_tax_emp;
	}

	public void setRate_tax_emp(double rate_tax_emp) {
		this.rate_tax_emp = rate_tax_emp;
	}

	public double getRate_tax_lv() {
		return rate_tax_lv;
	}

	public void setRate_tax_lv(double rate_tax_lv) {
		this.rate_tax_lv = rate_tax_lv;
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
	 * Reads only the current row, by column label; a label absent from the query makes the driver
	 * throw SQLException, which propagates unchanged. For numeric and boolean columns, SQL NULL
	 * becomes 0, 0.0 or false, so a NULL PRICESELL is indistinguishable from a price of 0.0.
	 * String columns give null.
	 */
	public static Product getProduct(ResultSet rs) throws SQLException {
		Product product = new Product();

		product.id = rs.getInt("ID");
		product.code = rs.getString("CODE");
		product.name = rs.getString("NAME");
		product.price_buy = rs.getDouble("PRICEBUY");
		product.price_sell = rs.getDouble("PRICESELL");
		product.categoryid = rs.getInt("CATEGORY");
		product.taxcategoryid = rs.getString("TAXCAT");
		product.order_item = rs.getInt("ORDER_ITEM");
		product.price_type = rs.getString("PRICE_TYPE");
		// Because getBoolean yields primitives, sp through happy_hour are never null on a product
		// built here.
		product.sp = rs.getBoolean("SP");
		product.emp = rs.getBoolean("EMP");
		product.lv = rs.getBoolean("LV");
		product.bar = rs.getBoolean("BAR");
		product.terasse = rs.getBoolean("TERASSE");
		product.happy_hour = rs.getBoolean("HAPPY_HOUR");
		product.price_sp = rs.getDouble("PRICE_SP");
		product.price_emp = rs.getDouble("PRICE_EMP");
		product.price_lv = rs.getDouble("PRICE_LV");
		product.price_bar = rs.getDouble("PRICE_BAR");
		product.price_terasse = rs.getDouble("PRICE_TERASSE");
		product.price_happy_hour = rs.getDouble("PRICE_HAPPY");

		// path is skipped between the price block and MENU, so it keeps null on products from this
		// factory.
		product.menu = rs.getBoolean("MENU");
		product.prepared = rs.getBoolean("PREPARED");
		product.printerID = rs.getInt("PRINTER");
		product.many_size = rs.getBoolean("MANY_SIZE");
		product.different_price = rs.getBoolean("DIFFERENT_PRICE");
		product.color = rs.getString("COLOR");
		product.taxemp = rs.getString("TAXEMP");
		product.taxlv = rs.getString("TAXLV");
		product.hasLabel = rs.getBoolean("LABEL");
		product.printerLabel = rs.getInt("PRINTER_LABEL");
		product.displayKitchen = rs.getInt("DISPLAY_KITCHEN");
		product.option_free = rs.getInt("OPTION_FREE");
		product.special_option = rs.getBoolean("SPECIAL_OPTION");
		product.number_line = rs.getInt("NUMBER_LINE");
		product.number_column = rs.getInt("NUMBER_COLUMN");
		product.max_line = rs.getInt("MAX_LINE");
		product.additional_sale = rs.getBoolean("ADDITIONAL_SALE");
		product.moment_product = rs.getBoolean("MOMENT_PRODUCT");
		product.quantity = rs.getDouble("QUANTITY");
		product.ref_web = rs.getString("REF_WEB");
		product.unit = rs.getString("UNIT");
		product.weight = rs.getDouble("EIGHT");
		product.extra_unit = rs.getString("EXTRA_UNIT");
		product.apply_discount = rs.getBoolean("APPLY_DISCOUNT");
		product.has_display_time = rs.getBoolean("HAS_DISPLAY_TIME");
		product.first_period = rs.getInt("FIRST_PERIOD");
		product.end_period = rs.getInt("END_PERIOD");

		// removed, hidden, the three rate_tax fields and removed_by_admin are not read, so they
		// stay false or 0.0 until the caller sets them.
		return product;
	}

	/**
	 * Maps the narrow column set with ten reads: price_sell comes from PRICE rather than
	 * PRICESELL. Code, taxes, price variants and the Boolean flags stay unset, so getSp and the
	 * other Boolean getters return null on the result.
	 */
	public static Product getProductCarte(ResultSet rs) throws SQLException {
		Product product = new Product();

		product.id = rs.getInt("ID");
		product.name = rs.getString("NAME");
		product.price_sell = rs.getDouble("PRICE");
		product.categoryid = rs.getInt("CATEGORY");
		product.prepared = rs.getBoolean("PREPARED");
		product.printerID = rs.getInt("PRINTER");
		product.hasLabel = rs.getBoolean("LABEL");
		product.printerLabel = rs.getInt("PRINTER_LABEL");
		product.displayKitchen = rs.getInt("DISPLAY_KITCHEN");
		product.ref_web = rs.getString("REF_WEB");

		return product;
	}

}
