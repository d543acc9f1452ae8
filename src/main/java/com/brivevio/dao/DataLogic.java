package com.brivevio.dao;

import com.brivevio.connection.ConnectionDB;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Base of the Datalogic classes: they all work on the shared connection of ConnectionDB.
 */
public class DataLogic {

    protected Connection connection;

    public DataLogic() {
        connection = ConnectionDB.connect();
    }

    /**
     * Opens the shared connection again when it was closed, since ConnectionDB.connect() reopens
     * only while its field is null.
     */
    protected void connect() throws SQLException {
        if (ConnectionDB.connection != null && ConnectionDB.connection.isClosed()) {
            ConnectionDB.connection = null;
        }
        connection = ConnectionDB.connect();
    }
}
