/*
 * Holds one size variant of a product: its name, a size label, a base price, the same six named
 * price variants that Product carries, the owning product's id and a ref_web string. It is a plain
 * mutable bean with no database mapping of its own. Product keeps these objects in its listSizes
 * list, and a size refers back to its product only through the integer idProduct.
 */
package com.brivevio.modeles;

public class ProductSize {

	private int id;

	private String name;

	private String label_size;

	private double price;

	private double price_sp;

	private double price_emp;

	private double price_lv;

	private double price_bar;

	private double price_terasse;

	private double price_happy_hour;

	/**
	 * This is only an int key; nothing here checks that it matches the Product whose listSizes
	 * holds this size.
	 */
	private int idProduct;

	private String ref_web;

	/**
	 * Takes twelve positional arguments, seven of them adjacent doubles in the order price,
	 * price_sp, price_emp, price_lv, price_bar, price_terasse, price_happy_hour, so swapping two
	 * of them compiles without error.
	 */
	public ProductSize(int id, String name, String label_size, double price, double price_sp, double price_emp,
			double price_lv, double price_bar, double price_terasse, double price_happy_hour, int idProduct,
			String ref_web) {
		super();
		this.id = id;
		this.name = name;
		this.label_size = label_size;
		this.price = price;
		this.price_sp = price_sp;
		this.price_emp = price_emp;
		this.price_lv = price_lv;
		this.price_bar = price_bar;
		this.price_terasse = price_terasse;
		this.price_happy_hour = price_happy_hour;
		this.idProduct = idProduct;
		this.ref_web = ref_web;
	}

	/**
	 * Leaves every field at its default (0, 0.0 or null) for filling through setters.
	 */
	public ProductSize() {
		super();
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

	public String getLabel_size() {
		return label_size;
	}

	public void setLabel_size(String label_size) {
		this.label_size = label_size;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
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

	public int getIdProduct() {
		return idProduct;
	}

	public void setIdProduct(int idProduct) {
		this.idProduct = idProduct;
	}

	public String getRef_web() {
		return ref_web;
	}

	public void setRef_web(String ref_web) {
		this.ref_web = ref_web;
	}

}
