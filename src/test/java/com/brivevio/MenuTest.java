/*
 * Tests the menu actions end to end: settings saved to tabletto.properties and the APPLICATION
 * table, synchronisation against the served catalogue files and against a master that never
 * answers, closing the till with its printed report, and deleting all orders after a confirmation.
 * The helpers read and set text fields by CSS id and reload the properties file from storage on
 * every call.
 */
package com.brivevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.connection.ConnectionDB;
import com.brivevio.controllers.MainController;
import com.brivevio.pro_caisse.MainApp;

import java.io.FileReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.ExecutionException;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class MenuTest extends TillTest {

    /**
     * Looks up a TextField by its CSS id, for example "#ip_address", in the scene shown now.
     */
    private String field(String id) throws Exception {
        return fx(() -> ((TextField) stage.getScene().lookup(id)).getText());
    }

    private void type(String id, String text) throws Exception {
        fx(() -> {
            ((TextField) stage.getScene().lookup(id)).setText(text);
            return null;
        });
    }

    /**
     * Loads the file again on each call, so assertions check what is on disk rather than what the
     * screen holds.
     */
    private Properties file() throws Exception {
        Properties props = new Properties();
        try (FileReader in = new FileReader(storage.resolve("tabletto.properties").toFile())) {
            props.load(in);
        }
        return props;
    }

    @Test
    void settingsAreSavedAndShownAgainAfterARestart() throws Exception {
        startTill(sampleShop(), "1234");
        press("Menu");
        press("Param\u00e8tres");
        assertEquals("127.0.0.1", field("#ip_address"));
        // The table range shows its defaults, 1 and 20, joined with "|" so one assertion checks
        // both.
        assertEquals("1|20", field("#first_number_table") + "|" + field("#last_number_table"));
        type("#nom_tablette", "Terrasse");
        type("#first_number_table", "5");
        type("#last_number_table", "30");
        type("#promo", "10");
        type("#ip_printer", "127.0.0.1");
        type("#ip_address", "localhost");
        fx(() -> {
            ((CheckBox) stage.getScene().lookup("#display_time")).setSelected(true);
            return null;
        });
        press("Enregistrer");
        assertEquals("infomrations Enregist\u00e9", popup());
        Properties props = file();
        // The last table number is saved under number.tables. The checked display-time box gives
        // "yes", and shared.order, left untouched, gives "no".
        assertEquals("Terrasse|5|30|10|127.0.0.1|yes|no", String.join("|", props.getProperty("name.tabletto"),
                props.getProperty("first.number.table"), props.getProperty("number.tables"), props.getProperty("promo"),
                props.getProperty("ip.printer"), props.getProperty("display.time"), props.getProperty("shared.order")));
        // The master address is saved in the database, not in the properties file.
        assertEquals("localhost", query("SELECT IP_MASTER FROM APPLICATION"));

        press("Retour");
        press("Retour");
        // Two Retour presses lead back to the main screen, which already shows the new tablet
        // name.
        assertEquals("Terrasse", fx(() -> ((Label) stage.getScene().lookup("#name_tabletto")).getText()));
        press("Menu");
        press("Param\u00e8tres");
        type("#first_number_table", "cinq");
        type("#nom_tablette", "Salle");
        // the table number stops the save with its NumberFormatException, as the code says
        assertThrows(ExecutionException.class, () -> press("Enregistrer"));
        // The name "Salle", typed in the same form, did not reach the file either.
        assertEquals("Terrasse", file().getProperty("name.tabletto"));
        press("Retour");

        // A restart and a new login prove the values are read back from disk and database, not
        // kept in memory.
        startProgram();
        typePin("1234");
        press("OK");
        press("Menu");
        press("Param\u00e8tres");
        assertEquals("Terrasse|5|30|10|localhost", String.join("|", field("#nom_tablette"), field("#first_number_table"),
                field("#last_number_table"), field("#promo"), field("#ip_address")));
        assertTrue(fx(() -> ((CheckBox) stage.getScene().lookup("#display_time")).isSelected()));
    }

    @Test
    void leavingTheSettingsWithoutSavingDropsTheEdits() throws Exception {
        startTill(sampleShop(), "1234");
        press("Menu");
        press("Param\u00e8tres");
        type("#nom_tablette", "Bar");
        press("Retour");
        press("Param\u00e8tres");
        // The edit was dropped and nothing was written, so a form's values exist only until
        // Enregistrer is pressed.
        assertEquals("", field("#nom_tablette"));
        assertEquals(null, file().getProperty("name.tabletto"));
    }

    @Test
    void synchronisingFromTheMenuUpdatesTheCatalogueOrSaysItCannot() throws Exception {
        JSONObject catalogue = sampleShop();
        startTill(catalogue, "1234");
        // After the till has started, the served files change: the first category is renamed, item
        // 1 gets a junior price of 1.0, and user Paul becomes Paula.
        catalogue.getJSONArray("categories").getJSONObject(0).put("name", "Softs");
        catalogue.getJSONArray("items").getJSONObject(1).put("price_junior", 1.0);
        Files.writeString(shop.resolve("list.json"), catalogue.toString());
        Files.writeString(shop.resolve("users.json"), Files.readString(shop.resolve("users.json")).replace("Paul", "Paula"));
        press("Menu");
        press("Synchroniser");
        // Synchronisation ends by returning to the main scene, so the assertions below wait for
        // it.
        waitFor(() -> stage.getScene() == MainController.SCENE_MAIN);
        assertEquals("Softs", buttons("#pane_category").get(0));
        // what a later sync changes is committed, sizes included, each on its own product
        assertEquals("Softs|Paula", query("SELECT C.NAME || '|' || P.NAME FROM CATEGORIES C, PEOPLE P WHERE C.REF_WEB = '1' AND P.ID = '2'"));
        // Joins the names and junior size prices of the products in category 1. Only the edited
        // item shows 1.0, and the other keeps 0.0.
        assertEquals("Coca 0.0, Eau 1.0", query("SELECT group_concat(P.NAME || ' ' || S.PRICE, ', ') FROM PRODUCTS_SIZE S JOIN PRODUCTS P "
                + "ON S.PRODUCT = P.ID WHERE S.REF_WEB = 'junior' AND P.CATEGORY = 1"));

        press("Menu");
        press("Param\u00e8tres");
        type("#ip_address", "127.0.0.2");
        press("Enregistrer");
        press("Retour");
        // a master that takes the call and does not answer leaves the menu live
        try (ServerSocket silent = new ServerSocket(9095, 1, InetAddress.getByName("127.0.0.2"))) {
            // accept waits at most 15 seconds for the till's call before failing the test.
            silent.setSoTimeout(15000);
            press("Synchroniser");
            try (Socket call = silent.accept()) {
                // While the call is held open with no reply, the sync button shows its in-progress
                // text.
                assertEquals("Synchronisation en cours ....", fx(() -> ((Button) stage.getScene().lookup("#btn_sync")).getText()));
            }
        }
        // Once the socket closes, the button text comes back and the connection error popup is
        // shown.
        waitFor(() -> "Synchroniser".equals(((Button) stage.getScene().lookup("#btn_sync")).getText()));
        assertEquals("Erreur de connexion", popup());
    }

    @Test
    void closingTheTillPrintsTheReportAndClosesTheTickets() throws Exception {
        startTill(sampleShop(), "1234");
        settings("", false);
        press("Plats");
        press("Burger");
        press("9,00");
        press("5");
        press("+");
        press("Valider");
        press("Encaisser");
        press("CB");
        press("Ajouter");
        fire("#btn_Valider");
        press("Boissons");
        press("Coca");
        press("A emporter");
        press("En attente");
        printed();
        press("Menu");
        press("Fermer la caisse");
        String report = awaitPrinted();
        // The report must name the closing, one order, the 9,00 card payment and that user's
        // total.
        assertTrue(report.contains("FERMETURE CAISSE") && report.contains("1 commandes") && report.contains("CB : 9,00")
                && report.contains("Marie : 9,00"), report);
        // In id order, the paid ticket is closed and the one left waiting stays open.
        assertEquals("1,0", query("SELECT group_concat(CLOSED) FROM (SELECT CLOSED FROM TICKETS ORDER BY ID)"));
        // Closing the till logs out, and logging in again then reopening the till leads to the
        // main scene.
        assertEquals(MainApp.VIEW_LOGIN, fx(stage::getScene));
        typePin("1234");
        press("OK");
        press("Ouvrir la caisse");
        assertEquals(MainController.SCENE_MAIN, fx(stage::getScene));
        press("Quitter");
        // Quitter returns to the login view with the password label cleared.
        assertEquals("", fx(() -> ((Label) stage.getScene().lookup("#labelPassword")).getText()));
    }

    @Test
    void deletingAllOrdersAsksFirst() throws Exception {
        startTill(sampleShop(), "1234");
        press("Boissons");
        press("Coca");
        press("A emporter");
        press("En attente");
        press("Menu");
        // The answer is set before the press that opens the confirmation. Cancel keeps the single
        // ticket, and OK then deletes it.
        answer(ButtonType.CANCEL);
        press("Supprimer les commandes");
        assertEquals("1", query("SELECT COUNT(*) FROM TICKETS"));
        answer(ButtonType.OK);
        press("Supprimer les commandes");
        assertEquals("0", query("SELECT COUNT(*) FROM TICKETS"));
        assertEquals("Commandes supprim\u00e9es ! ", popup());
    }
}
