/*
 * Drives the synchronisation screen reached with the daily code: the typed address is where the
 * program fetches the catalogue and users, then stores them and opens the till screen. Each test
 * has a new storage folder, so FIRST_START is 1 until a sync succeeds, and query() reads committed
 * rows through its own connection.
 */
package com.brivevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.controllers.MainController;
import com.brivevio.utils.Utils;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SynchronisationTest extends TillTest {

    /**
     * Serves the unaltered sample catalogue, then logs in with the day's code to reach the sync
     * screen.
     */
    @BeforeEach
    void openSyncScreen() throws Exception {
        String catalogue = sampleShop().toString();
        Files.writeString(shop.resolve("list.json"), catalogue);
        startProgram();
        typePin(Utils.generatorDailyCode());
        press("OK");
    }

    private void sync(String address) throws Exception {
        // The text is set on the JavaFX thread, and fx() waits for it, so the press below sees the
        // new address.
        fx(() -> {
            ((TextField) stage.getScene().lookup("#ip_address")).setText(address);
            return null;
        });
        press("Synchroniser");
    }

    private String syncText() throws Exception {
        return fx(() -> ((Label) stage.getScene().lookup("#text_sync")).getText());
    }

    @Test
    void emptyAddressDoesNothing() throws Exception {
        // With no address the screen shows nothing and leaves the first-start flag set.
        sync("");
        assertEquals("", syncText());
        assertEquals("1", query("SELECT FIRST_START FROM APPLICATION"));
    }

    @Test
    void noMasterAtTheAddressShowsTheConnectionError() throws Exception {
        // a master that takes the call and does not answer leaves the screen live
        try (ServerSocket silent = new ServerSocket(9095, 1, InetAddress.getByName("127.0.0.2"))) {
            silent.setSoTimeout(15000);
            sync("127.0.0.2");
            try (Socket call = silent.accept()) {
                // The label is read through fx() while the call is held open, which works only if
                // the connection does not block the JavaFX thread.
                assertEquals("Synchronisaton en cours ....", syncText());
            }
        }
        // Closing both sockets ends the call unanswered, so the error text must appear and the
        // flag must stay 1.
        waitFor(() -> "erreur de connexion ....".equals(
                ((Label) stage.getScene().lookup("#text_sync")).getText()));
        assertEquals("1", query("SELECT FIRST_START FROM APPLICATION"));
        sync("127.0.0.1");
        waitFor(() -> stage.getScene() == MainController.SCENE_MAIN);
    }

    @Test
    void syncStoresTheShopAndOpensTheTillWithItsCategories() throws Exception {
        sync("127.0.0.1");
        waitFor(() -> stage.getScene() == MainController.SCENE_MAIN);
        assertEquals("0", query("SELECT FIRST_START FROM APPLICATION"));
        assertEquals("127.0.0.1", query("SELECT IP_MASTER FROM APPLICATION"));
        // The counts match the sample list.json. PEOPLE comes from users.json, copied by
        // sampleShop(), and the single-value query returns only the first printer's name.
        assertEquals("7", query("SELECT COUNT(*) FROM PRODUCTS"));
        assertEquals("2", query("SELECT COUNT(*) FROM SUPPLEMENT"));
        assertEquals("1", query("SELECT COUNT(*) FROM CARTE"));
        assertEquals("Cuisine", query("SELECT NAME FROM PRINTER"));
        assertEquals("2", query("SELECT COUNT(*) FROM PRINTER"));
        assertEquals("Le Petit Bistrot", query("SELECT COMPANY FROM MARQUE_NFC"));
        assertEquals("3", query("SELECT COUNT(*) FROM PEOPLE"));
        List<String> shown = buttons("#pane_category");
        assertTrue(shown.containsAll(List.of("Boissons", "Plats", "Desserts", "Menus")), shown.toString());
    }

    @Test
    void menusAndPrintersAreLinkedByTheMasterIds() throws Exception {
        JSONObject catalogue = sampleShop();
        // Giving the menu card master id 7, reversing the printers and pointing the item at index
        // 5 to printer 2 makes local row ids differ from master ids. The joins below then pass
        // only if the links follow master ids, not list positions.
        catalogue.getJSONArray("cartes").getJSONObject(0).put("id", 7);
        catalogue.getJSONArray("items").getJSONObject(6).getJSONArray("carte").getJSONObject(0).put("id_carte", 7);
        JSONArray printers = catalogue.getJSONArray("printers");
        catalogue.put("printers", new JSONArray().put(printers.get(1)).put(printers.get(0)));
        catalogue.getJSONArray("items").getJSONObject(5).put("printer", 2);
        Files.writeString(shop.resolve("list.json"), catalogue.toString());
        sync("127.0.0.1");
        waitFor(() -> stage.getScene() == MainController.SCENE_MAIN);
        assertEquals("Menu Midi|7", query("SELECT P.NAME || '|' || C.REF_WEB FROM CARTE_MENU M JOIN PRODUCTS P ON M.ID_ITEM = P.ID "
                + "JOIN CARTE C ON M.ID_CARTE = C.ID"));
        assertEquals("Burger 1, Glace 2", query("SELECT group_concat(I.NAME || ' ' || P.REF_WEB, ', ') FROM PRODUCTS I JOIN PRINTER P "
                + "ON I.PRINTER = P.ID WHERE I.NAME IN ('Burger', 'Glace')"));
    }

    @Test
    void managerSeesTheMenuButtonAndCashierDoesNot() throws Exception {
        sync("127.0.0.1");
        waitFor(() -> stage.getScene() == MainController.SCENE_MAIN);
        // Each pass quits to the login keypad and logs in with a PIN: 1234 must see #btn_menu and
        // 5678 must not.
        for (String[] user : new String[][] {{"1234", "true"}, {"5678", "false"}}) {
            press("Quitter");
            typePin(user[0]);
            press("OK");
            assertEquals(MainController.SCENE_MAIN, fx(stage::getScene));
            assertEquals(Boolean.valueOf(user[1]), fx(() -> stage.getScene().lookup("#btn_menu").isVisible()));
        }
        assertFalse(fx(() -> ((Label) MainController.SCENE_MAIN.lookup("#name_tabletto")).getText()).isEmpty());
        assertNotNull(Utils.user);
    }
}
