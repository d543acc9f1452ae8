/*
 * Reads and changes the cash register's state in the APPLICATION, CAISSE and PRINTER tables
 * through the inherited connection: the first-start flag, the master IP address, the open or
 * closed flag with its timestamps, and the printer stored under a fixed name. Write methods switch
 * auto-commit off and commit at the end, so closeCaisse applies both of its updates together.
 * Auto-commit stays off for later calls.
 */
package com.brivevio.dao;

import com.brivevio.modeles.Printer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DatalogicSystem extends DataLogic {
    
    /**
     * Each method reassigns this, so it only refers to the statement of the most recent call.
     */
    private PreparedStatement pst ;
    private Statement st ;
    public DatalogicSystem(){
        
    }
    
    /**
     * Returns FIRST_START from the first row read, or 1 when APPLICATION has no row.
     */
    public int checkSync() throws SQLException{
        st = connection.createStatement();
        ResultSet res = st.executeQuery("Select FIRST_START from APPLICATION");
        int firstStart = 1 ;
        if (res.next()){
            firstStart = res.getInt("FIRST_START");
        }
        return firstStart;
    }
    
    public boolean isOpen() throws SQLException{
        
        st = connection.createStatement();
        // With no WHERE clause only the first row returned is read, and an empty CAISSE counts as
        // closed.
        ResultSet res = st.executeQuery("Select OUVERTE from CAISSE");
        return res.next() ? res.getBoolean("OUVERTE") : false ;
                
    }
    
    public void openCaisse() throws SQLException{
        connection.setAutoCommit(false);
        
        
        // Targets the register row with ID 1 and stamps DATE_OPEN with the database's own clock,
        // which getDateOpenCaisse reads back later.
        String SQL = "UPDATE CAISSE SET OUVERTE = 1 , DATE_OPEN = CURRENT_TIMESTAMP WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, 1);
        pst.executeUpdate();
        connection.commit();
    }
    
    public void closeCaisse() throws SQLException{
        connection.setAutoCommit(false);
        
        String SQL = "UPDATE CAISSE SET OUVERTE = 0, DATE_CLOSE = CURRENT_TIMESTAMP WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, 1);
        pst.executeUpdate();
        /*
            Fermer les tickets de caisse à la fermeture de la caisse
        
        */
        String SQL1 = "UPDATE TICKETS SET CLOSED = 1 WHERE PAID = 1 OR STATUS = 'cancel' ";
        // Closes every paid or cancelled ticket in the table, not only those of this opening, and
        // is committed together with the register update above.
        pst = connection.prepareStatement(SQL1);
        pst.executeUpdate();
        connection.commit();
    }
    
    public Printer getPrinter() throws SQLException{
        pst = connection.prepareStatement("select * from PRINTER where NAME = ?");
        // The printer is looked up by this fixed name, and no matching row gives null.
        pst.setString(1, "imprimante caisse");
        ResultSet rs = pst.executeQuery();
        return rs.next() ? Printer.getPrinter(rs) : null;
    }
     public String getIpAddress() throws SQLException{
        st = connection.createStatement();
        ResultSet res = st.executeQuery("Select IP_MASTER from APPLICATION");
        return res.next() ? res.getString("IP_MASTER") : null;
                
    }
     public void updateIpAddress(String ip_address) throws SQLException{
         connection.setAutoCommit(false);
         
         
         String SQL = "UPDATE  APPLICATION SET IP_MASTER = ? WHERE ID = ?";
         pst = connection.prepareStatement(SQL);
         pst.setString(1, ip_address);
         pst.setInt(2, 1);
         pst.executeUpdate();
         connection.commit();
     }
     public Date getDateOpenCaisse() throws SQLException, ParseException{
        st = connection.createStatement();
        ResultSet res = st.executeQuery("Select DATE_OPEN from CAISSE");
        Date date ;
        if (res.next()){
            // The timestamp is read as text; DateFormat.parse stops at the end of the pattern, so
            // trailing fractional seconds such as ".0" are ignored, while text lacking the time
            // part throws ParseException.
            final String dateStr = res.getString("DATE_OPEN");
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            date = dateStr == null ? null : formatter.parse(dateStr);
            
        }else{
            date = null;
        }
        return date;
    }
}
