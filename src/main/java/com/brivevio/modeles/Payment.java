/*
 * Holds one payment of a sale: the payment method's name, the total due, the amount paid and
 * tendered, optional card, transaction and transfer references, an origin, and a position index.
 * Both argument constructors set id to -1, while the no-argument constructor leaves it at 0, so
 * the two ways of building an instance start from different id values. printPaid turns the paid
 * amount into display text through the shared currency format.
 */
package com.brivevio.modeles;

import com.brivevio.format.Formats;

public class Payment {
	private int index;
	private int id;
	private String namePayment;
	private double m_dTotal;
	private double m_dPaid;
	private double tendered;
	private String m_dCardName = null;
	private String m_transactionID;
	private String transfer_num;
	private String origin;
	
	
	public Payment() {
		super();
	
	}

	/**
	 * Fills only the name, total and paid amount. Tendered and index start at 0, and the card name
	 * and references start as null.
	 */
	public Payment(String namePayment, double m_dTotal,
			double m_dPaid) {
		super();
		this.id = -1;
		this.namePayment = namePayment;
		this.m_dTotal = m_dTotal;
		this.m_dPaid = m_dPaid;

	}
	
	/**
	 * Same as the three-argument constructor, but also records the origin.
	 */
	public Payment(String namePayment, double m_dTotal,
			double m_dPaid, String origin) {
		super();
		this.id = -1;
		this.namePayment = namePayment;
		this.m_dTotal = m_dTotal;
		this.m_dPaid = m_dPaid;
		this.origin = origin;
		

	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNamePayment() {
		return namePayment;
	}

	public void setNamePayment(String namePayment) {
		this.namePayment = namePayment;
	}

	public double getTotal() {
		return m_dTotal;
	}

	public void setTotal(double m_dTotal) {
		this.m_dTotal = m_dTotal;
	}

	public double getPaid() {
		return m_dPaid;
	}

	public void setPaid(double m_dPaid) {
		this.m_dPaid = m_dPaid;
	}
	
	public double getTendered() {
		return tendered;
	}

	/**
	 * The value is stored in the field named tendered.
	 */
	public void setTendered(double m_dTendered) {
		this.tendered = m_dTendered;
	}
	
	public String getM_dCardName() {
		return m_dCardName;
	}

	public void setM_dCardName(String m_dCardName) {
		this.m_dCardName = m_dCardName;
	}
	
	public String getM_transactionID() {
		return m_transactionID;
	}

	public void setM_transactionID(String m_transactionID) {
		this.m_transactionID = m_transactionID;
	}

	public String getTransfer_num() {
		return transfer_num;
	}

	public void setTransfer_num(String transfer_num) {
		this.transfer_num = transfer_num;
	}
	
	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	/**
	 * Formats only the paid amount, not the total or the tendered amount.
	 */
	public String printPaid(){
		return Formats.CURRENCY.formatValue(m_dPaid);
	}

	
	

}
