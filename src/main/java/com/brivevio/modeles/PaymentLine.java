/*
 * Holds one summary row of payments: a payment type, an amount and an integer count. getPayment
 * fills it from a result row read by column position, and the setters or the three-argument
 * constructor fill it by hand.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class PaymentLine {
	
	private String m_PaymentType ;
	private Double m_PaymentValue;
	private int nombre;
	
	
	
	public PaymentLine(String m_PaymentType, Double m_PaymentValue, int nombre) {
		super();
		this.m_PaymentType = m_PaymentType;
		this.m_PaymentValue = m_PaymentValue;
		this.nombre = nombre;
	}
	
	public PaymentLine() {
		super();
	}
	
	public String getM_PaymentType() {
		return m_PaymentType;
	}
	public void setM_PaymentType(String m_PaymentType) {
		this.m_PaymentType = m_PaymentType;
	}
	public Double getM_PaymentValue() {
		return m_PaymentValue;
	}
	public void setM_PaymentValue(Double m_PaymentValue) {
		this.m_PaymentValue = m_PaymentValue;
	}
	
	public int getNombre() {
		return nombre;
	}

	public void setNombre(int nombre) {
		this.nombre = nombre;
	}


	/**
	 * The query must return the type, the amount and the count as columns 1, 2 and 3. getDouble
	 * gives 0.0 for a SQL NULL amount, so the boxed value is never null here, although the
	 * constructor and setter accept null.
	 */
	public static PaymentLine getPayment(ResultSet rs) throws SQLException {
		PaymentLine paymentLine = new PaymentLine();
		
		paymentLine.m_PaymentType=rs.getString(1);
		paymentLine.m_PaymentValue=rs.getDouble(2);	
		paymentLine.nombre=rs.getInt(3);
		
		return paymentLine;
	}
	
	
}
