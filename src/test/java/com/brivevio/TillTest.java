package com.brivevio;

import com.brivevio.components.HBoxCell;
import com.brivevio.config.AppConfig;
import com.brivevio.config.ConfigurationManager;
import com.brivevio.connection.ConnectionDB;
import com.brivevio.controllers.MainController;
import com.brivevio.pro_caisse.MainApp;
import com.brivevio.services.TablesService;
import com.brivevio.utils.Utils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Popup;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import stubs.MasterTill;
import stubs.Printer;

/**
 * Starts the program as MainApp does, on a new storage folder for each test, and drives its
 * screens from the JavaFX thread.
 */
public abstract class TillTest {

    /** The master till stand-in on 127.0.0.1, serving the shop written in this folder. */
    protected static Path shop;
    protected static MasterTill master;
    /** The printer stand-in on 127.0.0.1:9100, keeping tickets in shop/tickets. */
    protected static Printer printer;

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

    /** The sample shop of stubs/data, served by the master stand-in. */
    protected static JSONObject sampleShop() throws Exception {
        if (master == null) {
            shop = Files.createTempDirectory("shop");
            master = new MasterTill(shop, 9095);
            master.start();
            printer = new Printer(shop.resolve("tickets"), 9100);
            printer.start();
        }
        Files.copy(Paths.get("stubs/data/users.json"), shop.resolve("users.json"), StandardCopyOption.REPLACE_EXISTING);
        return new JSONObject(Files.readString(Paths.get("stubs/data/list.json")));
    }

    /** Serves this catalogue, then starts the program, synchronises it and logs in with this PIN. */
    protected void startTill(JSONObject catalogue, String pin) throws Exception {
        Files.writeString(shop.resolve("list.json"), catalogue.toString());
        startProgram();
        typePin(Utils.generatorDailyCode());
        press("OK");
        fx(() -> {
            ((TextField) stage.getScene().lookup("#ip_address")).setText("127.0.0.1");
            return null;
        });
        press("Synchroniser");
        waitFor(() -> stage.getScene() == MainController.SCENE_MAIN);
        if (pin != null) {
            press("Quitter");
            typePin(pin);
            press("OK");
        }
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
        // the table service keeps the DAO of the first database it was asked for
        Field tables = TablesService.class.getDeclaredField("m_instance");
        tables.setAccessible(true);
        tables.set(null, null);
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

    /** The basket lines of the till screen, their labels joined by '|'. */
    protected List<String> basket() throws Exception {
        return fx(() -> {
            List<String> lines = new ArrayList<>();
            ListView<?> list = (ListView<?>) stage.getScene().lookup(".list-view-basket");
            for (Object cell : list.getItems()) {
                StringBuilder sb = new StringBuilder();
                for (Node n : ((HBoxCell) cell).lookupAll(".label")) {
                    sb.append(((Label) n).getText().trim()).append('|');
                }
                lines.add(sb.toString());
            }
            return lines;
        });
    }

    /** Fires the delete button of this basket line. */
    protected void removeLine(int index) throws Exception {
        fx(() -> {
            ((HBoxCell) ((ListView<?>) stage.getScene().lookup(".list-view-basket")).getItems().get(index)).getButton().fire();
            return null;
        });
    }

    /** Answers the next confirmation dialog with this button, once it shows. */
    protected static void answer(ButtonType type) {
        Platform.runLater(() -> {
            for (Window w : Window.getWindows()) {
                if (w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
                    ((Button) ((DialogPane) w.getScene().getRoot()).lookupButton(type)).fire();
                    return;
                }
            }
            answer(type);
        });
    }

    /** Saves these settings as the settings screen does. */
    protected static void settings(String promo, boolean displayTime) throws Exception {
        AppConfig config = ConfigurationManager.getInstance().getAppConfig();
        config.setPromo(promo);
        config.setNom_tablette("T1");
        config.setIp_printer("127.0.0.1");
        config.setDisplay_time(displayTime);
        ConfigurationManager.save(config);
    }

    protected void fire(String id) throws Exception {
        fx(() -> {
            ((Button) stage.getScene().lookup(id)).fire();
            return null;
        });
    }

    /** The texts of the buttons under the node with this id. */
    protected List<String> buttons(String id) throws Exception {
        return fx(() -> texts(stage.getScene().lookup(id)));
    }

    protected static List<String> texts(Node node) {
        List<String> texts = new ArrayList<>();
        if (node instanceof Button) {
            texts.add(((Button) node).getText());
        }
        if (node instanceof javafx.scene.Parent) {
            for (Node child : ((javafx.scene.Parent) node).getChildrenUnmodifiable()) {
                texts.addAll(texts(child));
            }
        }
        return texts;
    }

    /** Reads what is committed, through a connection of its own, as the next start would. */
    protected static String query(String sql) throws Exception {
        Path db = Paths.get(System.getProperty("tabletto.storage"), "tabletto-db.db");
        try (Connection own = DriverManager.getConnection("jdbc:sqlite:" + db);
                ResultSet rs = own.createStatement().executeQuery(sql)) {
            return rs.next() ? rs.getString(1) : null;
        }
    }

    /** Waits for a ticket on the printer stand-in, then gives what it received, as printed(). */
    protected static String awaitPrinted() throws Exception {
        waitFor(() -> tickets() > 0);
        return printed();
    }

    private static int tickets() {
        return shop.resolve("tickets").toFile().list((dir, name) -> name.startsWith("ticket-")).length;
    }

    /**
     * The readable text of the tickets the printer stand-in received since the last call, once
     * no other ticket has come for a moment.
     */
    protected static String printed() throws Exception {
        for (int seen = -1; seen != tickets(); ) {
            seen = tickets();
            Thread.sleep(200);
        }
        StringBuilder text = new StringBuilder();
        try (DirectoryStream<Path> tickets = Files.newDirectoryStream(shop.resolve("tickets"), "ticket-*")) {
            for (Path ticket : tickets) {
                text.append(new String(Files.readAllBytes(ticket), StandardCharsets.ISO_8859_1));
                Files.delete(ticket);
            }
        }
        return text.toString().replaceAll("[\\x00-\\x09\\x0b-\\x1f]", "");
    }

    /** The text of the latest popup message shown now, or null. */
    protected static String popup() throws Exception {
        return fx(() -> {
            String text = null;
            for (Window w : Window.getWindows()) {
                if (w instanceof Popup && w.isShowing()) {
                    text = ((Label) ((Popup) w).getContent().get(0)).getText();
                }
            }
            return text;
        });
    }
}
