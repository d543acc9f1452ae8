/*
 * UI tests of the login keypad, run on the stage that TillTest provides. Each test starts the
 * program fresh, presses labelled buttons and reads the scene back through fx.
 */
package com.brivevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.brivevio.pro_caisse.MainApp;
import com.brivevio.utils.Utils;

import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoginTest extends TillTest {

    @BeforeEach
    void start() throws Exception {
        // Each test begins at the login view, with no digits typed.
        startProgram();
    }

    /**
     * Reads the label with style class text-size-20, where the keypad shows one star per typed
     * digit.
     */
    private String stars() throws Exception {
        return fx(() -> ((Label) stage.getScene().lookup(".text-size-20")).getText());
    }

    @Test
    void wrongPinShowsTheRedPopup() throws Exception {
        typePin("123");
        press("OK");
        assertEquals("Mot de passe incorrect", popup());
        assertSame(MainApp.VIEW_LOGIN, fx(stage::getScene));
    }

    @Test
    void loginWithoutPinDoesNothing() throws Exception {
        press("OK");
        assertNull(popup());
        assertSame(MainApp.VIEW_LOGIN, fx(stage::getScene));
    }

    @Test
    void backKeyRemovesOneDigitAndOneStar() throws Exception {
        // The daily code plus one extra digit, then one back press, leaves four stars, so the code
        // typed here is four digits long. OK then logs in as user "0", which shows the extra digit
        // was really removed.
        typePin(Utils.generatorDailyCode() + "9");
        press("<");
        assertEquals("****", stars());
        press("OK");
        assertEquals("0", Utils.user.getId());
    }

    @Test
    void dailyCodeOpensTheSynchronisationScreenOnANewDatabase() throws Exception {
        typePin(Utils.generatorDailyCode());
        press("OK");
        assertEquals("0", Utils.user.getId());
        assertNotNull(fx(() -> stage.getScene().lookup("#ip_address")));
    }

    @Test
    void theOtherStartClassShowsTheKeypadToo() throws Exception {
        fx(() -> {
            // Starts the MainApp in the procaisse package on the same stage, to check that it also
            // opens on its own login view.
            new com.brivevio.procaisse.MainApp().start(stage);
            return null;
        });
        assertSame(com.brivevio.procaisse.MainApp.VIEW_LOGIN, fx(stage::getScene));
    }
}
