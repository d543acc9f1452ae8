/*
 * Checks that RefreshTask, run by hand against the till screen's CaisseController, hides products
 * and then whole categories whose display window excludes the current hour, and that it keeps an
 * open supplement pane.
 */
package com.brivevio.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.brivevio.TillTest;
import com.brivevio.connection.ConnectionDB;
import com.brivevio.pro_caisse.MainApp;

import java.lang.reflect.Field;
import java.time.LocalTime;
import java.util.List;

import org.junit.jupiter.api.Test;

class RefreshTaskTest extends TillTest {

    @Test
    void displayTimeTimerDropsProductsOutsideTheirWindow() throws Exception {
        startTill(sampleShop(), null);
        settings("", true);
        press("Quitter");
        typePin("1234");
        press("OK");
        // The caisse controller is reached through LoginController's private controller_main
        // field.
        Field main = LoginController.class.getDeclaredField("controller_main");
        main.setAccessible(true);
        CaisseController caisse = ((MainController) main.get(MainApp.LOGIN_CONTROLLER)).VIEW_CAISSE;
        press("Desserts");
        assertEquals(List.of("Tiramisu", "Glace"), buttons("#pane_product_option").subList(0, 2));
        // A window that starts and ends two hours ahead excludes the current hour; at 23h both
        // bounds are 1.
        int later = (LocalTime.now().getHour() + 2) % 24;
        ConnectionDB.connection.createStatement().executeUpdate("UPDATE PRODUCTS SET HAS_DISPLAY_TIME = 1, FIRST_PERIOD = "
                + later + ", END_PERIOD = " + later + " WHERE NAME IN ('Glace', 'Pizza')");
        new RefreshTask(caisse).run();
        // The result is polled, since the screen may change after run() returns.
        waitFor(() -> !texts(caisse.pane_product_option).contains("Glace"));
        assertEquals("Tiramisu", buttons("#pane_product_option").get(0));
        ConnectionDB.connection.createStatement().executeUpdate("UPDATE CATEGORIES SET HAS_DISPLAY_TIME = 1, FIRST_PERIOD = "
                + later + ", END_PERIOD = " + later + " WHERE NAME = 'Desserts'");
        new RefreshTask(caisse).run();
        waitFor(() -> !texts(caisse.pane_product_option).contains("Tiramisu"));
        press("Plats");
        press("Burger");
        new RefreshTask(caisse).run();
        // An empty fx() call lets the JavaFX tasks queued before it run, so the check below sees
        // the refreshed pane.
        fx(() -> null);
        assertEquals(true, fx(() -> caisse.pane_product_option.getChildren().contains(caisse.pane_supplement)));
    }
}
