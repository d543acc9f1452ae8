package com.brivevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.builders.TicketParser;
import com.brivevio.config.AppConfig;
import com.brivevio.config.ConfigurationManager;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicUsers;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.okhttp.UploadCommandService;
import com.brivevio.utils.Utils;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;

import javafx.scene.control.TextArea;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SharedOrderTest extends TillTest {

    @BeforeEach
    void sharedTill() throws Exception {
        startTill(sampleShop(), "1234");
        settings("", false);
        AppConfig config = ConfigurationManager.getInstance().getAppConfig();
        config.setShared_order(true);
        ConfigurationManager.save(config);
        // the orders of earlier tests leave, and an order of another tablet comes first, so the
        // master's kitchen numbers differ from the tablet's
        UploadCommandService upload = new UploadCommandService();
        for (JSONObject order : master.getOrders()) {
            upload.uploadCommand("http://127.0.0.1:9095/items/cancelOrder", new JSONObject()
                    .put("id_order", order.getInt("id")).put("reason_cancel", "test").toString());
        }
        upload.uploadCommand("http://127.0.0.1:9095/items/sendOrder", "{\"tablette\":\"bar\",\"num_table\":9,\"lines\":[]}");
        printed();
    }

    /** A menu with a pizza pick, a pizza with an egg and a burger without salad, held at table 4 for two. */
    private List<String> sendOrder() throws Exception {
        press("Menus");
        press("Menu Midi");
        press("Pizza");
        press("Plats");
        press("Pizza");
        press("Oeuf");
        press("Faire suivre");
        press("Plats");
        press("Burger");
        press("Salade");
        // The basket is copied before En attente, because saving empties it.
        List<String> basket = basket();
        press("En attente");
        press("4");
        press("+");
        press("+");
        press("Valider");
        return basket;
    }

    private JSONObject held() throws Exception {
        // The master's last order is the one the test sent most recently.
        return master.getOrders().get(master.getOrders().size() - 1);
    }

    @Test
    void pendingOrderGoesToTheMasterWithItsKitchenNumber() throws Exception {
        sendOrder();
        JSONObject order = held();
        // The four lines are the menu, the pizza with egg, the next-course line and the burger.
        assertEquals("T1|4|2|4|pending", order.getString("tablette") + "|" + order.getInt("num_table") + "|"
                + order.getInt("couverts") + "|" + order.getJSONArray("lines").length() + "|" + order.getString("status"));
        // The local ticket is marked as sent and keeps the master's ref_synchro.
        assertEquals("1|" + order.getString("ref_synchro"), query("SELECT SENT_TO_CAISSE || '|' || REF_SYNCHRO FROM TICKETS"));
        String kitchen = awaitPrinted();
        // The kitchen ticket carries the master's num_order_kitchen, not a number of the till's
        // own.
        assertTrue(kitchen.contains("Commande " + order.getInt("num_order_kitchen")) && kitchen.contains("1 X MENU MIDI"), kitchen);
        press("Boissons");
        press("Coca");
        press("En attente");
        // Table 4 is held on the master, so it is disabled for a new order.
        assertTrue(fx(() -> stage.getScene().lookup("#pane_table").lookupAll(".button").stream()
                .filter(b -> ((javafx.scene.control.Button) b).getText().equals("4")).findFirst().get().isDisabled()));
    }

    @Test
    void trackingReadsTheOrderBackAndSendsOnlyItsChange() throws Exception {
        List<String> sent = sendOrder();
        awaitPrinted();
        press("Suivi commandes");
        press("Table 4\n34,00");
        fire("#btn_maj");
        // Opening the order for update rebuilds the basket exactly as it was sent.
        assertEquals(sent, basket());
        press("Desserts");
        press("Tiramisu");
        press("Envoyer");
        JSONArray lines = held().getJSONArray("lines");
        // The added Tiramisu follows the four sent lines, at index 4.
        assertEquals("Tiramisu", lines.getJSONObject(4).getString("name"));
        String change = awaitPrinted();
        // The change ticket lists only the added line, so AJOUTER appears once.
        assertTrue(change.contains("1 X TIRAMISU") && change.indexOf("AJOUTER") == change.lastIndexOf("AJOUTER"), change);
        // The logged-in user is still the order's user after the update.
        assertEquals("Marie", Utils.user.getName());

        press("Suivi commandes");
        // Adding the 4,50 Tiramisu turned the 34,00 order into 38,50.
        press("Table 4\n38,50");
        fire("#btn_maj");
        removeLine(3);
        press("Envoyer");
        change = awaitPrinted();
        assertTrue(change.contains("( ANNULER ) 1 x Burger") && !change.contains("AJOUTER"), change);
    }

    @Test
    void kitchenTicketsPrintTheWholeNoteOfALine() throws Exception {
        press("Desserts");
        press("Tiramisu");
        press("En attente");
        press("4");
        press("+");
        press("Valider");
        awaitPrinted();
        // The note is set on the master's copy of the line, and the reprint from tracking shows
        // it.
        held().getJSONArray("lines").getJSONObject(0).put("note", "sans sucre, servir avec le cafe et deux cuilleres");
        press("Suivi commandes");
        press("Table 4\n4,50");
        fire("#btn_print_kitchen");
        String kitchen = awaitPrinted();
        // The long note wraps on the kitchen ticket, so its two ends are checked separately.
        assertTrue(kitchen.contains("servir avec le cafe et deux") && kitchen.contains("cuilleres"), kitchen);
        fire("#btn_maj");
        press("Desserts");
        press("Tiramisu");
        press("Envoyer");
        String change = awaitPrinted();
        // The update ticket marks the changed line MODIFIE and repeats the full note.
        assertTrue(change.contains("(MODIFIE)") && change.contains("cuilleres"), change);
    }

    @Test
    void cancellingTellsTheMasterAndFreesTheTable() throws Exception {
        sendOrder();
        awaitPrinted();
        press("Suivi commandes");
        press("Table 4\n34,00");
        fire("#btn_cancel");
        fx(() -> {
            ((TextArea) stage.getScene().lookup("#raisonCancel")).setText("erreur");
            return null;
        });
        press("Valider");
        // The master records the cancel status together with the typed reason.
        assertEquals("cancel|erreur", held().getString("status") + "|" + held().getString("reason_cancel"));
        // The tracking list is empty, and the cancel ticket lists the menu.
        assertTrue(buttons("#pane_table").isEmpty());
        assertTrue(awaitPrinted().contains("( ANNULER ) 1 x Menu Midi"));
        press("Retour");
        press("Boissons");
        press("Coca");
        press("En attente");
        press("4");
        press("+");
        press("Valider");
        // After the cancel, table 4 takes a new order.
        assertEquals(4, held().getInt("num_table"));
    }

    @Test
    void unreachableMasterKeepsTheOrderOnTheTablet() throws Exception {
        Utils.ip_address = "127.0.0.2";
        int before = master.getOrders().size();
        press("Boissons");
        press("Coca");
        press("A emporter");
        press("En attente");
        assertEquals("Erreur de connexion.", popup());
        assertEquals("0|pending", query("SELECT SENT_TO_CAISSE || '|' || STATUS FROM TICKETS"));
        assertEquals(before, master.getOrders().size());
    }

    @Test
    void unreadableAnswerOfTheMasterStillSendsTheOrderToTheKitchen() throws Exception {
        // This server answers every path with HTML. A body length of 0 in sendResponseHeaders lets
        // the body have any length.
        HttpServer garbled = HttpServer.create(new InetSocketAddress("127.0.0.2", 9095), 0);
        garbled.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("<html>Bad Gateway</html>".getBytes());
            exchange.close();
        });
        garbled.start();
        try {
            Utils.ip_address = "127.0.0.2";
            press("Desserts");
            press("Tiramisu");
            press("A emporter");
            press("En attente");
            assertTrue(awaitPrinted().contains("1 X TIRAMISU"));
            // The kitchen ticket still prints, but the ticket is not marked as sent.
            assertEquals("0|pending", query("SELECT SENT_TO_CAISSE || '|' || STATUS FROM TICKETS"));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            garbled.stop(0);
        }
    }

    @Test
    void orderReadBackWritesTheSameOrderAgain() throws Exception {
        sendOrder();
        JSONObject order = held();
        // The master's order is wrapped in an orders array, the shape TicketParser.getOrders
        // reads.
        List<TicketInfo> read = TicketParser.getOrders(new JSONObject().put("orders", new JSONArray().put(order)),
                new DatalogicItems(), new DatalogicOrders(), new DatalogicUsers());
        TicketInfo ticket = read.get(0);
        assertEquals(order.getInt("id"), ticket.getId());
        // All four sent lines come back as old lines, and the user is resolved.
        assertEquals(4, ticket.getOldLines().size());
        assertEquals("Marie", ticket.getUser().getName());
        // Writing the ticket again must give the same keys, total and lines the master stored.
        JSONObject again = new TicketParser().parseTicket(ticket, order.getString("num_order"), ConfigurationManager.getInstance().getAppConfig());
        for (String key : new String[] {"num_order", "numero_order", "ref_synchro", "tablette", "type", "num_table", "couverts", "id_user"}) {
            assertEquals(order.get(key).toString(), again.get(key).toString(), key);
        }
        assertEquals(order.getDouble("total"), again.getDouble("total"));
        assertEquals(order.getJSONArray("lines").toString(), again.getJSONArray("lines").toString());
    }
}
