/*
 * Wraps one order's display values in JavaFX properties for a table row and exposes them through
 * getters that read the current property values.
 */
package com.brivevio.modeles;

import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;

public class TicketInfoView {

    private final SimpleIntegerProperty numOrder;
    private final SimpleStringProperty tableOrder;
    private final SimpleStringProperty dateOrder;
    private final SimpleStringProperty etatOrder;
    private final SimpleStringProperty totalOrder;

    /**
     * numOrder is unboxed to build the integer property, so passing null throws
     * NullPointerException; the string values may be null.
     */
    public TicketInfoView(Integer numOrder, String tableOrder, String dateOrder, String etatOrder, String totalOrder) {
        this.numOrder = new SimpleIntegerProperty(numOrder);
        this.tableOrder = new SimpleStringProperty(tableOrder);
        this.dateOrder = new SimpleStringProperty(dateOrder);
        this.etatOrder = new SimpleStringProperty(etatOrder);
        this.totalOrder = new SimpleStringProperty(totalOrder);
    }

    public Integer getNumOrder() {
        return numOrder.get();
    }

    public String getTableOrder() {
        return tableOrder.get();
    }

    public String getDateOrder() {
        return dateOrder.get();
    }

    public String getEtatOrder() {
        return etatOrder.get();
    }

    public String getTotalOrder() {
        return totalOrder.get();
    }
}
