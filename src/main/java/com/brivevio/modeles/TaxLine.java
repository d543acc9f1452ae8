/*
 * Mutable holder for one tax summary line: an id, a name, a rate, the HT and TTC sums and the tax
 * amount. The print methods turn these doubles into currency text through Formats.CURRENCY, and
 * getTaxe fills an instance from the current ResultSet row by position.
 */
package com.brivevio.modeles;

import com.brivevio.format.Formats;
import com.brivevio.utils.NumericUtils;

import java.sql.ResultSet;
import java.sql.SQLException;

public class TaxLine {

    private String name;
    private double amount;
    private String id;
    private double rate;
    private double sumHT;
    private double sumTTC;

    public TaxLine(String id,String name, double amount, double rate, double sumHT, double sumTTC) {
        this.id=id;
        this.name = name;
        this.amount = amount;
        this.rate= rate;
        this.sumHT=sumHT;
        this.sumTTC=sumTTC;
    }

    public TaxLine(){}

    /**
     * Sets only name and amount; id stays null, and the rate and both sums stay 0.
     */
    public TaxLine( String name, double amount) {
        this.name = name;
        this.amount = amount;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    /**
     * Formats the stored amount as it is, without the NumericUtils.round call that
     * printThisDoubleAsAmount applies first.
     */
    public String printAmount() {
        return Formats.CURRENCY.formatValue(getAmount());
    }
    public static String printThisDoubleAsAmount(double myDouble){
        return Formats.CURRENCY.formatValue(NumericUtils.round(myDouble));
    }

    public String printSumHT() {
        return Formats.CURRENCY.formatValue(getSumHT());
    }

    public String printSumTTC() {
        return Formats.CURRENCY.formatValue(getSumTTC());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getSumHT() {
        return sumHT;
    }

    public void setSumHT(double sumHT) {
        this.sumHT = sumHT;
    }

    public double getSumTTC() {
        return sumTTC;
    }

    public void setSumTTC(double sumTTC) {
        this.sumTTC = sumTTC;
    }

    /**
     * Column order is fixed: id, name and rate, then the TTC sum in column 4 before the HT sum in
     * column 5, then the amount. Swapping those two sums in the query would put each into the
     * other field without any error.
     */
    public static TaxLine getTaxe(ResultSet r) throws SQLException {
        TaxLine taxLine = new TaxLine();
        taxLine.setId(r.getString(1));
        taxLine.setName(r.getString(2));
        taxLine.setRate(r.getDouble(3));
        taxLine.setSumTTC(r.getDouble(4));
        taxLine.setSumHT(r.getDouble(5));
        taxLine.setAmount(r.getDouble(6));

        return taxLine;
    }

}
