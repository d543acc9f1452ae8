/*
 * Controller for the main tablet screen. It sets the button icons and tablet name, then swaps one
 * content pane at a time into last_pane. loadCaisse builds the till view once and caches both its
 * pane and its controller, and back depends on that cache. logout and loadMenu replace the whole
 * stage scene: logout reuses the login scene cached in MainApp, while loadMenu rebuilds the menu
 * scene on every call. init must run first, because it stores the stage and appConfig that logout
 * and reload read.
 */
package com.brivevio.controllers;

import com.brivevio.config.AppConfig;
import com.brivevio.config.ConfigurationManager;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.pro_caisse.MainApp;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class MainController {

    /**
     * Shared configuration singleton; init copies its AppConfig into appConfig once, and reload
     * reads that copy.
     */
    ConfigurationManager mConfigurationManager = ConfigurationManager.getInstance();

    @FXML
    Button btn_back, btn_logout, btn_menu;
    @FXML
    Label name_tabletto;

    @FXML
    GridPane last_pane;

    private DatalogicSystem dlSystem;
    /**
     * Built together with VIEW_CAISSE in loadCaisse; back puts this pane back into last_pane.
     */
    private Pane VIEW_MAIN;
    public CaisseController VIEW_CAISSE;
    public Pane rootSuiviOrder;
    public SuiviOrderController suiviController;

    private Stage stage;
    /**
     * Static and shared: OpenCaisseController and MenuController assign it when they build
     * main_tabletto.fxml, and MenuController.back returns to it.
     */
    public static Scene SCENE_MAIN;

    private LoginController loginController;
    private Timer m_timer;
    private AppConfig appConfig;

    /**
     * Stores the stage for later use by logout. If getIpAddress throws a SQLException, the trace
     * is printed, Utils.ip_address is not assigned, and the rest of the setup still runs.
     */
    public void init(Stage stage) {
        this.stage = stage;
        final Image imageUser = new Image(getClass().getResourceAsStream("/images/user_xhdpi.png"));
        final Image imageBack = new Image(getClass().getResourceAsStream("/images/go_back_xhdpi.png"));
        final Image imageSetting = new Image(getClass().getResourceAsStream("/images/menu.png"));
        btn_menu.setGraphic(new ImageView(imageSetting));
        dlSystem = new DatalogicSystem();
        try {
            Utils.ip_address = dlSystem.getIpAddress();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        btn_back.setGraphic(new ImageView(imageBack));
        btn_logout.setGraphic(new ImageView(imageUser));
        appConfig = mConfigurationManager.getAppConfig();
        // When no tablet name is configured, the label keeps whatever text it already has.
        if (appConfig.getNom_tablette() != null) {
            name_tabletto.setText(appConfig.getNom_tablette());
        }
    }

    public void loadCaisse() {

        try {

            // Rebuilds when either cache field is null, so the pane and its controller always come
            // from the same load.
            if (VIEW_MAIN == null || VIEW_CAISSE == null) {
                final FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_caisse.fxml"));
                VIEW_MAIN = loader.load();
                // Takes 90% of the height reported by Utils.getSize; for example, 1000 px gives a
                // preferred height of 900 px.
                VIEW_MAIN.setPrefHeight(Utils.getSize().getHeight() * 0.9);
                VIEW_MAIN.setPrefWidth(Utils.getSize().getWidth());
                VIEW_CAISSE = loader.getController();
                final Scene scene = new Scene(VIEW_MAIN, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
                scene.getStylesheets().add("/styles/Styles.css");
                // The till controller receives this controller and the stage, after getController
                // has returned it.
                VIEW_CAISSE.init(this, stage);
            }
            // Runs on every call, including when the cached view is reused, so the buttons are
            // refreshed each time the till is shown.
            VIEW_CAISSE.loadButton();
            loadView(VIEW_MAIN, true);

        } catch (final IOException e) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, e);
        }
    }

    /**
     * Clearing and then adding leaves exactly one child in last_pane. loadCaisse passes true
     * because the till pane is the home view and needs no back button.
     */
    public void loadView(final Pane pane, final boolean hideBtnBack) {
        if (hideBtnBack) {
            btn_back.setVisible(false);
        } else {
            btn_back.setVisible(true);
        }
        System.out.println("+++++++++ load view");
        last_pane.getChildren().clear();
        last_pane.getChildren().add(pane);
    }

    /**
     * Requires an earlier loadCaisse call. Otherwise VIEW_MAIN and VIEW_CAISSE are still null, and
     * loadPanier throws a NullPointerException.
     */
    public void back() {
        btn_back.setVisible(false);
        last_pane.getChildren().clear();
        last_pane.getChildren().add(VIEW_MAIN);
        VIEW_CAISSE.loadPanier();
    }

    public void logout() {
        try {
            // The login scene and its controller are built once and stored in MainApp statics.
            // Later logouts only call initText before switching scenes.
            if (MainApp.LOGIN_CONTROLLER == null || MainApp.VIEW_LOGIN == null) {
                final FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/loginTabletto.fxml"));
                final Parent rootNode = loader.load();
                MainApp.LOGIN_CONTROLLER = loader.getController();
                MainApp.VIEW_LOGIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
                MainApp.VIEW_LOGIN.getStylesheets().add("/styles/Styles.css");
                MainApp.LOGIN_CONTROLLER.initialize(stage);
            }
            MainApp.LOGIN_CONTROLLER.initText();
            stage.setScene(MainApp.VIEW_LOGIN);
        } catch (IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }

    }

    public Pane getVIEW_MAIN() {
        return VIEW_MAIN;
    }

    public void setVIEW_MAIN(Pane VIEW_MAIN) {
        this.VIEW_MAIN = VIEW_MAIN;
    }

    public CaisseController getVIEW_CAISSE() {
        return VIEW_CAISSE;
    }


    public Pane getRootSuiviOrder() {
        return rootSuiviOrder;
    }

    public void setRootSuiviOrder(Pane rootSuiviOrder) {
        this.rootSuiviOrder = rootSuiviOrder;
    }

    public SuiviOrderController getSuiviController() {
        return suiviController;
    }

    public void setSuiviController(SuiviOrderController suiviController) {
        this.suiviController = suiviController;
    }

    /**
     * Builds a new menu scene on each call and overwrites MenuController.VIEW_MENU. It switches
     * MainApp.stageMain, not the stage field set in init.
     */
    public void loadMenu() {
        try {
            final FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_menu.fxml"));
            final Parent rootNode = loader.load();
            final MenuController controller = loader.getController();
            MenuController.VIEW_MENU = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
            MenuController.VIEW_MENU.getStylesheets().add("/styles/Styles.css");
            controller.init(this);
            MainApp.stageMain.setScene(MenuController.VIEW_MENU);
        } catch (IOException ex) {
            Logger.getLogger(MainController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Reads the AppConfig object captured in init and does not fetch it again from the manager.
     * MenuController.back calls this before returning to SCENE_MAIN.
     */
    public void reload() {

        if (appConfig.getNom_tablette() != null) {
            name_tabletto.setText(appConfig.getNom_tablette());
        }

    }

    /**
     * The role string is parsed as an int, and any value other than 2 shows the menu button. A
     * non-numeric role throws NumberFormatException to the caller.
     */
    public void checkUser() {
        // role 2 has no access to the menu
        if (Integer.parseInt(Utils.user.getRole()) != 2) {
            btn_menu.setVisible(true);
        } else {
            btn_menu.setVisible(false);
        }
    }

    /**
     * Does nothing until loadCaisse has created the till controller. MenuController calls this
     * after a successful sync.
     */
    public void reloadCategories() throws SQLException {
        if (VIEW_CAISSE != null) {
            VIEW_CAISSE.reloadCategories();
        }
    }

}
