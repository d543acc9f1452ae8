/*
 * Describes a configured printer: its names and type, network address, serial port and baud rate,
 * ticket width and number of tickets, model and a web reference. Instances are built by the
 * twelve-argument constructor, by setters, or by getPrinter from a result row read by column name.
 * Port and baud rate are kept as strings.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Printer {

private int id;
private String name;
private String type;
private String namePrinter;
private String ip;
private int width;
private int number;
private String typePrinter;
private String port;
private String baud_rate;
private String model;
private String ref_web;


/**
 * Its argument order differs from the order used by getPrinter: model comes before ref_web here.
 */
public Printer(int id, String name, String type,
		String namePrinter, String ip, int width, int number,String typePrinter,String port,String baud_rate, String model, String ref_web) {
	super();
	this.id = id;
	this.name = name;
	this.type = type;
	this.namePrinter = namePrinter;
	this.ip = ip;
	this.width = width;
	this.number = number;
	this.typePrinter = typePrinter;
	this.port = port;
	this.baud_rate=baud_rate;
	this.model=model;
	this.ref_web=ref_web;
	
}


public Printer() {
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


public String getType() {
	return type;
}


public void setType(String type) {
	this.type = type;
}


public String getNamePrinter() {
	return namePrinter;
}


public void setNamePrinter(String namePrinter) {
	this.namePrinter = namePrinter;
}


public String getIp() {
	return ip;
}


public void setIp(String ip) {
	this.ip = ip;
}


public int getWidth() {
	return width;
}


public void setWidth(int width) {
	this.width = width;
}


public int getNumber() {
	return number;
}


public void setNumber(int number) {
	this.number = number;
}

public String getTypePrinter() {
	return typePrinter;
}

public void setTypePrinter(String typePrinter) {
	this.typePrinter = typePrinter;
}

public String getPort() {
	return port;
}


public void setPort(String port) {
	this.port = port;
}


public String getBaud_rate() {
	return baud_rate;
}


public void setBaud_rate(String baud_rate) {
	this.baud_rate = baud_rate;
}


public String getModel() {
	return model;
}
public void setModel(String model) {
	this.model = model;
}


public String getRef_web() {
	return ref_web;
}


public void setRef_web(String ref_web) {
	this.ref_web = ref_web;
}


/**
 * Sets all twelve fields from the current row by column name; the query must return ID, NAME,
 * NAME_PRINTER, TYPE, IP, WITH_TICKET, NUMBER_TICKET, TYPE_PRINTER, PORT, BAUD_RATE, REF_WEB and
 * MODEL, or SQLException is thrown. A SQL NULL gives 0 for the integer fields and null for the
 * strings.
 */
public static Printer getPrinter(ResultSet rs) throws SQLException{
	
	Printer printer= new Printer();
	printer.id=rs.getInt("ID");
	printer.name=rs.getString("NAME");
	printer.namePrinter=rs.getString("NAME_PRINTER");
	printer.type=rs.getString("TYPE");
	printer.ip=rs.getString("IP");
	// The width field comes from column WITH_TICKET, and number comes from NUMBER_TICKET.
	printer.width=rs.getInt("WITH_TICKET");
	printer.number=rs.getInt("NUMBER_TICKET");
	printer.typePrinter=rs.getString("TYPE_PRINTER");
	printer.port=rs.getString("PORT");
	printer.baud_rate=rs.getString("BAUD_RATE");
	printer.ref_web=rs.getString("REF_WEB");
	printer.model=rs.getString("MODEL");
	return printer;
	
	
	
}


}
