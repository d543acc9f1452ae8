/*
 * Holds one row of a per-user total (id, name and amount), filled from the first three columns of
 * a query result.
 */
package com.brivevio.modeles;

import java.sql.ResultSet;
import java.sql.SQLException;

public class UserLine {
    
   private String id;
   private String name;
   private Double total;
   
   public UserLine(String id, String name, Double total) {
        this.id = id;
        this.name = name;
        this.total = total;
    }
   
    public UserLine() {
    }
    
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

    public Double getTotal() {
        return total;
    }

    public void setTotal(Double total) {
        this.total = total;
    }

    /**
     * Reads columns by position. getDouble returns 0 for SQL NULL, so total is never null when
     * built here, although the constructor accepts a null total.
     */
    public static UserLine getUser(ResultSet rs) throws SQLException {
        UserLine useLine = new UserLine();
        useLine.id = rs.getString(1);
        useLine.name = rs.getString(2);
        useLine.total = rs.getDouble(3);
        return useLine;
    }
    
}
