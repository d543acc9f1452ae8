/*
 * Holds one chosen option of a ticket line: the carte and product it belongs to, the supplement, a
 * price, flags and a web reference. getOptionTicket builds an instance from a query row read by
 * column position. The second constructor fills every field except idTicketLine, which is set
 * separately through setIdTicketLine. clone gives a field-by-field copy, so an option can be
 * duplicated and then edited without touching the original.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class OptionTicket implements Cloneable{
	
public int getIdTicketLine() {
		return idTicketLine;
	}


/**
 * Reads the current row by position, so the SELECT must list its seventeen columns in exactly this
 * order: id, carte id, carte name, product id, product name, supplement, supplement name, ticket
 * line id, option number, bold flag, price, carte index, free count, separate, multiple, weight,
 * ref_web. Reordering the query silently moves values into the wrong fields or throws on a type
 * mismatch. SQL NULLs come back as 0 or false for numbers and flags, so isBold and price are never
 * null on an object built here.
 */
public static OptionTicket getOptionTicket(ResultSet rs) throws SQLException{
	
	OptionTicket optionTicket = new OptionTicket();
	
	optionTicket.id=rs.getInt(1);
	optionTicket.idCarte=rs.getInt(2);
	optionTicket.nameCarte=rs.getString(3);
	optionTicket.idProduct=rs.getInt(4);
	optionTicket.nameProduct=rs.getString(5);
	optionTicket.supplement=rs.getInt(6);
	optionTicket.nameSupplement=rs.getString(7);
	optionTicket.idTicketLine=rs.getInt(8);
	optionTicket.numberOption=rs.getInt(9);
	optionTicket.isBold=rs.getBoolean(10);
	optionTicket.price=rs.getDouble(11);
	optionTicket.index_carte=rs.getInt(12);
	optionTicket.number_free=rs.getInt(13);
	optionTicket.separate=rs.getBoolean(14);
	optionTicket.multiple=rs.getBoolean(15);
	optionTicket.weight=rs.getString(16);
	optionTicket.ref_web=rs.getString(17);
	return optionTicket;
}

public void setIdTicketLine(int idTicketLine) {
		this.idTicketLine = idTicketLine;
	}

//Constructeur//
public OptionTicket(int id, int idCarte, int idProduct, int supplement, String nameSupplement, String nameProduct,
		String nameCarte, int numberOption, Boolean isBold, Double price, int index_carte,int number_free,
		boolean separate, boolean multiple, String ref_web, String weight) {
	super();
	this.id = id;
	this.idCarte = idCarte;
	this.idProduct = idProduct;
	this.supplement = supplement;
	this.nameSupplement = nameSupplement;
	this.nameProduct = nameProduct;
	this.nameCarte = nameCarte;
	this.numberOption = numberOption;
	this.isBold = isBold;
	this.price = price;
	this.index_carte = index_carte;
	this.number_free=number_free;
	this.separate=separate;
	this.multiple=multiple;
	this.ref_web=ref_web;
	this.weight=weight;
}

public OptionTicket() {
	super();
}

//Géter//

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

	public int getNumberOption() {
		return numberOption;
	}

	public void setNumberOption(int numberOption) {
		this.numberOption = numberOption;
	}

	public Boolean getIsBold() {
		return isBold;
	}

	public void setIsBold(Boolean isBold) {
		this.isBold = isBold;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public int getIndex_carte() {
		return index_carte;
	}

	public void setIndex_carte(int index_carte) {
		this.index_carte = index_carte;
	}
	
	public int getNumber_free() {
		return number_free;
	}

	public void setNumber_free(int number_free) {
		this.number_free = number_free;
	}
	
	public boolean isSeparate() {
		return separate;
	}

	public void setSeparate(boolean separate) {
		this.separate = separate;
	}
	
	public boolean isMultiple() {
		return multiple;
	}

	public void setMultiple(boolean multiple) {
		this.multiple = multiple;
	}
	
	public String getRef_web() {
		return ref_web;
	}


	public void setRef_web(String ref_web) {
		this.ref_web = ref_web;
	}


	public String getWeight() {
		return weight;
	}


	public void setWeight(String weight) {
		this.weight = weight;
	}


	private int idTicketLine;
	private int id;
	private int idCarte;
	private int idProduct;
	private int supplement;
	private String nameSupplement;
	private String nameProduct;
	private String nameCarte;
	private int numberOption;
	private Boolean isBold;
	private Double price;
	private int index_carte;
	private int number_free;
	private boolean separate;
	private boolean multiple;
	private String ref_web;
	private String weight;
	
	
	/**
	 * Object.clone copies each field. All of them are primitives, Strings or Boolean/Double
	 * wrappers, which cannot be changed in place, so the copy and the original never share state
	 * that can be modified.
	 */
	@Override
	public Object clone() {
		OptionTicket ticket = null;
		try {
			ticket = (OptionTicket) super.clone();
		}
		catch (CloneNotSupportedException e) {
			
		}
		
		return ticket;
		
	}
}
