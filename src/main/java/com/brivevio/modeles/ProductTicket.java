/*
 * Represents one product line of a ticket, tying a carte (id, name, index_carte, ref_web_carte) to
 * a product (id, name, number_product, price_product, ref_web_item) and a printer id.
 * getProductTicket builds one from the current ResultSet row, mostly by column position. clone
 * gives a field-by-field copy, so a line can be duplicated and the copy edited without touching
 * the original.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ProductTicket implements Cloneable {

	/**
	 * This is not a constructor parameter: only setIdTicketLine or getProductTicket (column 6)
	 * assign it, so it stays 0 otherwise.
	 */
	private int idTicketLine;
	
	private int id;
	
	private int id_carte;
	
	private String name_carte;
	
	private int id_product;
	
	private String name_product;
	
	private int number_product;
	
	private double price_product;
	
	private int id_printer;
	
	private int index_carte;
	
	private String ref_web_item;
	
	private String ref_web_carte;

	/**
	 * Eleven positional arguments cover every field except idTicketLine.
	 */
	public ProductTicket(int id, int id_carte, String name_carte, int id_product, String name_product, int number_product,
			double price_product, int id_printer, int index_carte, String ref_web_item, String ref_web_carte) {
		super();
		this.id = id;
		this.id_carte = id_carte;
		this.name_carte = name_carte;
		this.id_product = id_product;
		this.name_product = name_product;
		this.number_product = number_product;
		this.price_product = price_product;
		this.id_printer = id_printer;
		this.index_carte = index_carte;
		this.ref_web_item = ref_web_item;
		this.ref_web_carte = ref_web_carte;
	}

	public ProductTicket() {
		super();
	}

	public int getIdTicketLine() {
		return idTicketLine;
	}

	public void setIdTicketLine(int idTicketLine) {
		this.idTicketLine = idTicketLine;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId_carte() {
		return id_carte;
	}

	public void setId_carte(int id_carte) {
		this.id_carte = id_carte;
	}

	public String getName_carte() {
		return name_carte;
	}

	public void setName_carte(String name_carte) {
		this.name_carte = name_carte;
	}

	public int getId_product() {
		return id_product;
	}

	public void setId_product(int id_product) {
		this.id_product = id_product;
	}

	public String getName_product() {
		return name_product;
	}

	public void setName_product(String name_product) {
		this.name_product = name_product;
	}

	public int getNumber_product() {
		return number_product;
	}

	public void setNumber_product(int number_product) {
		this.number_product = number_product;
	}

	public double getPrice_product() {
		return price_product;
	}

	public void setPrice_product(double price_product) {
		this.price_product = price_product;
	}

	public int getId_printer() {
		return id_printer;
	}

	public void setId_printer(int id_printer) {
		this.id_printer = id_printer;
	}

	public int getIndex_carte() {
		return index_carte;
	}

	public void setIndex_carte(int index_carte) {
		this.index_carte = index_carte;
	}

	public String getRef_web_item() {
		return ref_web_item;
	}

	public void setRef_web_item(String ref_web_item) {
		this.ref_web_item = ref_web_item;
	}

	public String getRef_web_carte() {
		return ref_web_carte;
	}

	public void setRef_web_carte(String ref_web_carte) {
		this.ref_web_carte = ref_web_carte;
	}

	/**
	 * Columns 1 to 8 must come in this exact order: id, id_carte, name_carte, id_product,
	 * name_product, idTicketLine, number_product, price_product. If the SELECT order changes,
	 * values land in the wrong fields whenever the types still convert. The two ref_web strings
	 * are read by the labels ref_item and ref_carte instead. id_printer and index_carte are not
	 * read and stay 0.
	 */
	public static ProductTicket getProductTicket(ResultSet rs) throws SQLException {
		ProductTicket productTicket = new ProductTicket();
		
		productTicket.id = rs.getInt(1);
		productTicket.id_carte = rs.getInt(2);
		productTicket.name_carte = rs.getString(3);
		productTicket.id_product = rs.getInt(4);
		productTicket.name_product = rs.getString(5);
		
		productTicket.idTicketLine = rs.getInt(6);
		productTicket.number_product = rs.getInt(7);
		productTicket.price_product = rs.getDouble(8);
		
		productTicket.ref_web_item = rs.getString("ref_item");
		productTicket.ref_web_carte = rs.getString("ref_carte");
		
		return productTicket;
	}

	/**
	 * super.clone copies every field directly, and since all fields are primitives or immutable
	 * Strings the copy shares no mutable state. Because the class implements Cloneable,
	 * super.clone does not throw CloneNotSupportedException here; if it did, the catch would
	 * return null.
	 */
	@Override
	public Object clone() {
		ProductTicket clone =null;
	try{
	  clone = (ProductTicket)super.clone();
	}catch(CloneNotSupportedException e){
	}
	
	return clone;
		
	}
}
