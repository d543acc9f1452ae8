/*
 * Checks the order-tracking screen (Suivi commandes) and the day's tickets screen. Before each
 * test the sixth catalogue item is sent to printer 2 and the promo is left blank. pending puts the
 * given product on a table for one cover, and disabled reads a node's disabled flag. The tests
 * cover the empty and paged list, updates with a table change, cancel and print, the take-away
 * promo on update, paying, reminders and reprints, cancelling across two kitchen printers, cashier
 * rights, and reprinting or duplicating a listed ticket.
 */
package com.brivevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.modeles.TicketInfoView;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SuiviTest extends TillTest {

    @BeforeEach
    void till() throws Exception {
        // Glace goes to the second printer
        JSONObject catalogue = sampleShop();
        catalogue.getJSONArray("items").getJSONObject(5).put("printer", 2);
        startTill(catalogue, "1234");
        settings("", false);
    }

    private void pending(String category, String product, String table) throws Exception {
        press(category);
        press(product);
        press("En attente");
        press(table);
        press("+");
        press("Valider");
    }

    private boolean disabled(String id) throws Exception {
        return fx(() -> stage.getScene().lookup(id).isDisabled());
    }

    @Test
    void pendingOrdersAreListedAndPaged() throws Exception {
        press("Suivi commandes");
        // With no pending order, the pane shows this label and update is disabled.
        assertEquals("Aucune commande en attente", fx(() -> ((Label) stage.getScene().lookup("#pane_table").lookup(".label")).getText()));
        assertTrue(disabled("#btn_maj"));
        press("Retour");
        // Thirteen take-away orders fill a page of twelve and put one on the next page.
        for (int i = 0; i < 13; i++) {
            press("Boissons");
            press("Coca");
            press("A emporter");
            press("En attente");
        }
        press("Suivi commandes");
        List<String> page = buttons("#pane_table");
        assertEquals(12, page.size());
        assertTrue(page.get(0).startsWith("Emporter"), page.get(0));
        press(">>");
        assertEquals(1, buttons("#pane_table").stream().filter(b -> b.startsWith("Emporter")).count());
        press("<<");
        // Going back shows the first page unchanged.
        assertEquals(page, buttons("#pane_table"));
    }

    @Test
    void updateModeStoresTheChangeOrLeavesIt() throws Exception {
        pending("Plats", "Pizza", "2");
        printed();
        press("Suivi commandes");
        press("Table 2\n11,00");
        fire("#btn_maj");
        // The table button shows the order's current table, 2.
        assertEquals("Table \n 2", fx(() -> ((Button) stage.getScene().lookup("#btn_table_update")).getText()));
        // The table is changed to 7 during the update.
        fire("#btn_table_update");
        press("7");
        press("+");
        press("Valider");
        press("Desserts");
        press("Tiramisu");
        // The pizza is removed, so the saved order holds only the Tiramisu at table 7. The print
        // cancels the pizza and adds the Tiramisu.
        removeLine(0);
        press("Envoyer");
        assertEquals("5|7", query("SELECT group_concat(PRODUCT) || '|' || NUM_TABLE FROM TICKETLINES, TICKETS"));
        String update = awaitPrinted();
        assertTrue(update.contains("( ANNULER ) 1 x Pizza") && update.contains("1 X TIRAMISU"), update);
        // Sending leaves update mode with an empty basket.
        assertEquals("0,00", fx(() -> ((Button) stage.getScene().lookup("#btn_valid")).getText()));

        press("Suivi commandes");
        press("Table 7\n4,50");
        fire("#btn_maj");
        press("Boissons");
        press("Coca");
        // Annuler drops the added Coca, so the stored lines stay unchanged.
        press("Annuler");
        assertEquals("5", query("SELECT group_concat(PRODUCT) FROM TICKETLINES"));
        press("Suivi commandes");
        press("Table 7\n4,50");
        fire("#btn_maj");
        press("Boissons");
        press("Coca");
        // Imprimer stores the Coca as a second line and prints the bill.
        press("Imprimer");
        assertEquals("5,1", query("SELECT group_concat(PRODUCT) FROM TICKETLINES"));
        assertTrue(awaitPrinted().contains("Total T.T.C."));
        press("Suivi commandes");
        // The button now reads 7,00: 4,50 + 2,50.
        press("Table 7\n7,00");
        fire("#btn_maj");
        press("Boissons");
        press("Coca");
        press("Envoyer");
        // A second Coca merges into the stored Coca line, giving 1 and 2 units.
        assertEquals("1.0,2.0", query("SELECT group_concat(UNITS) FROM TICKETLINES"));
    }

    @Test
    void updateTakesATakeAwayPromoOncePerLine() throws Exception {
        settings("10", false);
        press("Boissons");
        press("Coca");
        press("Coca");
        press("A emporter");
        press("En attente");
        press("Suivi commandes");
        press(buttons("#pane_table").get(0));
        fire("#btn_maj");
        press("Envoyer");
        // Two Cocas at 2,50 less 10% make 4,50. After an update with no change the line still
        // totals 4,50, not the 4,05 a second promo would give.
        assertEquals("4.5", query("SELECT ROUND(HT_AMOUNT + TAX_AMOUNT, 2) FROM TICKETLINES"));
    }

    @Test
    void payingAPendingOrderStoresItPaidAndPrintsTheReceipt() throws Exception {
        pending("Plats", "Burger", "5");
        printed();
        press("Suivi commandes");
        press("Table 5\n9,00");
        // CB then Ajouter pays the full 9,00 from the tracking list.
        fire("#btn_encaisser");
        press("CB");
        press("Ajouter");
        fire("#btn_Valider");
        assertEquals("paid|1", query("SELECT STATUS || '|' || PAID FROM TICKETS"));
        assertEquals("CB 9.0", query("SELECT PAYMENT || ' ' || TOTAL FROM PAYMENTS"));
        assertTrue(awaitPrinted().contains("9,00"));
        // The paid order leaves the tracking list.
        assertTrue(buttons("#pane_table").isEmpty());
    }

    @Test
    void remindersAndReprintsGoToTheirPrinters() throws Exception {
        pending("Plats", "Burger", "5");
        printed();
        press("Suivi commandes");
        press("Table 5\n9,00");
        // Reclame prints a reminder with the table; the two print buttons then reprint the kitchen
        // ticket and the receipt.
        fire("#btn_reclame");
        String reminder = awaitPrinted();
        assertTrue(reminder.contains("Reclame Commande") && reminder.contains("Table N\u00b0 5"), reminder);
        fire("#btn_print_kitchen");
        assertTrue(awaitPrinted().contains("1 X BURGER"));
        fire("#btn_print");
        assertTrue(awaitPrinted().contains("Le Petit Bistrot"));
    }

    @Test
    void cancellingNeedsAReasonAndFreesTheTable() throws Exception {
        press("Desserts");
        press("Glace");
        pending("Plats", "Burger", "5");
        printed();
        press("Suivi commandes");
        // A Glace at 3,00 joins the Burger at 9,00, hence 12,00; the Glace goes to printer 2.
        press("Table 5\n12,00");
        fire("#btn_cancel");
        press("Valider");
        // Validating without a reason is refused.
        assertEquals("Raison d'annulation est obligatoire.", popup());
        fx(() -> {
            ((TextArea) stage.getScene().lookup("#raisonCancel")).setText("client parti");
            return null;
        });
        press("Valider");
        assertEquals("cancel|client parti", query("SELECT STATUS || '|' || REASON_CANCEL FROM TICKETS"));
        String cancel = awaitPrinted();
        // each kitchen printer's ticket carries the table and type frame
        assertTrue(cancel.contains("( ANNULER ) 1 x Burger") && cancel.contains("( ANNULER ) 1 x Glace")
                && cancel.split(" Sur Place ").length == 3, cancel);
        // Splitting into three parts means the frame appears twice, once per printer.
        assertTrue(buttons("#pane_table").isEmpty());
        press("Retour");
        pending("Plats", "Pizza", "5");
        // The freed table 5 takes a new pending order.
        assertEquals("5", query("SELECT NUM_TABLE FROM TICKETS WHERE STATUS = 'pending'"));
    }

    @Test
    void cashierMayPayButNotCancel() throws Exception {
        pending("Plats", "Burger", "5");
        press("Quitter");
        // The 5678 user can reach the order and pay it, but cannot cancel it.
        typePin("5678");
        press("OK");
        press("Suivi commandes");
        press("Table 5\n9,00");
        assertTrue(disabled("#btn_cancel"));
        assertFalse(disabled("#btn_encaisser"));
    }

    @Test
    void printScreenListsTheDayAndReprintsOrDuplicates() throws Exception {
        pending("Plats", "Burger", "5");
        printed();
        press("Tickets du jour");
        assertEquals("Aujourd'hui", fx(() -> ((Label) stage.getScene().lookup("#jdate")).getText()));
        TicketInfoView row = fx(() -> (TicketInfoView) ((TableView<?>) stage.getScene().lookup("#tableView")).getItems().get(0));
        // The first row is table 5, still pending (En cours), at 9,00.
        assertEquals("5|En cours|9,00", row.getTableOrder() + "|" + row.getEtatOrder() + "|" + row.getTotalOrder());
        fire("#btn_previous_date");
        assertEquals("Hier", fx(() -> ((Label) stage.getScene().lookup("#jdate")).getText()));
        // The previous day has no orders.
        assertTrue(fx(() -> ((TableView<?>) stage.getScene().lookup("#tableView")).getItems().isEmpty()));
        fire("#btn_next_date");
        fx(() -> {
            ((TableView<?>) stage.getScene().lookup("#tableView")).getSelectionModel().select(0);
            return null;
        });
        press("Ticket caisse");
        assertTrue(awaitPrinted().contains("Le Petit Bistrot"));
        press("Ticket cuisine");
        assertTrue(awaitPrinted().contains("1 X BURGER"));
        // another day shows no order, so none is duplicated
        fire("#btn_previous_date");
        press("Dupliquer");
        // #jdate is still found, so the screen stayed in place.
        assertNotNull(fx(() -> stage.getScene().lookup("#jdate")));
        fire("#btn_next_date");
        fx(() -> {
            ((TableView<?>) stage.getScene().lookup("#tableView")).getSelectionModel().select(0);
            return null;
        });
        press("Dupliquer");
        // Duplicating today's order loads it into the basket at 9,00, with En attente enabled and
        // no popup.
        assertEquals("9,00", fx(() -> ((Button) stage.getScene().lookup("#btn_valid")).getText()));
        assertFalse(disabled("#btn_attente"));
        assertNull(popup());
    }
}
