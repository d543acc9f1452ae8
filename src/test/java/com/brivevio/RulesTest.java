/*
 * Checks rules that need no screen steps. These are how Formats renders currency, decimals,
 * integers and dates, how TicketInfo groups line taxes by rate, and the form of LoginController's
 * password hash. A last test checks that DatalogicOrders opens a new connection after the shared
 * one is closed. Only that test starts the program.
 */
package com.brivevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import com.brivevio.connection.ConnectionDB;
import com.brivevio.controllers.LoginController;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.format.Formats;
import com.brivevio.modeles.TaxLine;
import com.brivevio.modeles.Taxe;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

class RulesTest extends TillTest {

    @Test
    void formatsGiveTheTextsTicketsAndScreensParse() {
        // Currency keeps two decimals with a comma and no thousands separator, so 8.333 gives 8,33
        // and 1234.5 gives 1234,50.
        assertEquals("12,50", Formats.CURRENCY.formatValue(12.5));
        assertEquals("8,33", Formats.CURRENCY.formatValue(8.333));
        assertEquals("-2,50", Formats.CURRENCY.formatValue(-2.5));
        assertEquals("1234,50", Formats.CURRENCY.formatValue(Double.valueOf(1234.5)));
        // DOUBLE drops trailing zeros, and INT shows no decimals.
        assertEquals("1,5", Formats.DOUBLE.formatValue(1.5));
        assertEquals("12,34", Formats.DOUBLE.formatValue(12.34));
        assertEquals("2", Formats.INT.formatValue(2.0));
        // GregorianCalendar counts months from 0, so month 2 is the third month; the output is
        // day/month/year.
        assertEquals("05/03/2024", Formats.DATE.formatValue(new GregorianCalendar(2024, 2, 5).getTime()));
    }

    @Test
    void taxesGroupEachRateOnceWhateverTheOrderOfTheLines() {
        Taxe ten = new Taxe("002", "10%", 0.1);
        Taxe twenty = new Taxe("003", "20%", 0.2);
        TicketInfo ticket = new TicketInfo();
        // a ticket stored without a discount type
        ticket.setType_discount(null);
        // Four lines each carry 10 HT plus 1 tax: two at 10%, one at 20%, and a next-course line
        // with no tax. Each rate appears once with its TTC summed, so 10% gives 11 + 11 = 22,00,
        // and the taxless line adds nothing.
        for (Taxe tax : new Taxe[] {ten, twenty, null, ten}) {
            TicketLineInfo line = new TicketLineInfo();
            line.setNext(tax == null);
            line.setTax(tax);
            line.setHt_amount(10);
            line.setTax_amount(1);
            ticket.getLines().add(line);
        }
        List<String> taxes = new ArrayList<>();
        for (TaxLine tax : ticket.getTaxes()) {
            taxes.add(tax.getName() + " " + Formats.CURRENCY.formatValue(tax.getSumTTC()));
        }
        assertEquals(List.of("20% 11,00", "10% 22,00"), taxes);
    }

    @Test
    void passwordHashIsSha1InHex() {
        // The hash carries a sha1: prefix and lowercase hex; an empty password stays empty instead
        // of being hashed.
        assertEquals("sha1:7110eda4d09e062aa5e4a390b0a572ac0d2c0220", LoginController.hashString("1234"));
        assertEquals("", LoginController.hashString(""));
    }

    @Test
    void dataLogicReconnectsAfterTheConnectionIsClosed() throws Exception {
        startProgram();
        DatalogicOrders orders = new DatalogicOrders();
        Connection first = ConnectionDB.connection;
        first.close();
        // The next call after the close gets a new open connection, and reading 5 back shows the
        // write went through it.
        orders.incrementNumber(5);
        assertFalse(ConnectionDB.connection.isClosed());
        assertNotSame(first, ConnectionDB.connection);
        assertEquals(5, orders.getNumberOrder());
    }
}
