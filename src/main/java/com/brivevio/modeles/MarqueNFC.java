/*
 * Defines a mutable record for a company's registration and contact details, such as SIRET,
 * intra-community VAT number, NAF code, address and email. Objects are built empty and filled by
 * setters, by the nine-argument constructor, or by getMarque, which copies one database row into a
 * new instance.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class MarqueNFC {
	/**
	 * Only getMarque or setId assign this; both constructors leave it at 0.
	 */
	private int id;
	private String tel;
	private String siret;
	private String intraTVA;
	private String codeNAF;
	private String company;
	private String adresse1;
	private String email;
	private String zipCode;
	private String city;
	private String country;
	
	
	
	
	
	

	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getSiret() {
		return siret;
	}
	public void setSiret(String siret) {
		this.siret = siret;
	}
	public String getIntraTVA() {
		return intraTVA;
	}
	public void setIntraTVA(String intraTVA) {
		this.intraTVA = intraTVA;
	}
	public String getCodeNAF() {
		return codeNAF;
	}
	public void setCodeNAF(String codeNAF) {
		this.codeNAF = codeNAF;
	}
	public String getCompany() {
		return company;
	}
	public void setCompany(String company) {
		this.company = company;
	}
	public String getAdresse1() {
		return adresse1;
	}
	public void setAdresse1(String adresse1) {
		this.adresse1 = adresse1;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	
	
	/**
	 * Sets neither id nor tel, so an object built here has id 0 and a null phone number until the
	 * setters are called.
	 */
	public MarqueNFC(String siret, String intraTVA, String codeNAF, String company, String adresse1, String email,
			String zipCode, String city, String country) {
		super();
		this.siret = siret;
		this.intraTVA = intraTVA;
		this.codeNAF = codeNAF;
		this.company = company;
		this.adresse1 = adresse1;
		this.email = email;
		this.zipCode = zipCode;
		this.city = city;
		this.country = country;
	}
	public MarqueNFC() {
		super();
	}
	
	/**
	 * Reads the current row by column name, so the query must return ID, SIRET, TVAINTRA, CODENAF,
	 * COMPANY, ADDRESS1, ZIPCODE, CITY and COUNTRY; a missing column throws SQLException. Neither
	 * tel nor email is read, so both stay null on the returned object. getInt gives 0 for a SQL
	 * NULL ID, and string columns give null. The caller positions the cursor before calling.
	 */
	public static MarqueNFC getMarque(ResultSet rs) throws SQLException{
		
		MarqueNFC marque = new MarqueNFC();
		marque.id=rs.getInt("ID");
		marque.siret=rs.getString("SIRET");
		marque.intraTVA=rs.getString("TVAINTRA");
		marque.codeNAF=rs.getString("CODENAF");
		marque.company=rs.getString("COMPANY");
		marque.adresse1=rs.getString("ADDRESS1");
		marque.zipCode=rs.getString("ZIPCODE");
		marque.city=rs.getString("CITY");
		marque.country=rs.getString("COUNTRY");
		
		return marque;
		
		
		
		
	}
	
	
	
}
