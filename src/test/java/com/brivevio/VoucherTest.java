/*
 * Pays a 13,50 order of Pizza and Coca with meal vouchers typed into the amount field. A valid
 * code is recorded once and lowers what is left to pay, and bad or reused codes are refused with a
 * popup. A voucher that overpays leaves a credit note that is stored and printed.
 */
package com.brivevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.modeles.TicketResto;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VoucherTest extends TillTest {

    /** A meal voucher worth 8,50, type 1, valid in 2016. */
    static final String CODE = "12345678901" + "00850" + "1" + "000000" + "6";

    /**
     * Logs in with 1234, turns display times off and opens payment for the order. printed() drains
     * the tickets printed so far, so later reads see only new ones.
     */
    @BeforeEach
    void payPizzaAndCoca() throws Exception {
        startTill(sampleShop(), "1234");
        settings("", false);
        press("Plats");
        press("Pizza");
        press("Boissons");
        press("Coca");
        press("13,50");
        press("2");
        press("+");
        press("Valider");
        press("Encaisser");
        printed();
    }

    private void insert(String code) throws Exception {
        fx(() -> {
            ((TextField) stage.getScene().lookup("#montant_text")).setText(code);
            return null;
        });
        press("Ins\u00e9rer");
    }

    @Test
    void voucherCodeIsTakenOnceAndBadCodesAreRefused() throws Exception {
        insert(CODE);
        assertEquals("1|8.5|2016", query("SELECT TYPE || '|' || AMOUNT || '|' || VALIDITY_YEAR FROM TICKET_RESTO WHERE NUM = '" + CODE + "'"));
        // 13,50 less 8,50 leaves 5,00.
        assertEquals("Reste \u00e0 payer : 5,00", fx(() -> ((Label) stage.getScene().lookup("#label_reste")).getText()));
        insert(CODE);
        assertEquals("Ticket restaurant d\u00e9j\u00e0 utilis\u00e9.", popup());
        // A code that is too short is refused and, like the reused one, leaves the rest unchanged.
        insert("123");
        assertEquals("Code ticket restaurant invalide.", popup());
        assertEquals("Reste \u00e0 payer : 5,00", fx(() -> ((Label) stage.getScene().lookup("#label_reste")).getText()));
        press("CB");
        press("Ajouter");
        fire("#btn_Valider");
        assertEquals("Ticket Resto 8.5, CB 5.0", query("SELECT group_concat(PAYMENT || ' ' || TOTAL, ', ') FROM PAYMENTS"));
    }

    @Test
    void voucherWorthMoreThanTheRestLeavesAPrintedCreditNote() throws Exception {
        press("CB");
        for (int i = 0; i < 4; i++) {
            press("<");
        }
        typePin("9.35");
        // 9,35 by card plus 8,50 by voucher is 17,85, which is 4,35 over the 13,50 due, so the
        // button offers a credit note.
        press("Ajouter");
        insert(CODE);
        assertEquals("Imprimer Avoir : 4,35", fx(() -> ((Button) stage.getScene().lookup("#btn_Valider")).getText()));
        fire("#btn_Valider");
        assertEquals("1|paid", query("SELECT PAID || '|' || STATUS FROM TICKETS"));
        // The payments add up to the order total, not to the 17,85 tendered.
        assertEquals("13.5", query("SELECT SUM(TOTAL) FROM PAYMENTS"));
        Calendar expiry = Calendar.getInstance();
        expiry.add(Calendar.DATE, 30);
        // The expected bar code is the day of year of the date 30 days ahead, padded to three
        // digits, then 4,35 as 000435; day 45 gives 045000435. The stored code must also end with
        // that date's two-digit year.
        String barCode = String.format("%03d", expiry.get(Calendar.DAY_OF_YEAR)) + "000435";
        assertEquals("4.35|0|Ticket Resto", query("SELECT AMOUNT || '|' || USED || '|' || ORIGIN FROM TICKET_AVOIR"));
        String stored = query("SELECT BAR_CODE FROM TICKET_AVOIR");
        assertTrue(stored.startsWith(barCode) && stored.endsWith(new SimpleDateFormat("yy").format(expiry.getTime())), stored);
        assertTrue(query("SELECT EXPIRATION_DATE FROM TICKET_AVOIR") != null);
        String printed = awaitPrinted();
        assertTrue(printed.contains(stored), printed);
    }

    @Test
    void voucherCodeCarriesAmountTypeAndYear() {
        TicketResto voucher = TicketResto.parse(CODE);
        assertEquals(8.5, voucher.getAmount());
        assertEquals(1, voucher.getType());
        assertEquals(2016, voucher.getValidity_year());
    }
}
