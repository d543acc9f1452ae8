/*
 * Holds a voucher-style record: a number, a type code, an amount, a validity year and a creation
 * date. It is built either by reading fixed positions of a barcode string in parse or by reading a
 * database row in getTicketResto.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class TicketResto {

    private int id;
    private String num;
    private int type;
    private double amount;
    private int validity_year;
    private Date date_created;

    public TicketResto(int id, String num, int type, double amount, int validity_year, Date date_created) {
        this.id = id;
        this.num = num;
        this.type = type;
        this.amount = amount;
        this.validity_year = validity_year;
        this.date_created = date_created;
    }

    /**
     * Leaves id at 0 and date_created at null; parse builds its result through this constructor.
     */
    public TicketResto(String num, int type, double amount, int validity_year) {
        this.num = num;
        this.type = type;
        this.amount = amount;
        this.validity_year = validity_year;
    }

    public TicketResto() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getValidity_year() {
        return validity_year;
    }

    public void setValidity_year(int validity_year) {
        this.validity_year = validity_year;
    }

    public Date getDate_created() {
        return date_created;
    }

    public void setDate_created(Date date_created) {
        this.date_created = date_created;
    }

    /**
     * Reads fixed character positions, so the barcode must be at least 24 characters long and
     * those positions must hold digits. Otherwise substring or the parse calls throw. Characters
     * 11–13 give the whole part and 14–15 the cents: "012" and "50" produce 12.50. The full
     * barcode is kept as num.
     */
    public static TicketResto parse(String barCode) {
        double amount;
        String strAmountEuros = barCode.substring(11, 14);
        String strAmountCents = barCode.substring(14, 16);

        amount = Double.parseDouble(strAmountEuros + '.' + strAmountCents);
        int type = Integer.parseInt(barCode.substring(16, 17));

        // Only one digit is read at index 23, so the year can only be one of the ten values from
        // the fixed base to base + 9.
        int validityYear = 2010 + Integer.parseInt(barCode.substring(23, 24));
        return new TicketResto(barCode, type, amount, validityYear);
    }

    /**
     * date_created is not read from the row and stays null.
     */
    public static TicketResto getTicketResto(ResultSet rs) throws SQLException {
        TicketResto tr = new TicketResto();
        tr.id = rs.getInt("ID");
        tr.num = rs.getString("NUM");
        tr.type = rs.getInt("TYPE");
        tr.amount = rs.getDouble("AMOUNT");
        tr.validity_year = rs.getInt("VALIDITY_YEAR");
        return tr;
    }

}
