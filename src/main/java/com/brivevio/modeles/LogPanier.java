/*
 * LogPanier holds one logged product line: an id, a unit value, a price and a product name, loaded
 * by getLogPanier from columns 1 to 4 in that order. printMultiply turns the unit value into
 * display text through Formats.
 */
package com.brivevio.modeles;

import com.brivevio.format.Formats;

import java.sql.ResultSet;
import java.sql.SQLException;

public class LogPanier {

    private int id;
    private double unit;
    private double price;
    private String name_product;

    public LogPanier(int id, double unit, double price, String name_product) {
        this.id = id;
        this.unit = unit;
        this.price = price;
        this.name_product = name_product;
    }

    public LogPanier() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getUnit() {
        return unit;
    }

    public void setUnit(double unit) {
        this.unit = unit;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getName_product() {
        return name_product;
    }

    public void setName_product(String name_product) {
        this.name_product = name_product;
    }

    public static LogPanier getLogPanier(ResultSet rs) throws SQLException {
        LogPanier log = new LogPanier();
        log.setId(rs.getInt(1));
        log.setUnit(rs.getDouble(2));
        log.setPrice(rs.getDouble(3));
        log.setName_product(rs.getString(4));
        return log;
    }

    /**
     * Picks the formatter by whether unit is a whole number. For 2.0, Math.round gives 2, which
     * equals unit, so it goes through Formats.INT. For 1.5, Math.round gives 2, which differs, so
     * it goes through Formats.DOUBLE. NaN rounds to 0 and so also takes the DOUBLE branch.
     */
    public String printMultiply(){
        if(unit==Math.round(unit))
            return Formats.INT.formatValue(Double.valueOf(unit));
        else
            return Formats.DOUBLE.formatValue(Double.valueOf(unit));
    }

}
