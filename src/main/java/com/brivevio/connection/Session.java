/*
 * Keeps one Session that shares a static JDBC connection. It is first taken from
 * ConnectionDB.connection when getSession creates the instance. connect replaces it with a new one
 * from ConnectionDB.connect, and close closes whichever connection is current.
 */
package com.brivevio.connection;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;

public class Session {

    private static Connection connection;
    private static Session mSession;

    private Session() {
        connection = com.brivevio.connection.ConnectionDB.connection;
    }

    public static Session getSession(Connection connection) {
        if (mSession == null) {
            mSession = new Session();
        }

        return mSession;
    }

    public void close() throws SQLException {
        connection.close();
    }

    public void connect() throws ClassNotFoundException, IOException, SQLException {
        connection = com.brivevio.connection.ConnectionDB.connect();
    }
}
