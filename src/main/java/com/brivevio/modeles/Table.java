/*
 * Mutable data holder for a table record: its number, type, person count, x and y position,
 * availability and salle value. getTable builds one from the current JDBC row using column labels,
 * while the constructors and setters cover other sources. Nothing checks that positions or counts
 * are in range.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Table {
    private int id;
    private int number;
    private String type;
    private int number_person;
    private int x;
    private int y;
    private boolean available;
    private int salle;

    public Table(int id, int number, String type, int number_person, int x, int y, boolean available, int salle) {
        this.id = id;
        this.number = number;
        this.type = type;
        this.number_person = number_person;
        this.x = x;
        this.y = y;
        this.available = available;
        this.salle = salle;
    }

    public Table(){

    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNumber_person() {
        return number_person;
    }

    public void setNumber_person(int number_person) {
        this.number_person = number_person;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public int getSalle() {
        return salle;
    }

    public void setSalle(int salle) {
        this.salle = salle;
    }



    /**
     * Column labels differ from field names: PERSONS fills number_person, and POSITIONX and
     * POSITIONY fill x and y. The cursor must already be on a row, and a missing label throws
     * SQLException. SQL NULL becomes 0 or false, so only TYPE can come back null.
     */
    public static Table getTable(ResultSet r) throws SQLException {
        Table table  = new Table();
        table.setId(r.getInt("ID"));
        table.setNumber(r.getInt("NUMBER"));
        table.setType(r.getString("TYPE"));
        table.setNumber_person(r.getInt("PERSONS"));
        table.setX(r.getInt("POSITIONX"));
        table.setY(r.getInt("POSITIONY"));
        table.setAvailable(r.getBoolean("AVAILABLE"));
        table.setSalle(r.getInt("SALLE"));
        return table;
    }
}
