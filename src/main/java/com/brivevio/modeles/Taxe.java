/*
 * Mutable holder for a tax definition with a string id, a name and a numeric rate; getTaxe builds
 * one from the current JDBC row by the ID, NAME and RATE labels.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Taxe {
    private String id;
    private String name;
    private double rate;

    public Taxe(String id, String name, double rate){
        this.id = id;
        this.name = name;
        this.rate = rate;
    }

    public Taxe(){}

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    /**
     * Under JDBC a SQL NULL RATE becomes 0.0, so callers cannot tell it apart from a zero rate.
     */
    public static Taxe getTaxe(ResultSet r) throws SQLException {
        Taxe taxe = new Taxe();
        taxe.setId(r.getString("ID"));
        taxe.setName(r.getString("NAME"));
        taxe.setRate(r.getDouble("RATE"));

        return taxe;
    }
}
