package com.brivevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.brivevio.connection.ConnectionDB;
import com.brivevio.controllers.LoginController;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.format.Formats;

import java.sql.Connection;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;

class RulesTest extends TillTest {

    @Test
    void formatsGiveTheTextsTicketsAndScreensParse() {
        assertEquals("12,50", Formats.CURRENCY.formatValue(12.5));
        assertEquals("8,33", Formats.CURRENCY.formatValue(8.333));
        assertEquals("-2,50", Formats.CURRENCY.formatValue(-2.5));
        assertEquals("1234,50", Formats.CURRENCY.formatValue(Double.valueOf(1234.5)));
        assertEquals("1,5", Formats.DOUBLE.formatValue(1.5));
        assertEquals("12,34", Formats.DOUBLE.formatValue(12.34));
        assertEquals("2", Formats.INT.formatValue(2.0));
        assertEquals("05/03/2024", Formats.DATE.formatValue(new GregorianCalendar(2024, 2, 5).getTime()));
    }

    @Test
    void passwordHashIsSha1InHex() {
        assertEquals("sha1:7110eda4d09e062aa5e4a390b0a572ac0d2c0220", LoginController.hashString("1234"));
        assertEquals("", LoginController.hashString(""));
    }

    @Test
    void dataLogicReconnectsAfterTheConnectionIsClosed() throws Exception {
        startProgram();
        DatalogicOrders orders = new DatalogicOrders();
        Connection first = ConnectionDB.connection;
        first.close();
        orders.incrementNumber(5);
        assertFalse(ConnectionDB.connection.isClosed());
        assertNotSame(first, ConnectionDB.connection);
        assertEquals(5, orders.getumberOrder());
    }
}
