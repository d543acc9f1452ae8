/*
 * Holds one record with an amount, a used flag, an expiration date, a bar code and an origin;
 * getTicketAvoir fills one from a database row. A static lastId, starting at -1, is shared by all
 * instances and changes only through its static accessors.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

public class TicketAvoir {

    /**
     * No constructor or instance method reads or updates this counter, so it changes only through
     * setLastId.
     */
    private static int lastId = -1;
    private int id;
    private double amount;
    private boolean used;
    private Date expiration_date;
    private String bar_code;
    private String origin;
    
    public TicketAvoir(int id, double amount, boolean used, Date expiration_date, String bar_code, String origin) {
        this.id = id;
        this.amount = amount;
        this.used = used;
        this.expiration_date = expiration_date;
        this.bar_code = bar_code;
        this.origin = origin;
    }

    /**
     * id stays at its default of 0 until setId is called.
     */
    public TicketAvoir(double amount, boolean used, Date expiration_date, String bar_code, String origin) {
        this.amount = amount;
        this.used = used;
        this.expiration_date = expiration_date;
        this.bar_code = bar_code;
        this.origin = origin;
    }
    
    /**
     * Every field stays at its default: 0, false or null.
     */
    public TicketAvoir() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public boolean isUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    public Date getExpiration_date() {
        return expiration_date;
    }

    public void setExpiration_date(Date expiration_date) {
        this.expiration_date = expiration_date;
    }

    public String getBar_code() {
        return bar_code;
    }

    public void setBar_code(String bar_code) {
        this.bar_code = bar_code;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public static int getLastId() {
        return lastId;
    }

    public static void setLastId(int lastId) {
        TicketAvoir.lastId = lastId;
    }    
    
    /**
     * Reads the current row of res. EXPIRATION_DATE comes back as java.sql.Date, a java.util.Date
     * subclass, and is null when the column is SQL NULL; a column label absent from the row raises
     * SQLException.
     */
    public static TicketAvoir getTicketAvoir(ResultSet res) throws SQLException {
        TicketAvoir ticketAvoir = new TicketAvoir();
        ticketAvoir.id = res.getInt("ID");
        ticketAvoir.amount = res.getDouble("AMOUNT");
        ticketAvoir.used = res.getBoolean("USED");
        ticketAvoir.expiration_date = res.getDate("EXPIRATION_DATE");
        ticketAvoir.bar_code = res.getString("BAR_CODE");
        ticketAvoir.origin = res.getString("ORIGIN");
        return ticketAvoir;
    }
}
