package com.brivevio;

import com.brivevio.config.ConfigurationManager;
import com.brivevio.connection.ConnectionDB;
import com.brivevio.controllers.MainController;
import com.brivevio.pro_caisse.MainApp;

import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the program as MainApp does, on a new storage folder for each test, and drives its
 * screens from the JavaFX thread.
 */
public abstract class TillTest {

    @TempDir
    protected Path storage;
    protected Stage stage;

    @BeforeAll
    static void startToolkit() {
        try {
            Platform.startup(() -> { });
        } catch (IllegalStateException alreadyStarted) {
            // one toolkit for all test classes
        }
        Platform.setImplicitExit(false);
    }

    /** A new database and settings file, then MainApp.start: the login keypad. */
    protected void startProgram() throws Exception {
        System.setProperty("tabletto.storage", storage.toString());
        if (ConnectionDB.connection != null) {
            ConnectionDB.connection.close();
        }
        ConnectionDB.connection = null;
        ConfigurationManager.init();
        ConfigurationManager.load();
        MainApp.LOGIN_CONTROLLER = null;
        MainController.SCENE_MAIN = null;
        fx(() -> {
            stage = new Stage();
            new MainApp().start(stage);
            return null;
        });
    }

    @AfterEach
    void closeProgram() throws Exception {
        fx(() -> {
            for (Window w : Window.getWindows().toArray(new Window[0])) {
                w.hide();
            }
            return null;
        });
    }

    protected static <T> T fx(Callable<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        Platform.runLater(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable e) {
                result.completeExceptionally(e);
            }
        });
        return result.get(30, TimeUnit.SECONDS);
    }

    protected static void waitFor(BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!fx(condition::getAsBoolean)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(50);
        }
    }

    /** Fires the first visible button of the current screen that shows this text. */
    protected void press(String text) throws Exception {
        fx(() -> {
            Button button = (Button) find(stage.getScene().getRoot(), text);
            if (button == null) {
                throw new AssertionError("no button " + text);
            }
            button.fire();
            return null;
        });
    }

    protected void typePin(String pin) throws Exception {
        for (char c : pin.toCharArray()) {
            press(String.valueOf(c));
        }
    }

    private static Node find(Node node, String text) {
        if (node instanceof Button && text.equals(((Button) node).getText()) && node.isVisible()) {
            return node;
        }
        if (node instanceof javafx.scene.Parent) {
            for (Node child : ((javafx.scene.Parent) node).getChildrenUnmodifiable()) {
                Node found = find(child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of the popup message shown now, or null. */
    protected static String popup() throws Exception {
        return fx(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Popup && w.isShowing()) {
                    return ((Label) ((Popup) w).getContent().get(0)).getText();
                }
            }
            return null;
        });
    }
}
