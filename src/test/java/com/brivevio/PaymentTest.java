/*
 * Checks the payment flow on an order of one pizza and one Coca worth 13,50, which is built before
 * each test with a blank promo. toPayment validates the total, seats table 2 for one and opens the
 * payment screen. amount clears the keypad with six deletes, types a sum and adds it in the
 * current payment mode. Tests then read the due label, the change shown on #btn_Valider, the
 * PAYMENTS and TICKETS rows and the printed receipt.
 */
package com.brivevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.components.HBoxCellPayment;
import com.brivevio.controllers.MainController;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PaymentTest extends TillTest {

    @BeforeEach
    void orderPizzaAndCoca() throws Exception {
        startTill(sampleShop(), "1234");
        settings("", false);
        printed();
        press("Plats");
        press("Pizza");
        press("Boissons");
        press("Coca");
    }

    /** Validates the 13,50 order: table 2 for one, the review, then the payment screen. */
    private void toPayment() throws Exception {
        press("13,50");
        press("2");
        press("+");
        press("Valider");
        press("Encaisser");
    }

    private void amount(String typed) throws Exception {
        for (int i = 0; i < 6; i++) {
            press("<");
        }
        typePin(typed);
        press("Ajouter");
    }

    private String text(String id) throws Exception {
        return fx(() -> ((Label) stage.getScene().lookup(id)).getText());
    }

    private String payments() throws Exception {
        // Lists each payment as method, total and tendered, in insertion order; with no payment
        // rows the result is null.
        return query("SELECT group_concat(PAYMENT || ' ' || TOTAL || ' ' || TENDERED, ', ') FROM (SELECT * FROM PAYMENTS ORDER BY ID)");
    }

    @Test
    void cashWithChangeIsSavedAndPrinted() throws Exception {
        toPayment();
        assertEquals("Reste \u00e0 payer : 13,50", text("#label_reste"));
        amount("5");
        // The typed 5 and the 10 € key give 15 tendered against 13,50, so 1,50 is to be returned.
        press("10 \u20ac");
        assertEquals("A rendre : 1,50", fx(() -> ((Button) stage.getScene().lookup("#btn_Valider")).getText()));
        fire("#btn_Valider");
        assertEquals("1|paid|2", query("SELECT PAID || '|' || STATUS || '|' || NUM_TABLE FROM TICKETS"));
        // Both cash entries are saved as one cash payment: 13.5 counts toward the bill and 15.0
        // was tendered.
        assertEquals("Espece 13.5 15.0", payments());
        String tickets = awaitPrinted();
        assertTrue(tickets.contains("Le Petit Bistrot") && tickets.contains("13,50") && tickets.contains("1 X PIZZA"), tickets);
        assertEquals(MainController.SCENE_MAIN, fx(stage::getScene));
        // Back on the main scene, the basket is empty at 0,00.
        assertEquals("0,00", fx(() -> ((Button) stage.getScene().lookup("#btn_valid")).getText()));
    }

    @Test
    void chequeAndCardSettleTheExactRest() throws Exception {
        toPayment();
        press("Ch\u00e8que");
        amount("3.5");
        press("CB");
        // After 3,50 by cheque, the card amount is prefilled with the rest: 13,50 − 3,50 = 10.
        assertEquals("10", text("#label_price"));
        press("Ajouter");
        // An exact settlement leaves nothing to return, so the button reads Terminer.
        assertEquals("Terminer", fx(() -> ((Button) stage.getScene().lookup("#btn_Valider")).getText()));
        fire("#btn_Valider");
        assertEquals("cheque 3.5 3.5, CB 10.0 10.0", payments());
    }

    @Test
    void voucherWorthMoreThanTheRestIsTakenOffTheCash() throws Exception {
        toPayment();
        // Cash 5, card 3 and voucher 10 make 18 against 13,50. The voucher is kept whole, so cash
        // covers only 13,50 − 3 − 10 = 0,50. The 4,50 change comes out of the 5 tendered, and cash
        // is saved last.
        amount("5");
        press("CB");
        amount("3");
        press("Ticket Resto");
        amount("10");
        assertEquals("A rendre : 4,50", fx(() -> ((Button) stage.getScene().lookup("#btn_Valider")).getText()));
        fire("#btn_Valider");
        assertEquals("CB 3.0 3.0, Ticket Resto 10.0 10.0, Espece 0.5 5.0", payments());
    }

    @Test
    void cashEqualToAVoucherExcessIsGivenBackWithoutACreditNote() throws Exception {
        toPayment();
        // The 13,50 voucher covers the bill alone, so the whole 5 in cash is returned. No cash row
        // is saved and no credit note is written.
        amount("5");
        press("Ticket Resto");
        amount("13.5");
        assertEquals("A rendre : 5,00", fx(() -> ((Button) stage.getScene().lookup("#btn_Valider")).getText()));
        fire("#btn_Valider");
        assertEquals("Ticket Resto 13.5 13.5", payments());
        assertNull(query("SELECT AMOUNT FROM TICKET_AVOIR"));
    }

    @Test
    void deletingAPaymentKeepsTheSavedPaymentsEqualToTheBill() throws Exception {
        toPayment();
        // Cash 10 and card 5 are entered, then the cash row, first in the list, is deleted. That
        // leaves 13,50 − 5 = 8,50 due.
        amount("10");
        press("CB");
        amount("5");
        fx(() -> {
            ListView<?> list = (ListView<?>) stage.getScene().lookup("#scroll_payments").lookup(".list-view-basket");
            ((HBoxCellPayment) list.getItems().get(0)).getButton().fire();
            return null;
        });
        assertEquals("Reste \u00e0 payer : 8,50", text("#label_reste"));
        press("Esp\u00e8ces");
        amount("8.5");
        fire("#btn_Valider");
        // The saved totals match the bill: 5 + 8,50 = 13,50.
        assertEquals("13.5", query("SELECT SUM(TOTAL) FROM PAYMENTS"));
    }

    @Test
    void leavingTheReviewOrThePaymentKeepsTheTicket() throws Exception {
        press("13,50");
        press("2");
        press("+");
        press("Valider");
        // After Retour from the review, a second validation goes straight to the payment choice
        // without asking for a table again.
        press("Retour");
        press("13,50");
        press("Encaisser");
        amount("5");
        // Leaving the payment screen keeps the basket at 13,50 and stores no ticket.
        press("Retour");
        assertEquals(MainController.SCENE_MAIN, fx(stage::getScene));
        assertEquals("13,50", fx(() -> ((Button) stage.getScene().lookup("#btn_valid")).getText()));
        assertNull(query("SELECT ID FROM TICKETS"));
    }

    @Test
    void zeroTotalIsSavedWithoutThePaymentScreen() throws Exception {
        // A 100% discount brings the total to 0,00, so validating the table saves a paid ticket at
        // once, with no payment rows.
        press("Remise");
        typePin("100");
        press("Valider");
        press("0,00");
        press("3");
        press("+");
        press("Valider");
        assertEquals("1|3", query("SELECT PAID || '|' || NUM_TABLE FROM TICKETS"));
        assertNull(payments());
        String receipt = awaitPrinted();
        // R\S+duction matches the discount word whatever its accented letter is encoded as; the
        // line carries -13,50.
        assertTrue(receipt.matches("(?s).*R\\S+duction +-13,50.*"), receipt);
        assertEquals(MainController.SCENE_MAIN, fx(stage::getScene));
    }
}
