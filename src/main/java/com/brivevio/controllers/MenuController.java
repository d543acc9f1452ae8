/*
 * Back-office menu screen. It returns to the main scene, opens settings, runs a sync on a worker
 * thread, closes the till with a printed report, and deletes all orders after a confirmation. init
 * must run first, since it creates the data-access objects and stores the MainController that the
 * other actions use. Closing is split into two steps: preparePrint fills the report fields, then
 * printClose reads them. Those fields therefore hold only the figures of the most recent close
 * call.
 */
package com.brivevio.controllers;

import com.brivevio.config.AppConfig;
import com.brivevio.config.ConfigurationManager;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.modeles.Entete;
import com.brivevio.modeles.LogPanier;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.PaymentLine;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.TaxLine;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.UserLine;
import com.brivevio.printer.PrinterHelper;
import com.brivevio.pro_caisse.MainApp;
import com.brivevio.services.SyncService;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class MenuController {

    /**
     * Assigned by MainController.loadMenu each time the menu is opened.
     */
    public static Scene VIEW_MENU;
    @FXML
    Button btn_back, btn_sync;
    private MainController main;
    private DatalogicItems dlItems;
    private DatalogicSystem dlSystem;
    private DatalogicOrders dlOrders;
    private AppConfig appConfig;
    ConfigurationManager mConfigurationManager = ConfigurationManager.getInstance();
    /**
     * Set in init and read again at the start of every synchronisation call.
     */
    private String ip_address;

    /**
     * This field and those that follow hold the close-report figures. preparePrint writes them and
     * printClose reads them.
     */
    private Double totalDiscount;
    private List<TaxLine> taxes;
    private List<UserLine> users;
    private List<LogPanier> logs;
    private List<TicketInfo> orders;
    private List<PaymentLine> payments;
    private Date dateOpenCaisse;
    private double caNet;
    private int number_tr;
    private Integer number_orders;
    private Double totalDiscountOnLines;

    /**
     * The data objects and appConfig are read before getIpAddress. If it throws, they already
     * exist, but ip_address stays null.
     */
    public void init(MainController main) {
        try {
            this.main = main;
            final Image imageBack = new Image(getClass().getResourceAsStream("/images/go_back_xhdpi.png"));

            btn_back.setGraphic(new ImageView(imageBack));
            dlSystem = new DatalogicSystem();
            dlItems = new DatalogicItems();
            dlOrders = new DatalogicOrders();
            appConfig = mConfigurationManager.getAppConfig();
            ip_address = dlSystem.getIpAddress();
        } catch (SQLException ex) {
            Logger.getLogger(MenuController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Refreshes the tablet name on the main controller before showing the cached
     * MainController.SCENE_MAIN.
     */
    public void back() {
        main.reload();
        MainApp.stageMain.setScene(MainController.SCENE_MAIN);
    }

    /**
     * The settings scene is rebuilt on every call, with both stylesheets, and is not cached.
     */
    public void loadSetting() {
        try {
            final FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_setting.fxml"));
            final Parent rootNode = loader.load();
            final SettingController controller = loader.getController();
            final Scene scene = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
            scene.getStylesheets().add("/styles/Styles.css");
            scene.getStylesheets().add("/styles/app.css");
            controller.init();
            MainApp.stageMain.setScene(scene);
        } catch (IOException ex) {
            Logger.getLogger(MenuController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The button first shows the fetched address. If the address is null or empty, that text stays
     * on the button and no thread starts. A SQLException from getIpAddress goes to the caller
     * before any thread exists.
     */
    public void synchronisation() throws SQLException {
        ip_address = dlSystem.getIpAddress();
        btn_sync.setText("ip_address : " + ip_address);

        if (ip_address != null && !ip_address.isEmpty()) {
            btn_sync.setText("Synchronisation en cours ....");
            // The final local lets the worker Runnable read the address taken at click time.
            final String address = ip_address;
            final Runnable task = new Runnable() {

                @Override
                public void run() {
                    // synchronize runs on this worker thread, so the screen stays live while it
                    // waits. The scene build and the scene change are posted with runLater.
                    Exception syncError = null;
                    try {
                        final SyncService syncService = new SyncService();
                        syncService.synchronize(address, dlItems);
                    } catch (Exception ex) {
                        syncError = ex;
                    }
                    // The anonymous Runnable needs an effectively final copy of the error
                    // variable.
                    final Exception error = syncError;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // A failed sync goes to the catch of its type below.
                                if (error != null) {
                                    throw error;
                                }
                                // If no main controller or main scene exists, one is built here.
                                // The new controller replaces the main field, so later back calls
                                // reload the new instance.
                                if (main == null || MainController.SCENE_MAIN == null) {
                                    final FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/main_tabletto.fxml"));
                                    final Parent rootNode = loader.load();
                                    main = loader.getController();
                                    MainController.SCENE_MAIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
                                    MainController.SCENE_MAIN.getStylesheets().add("/styles/Styles.css");
                                    MainController.SCENE_MAIN.getStylesheets().add("/styles/app.css");
                                    main.init(MainApp.stageMain);
                                }
                                // Categories are reloaded before the scene switch, so the main
                                // screen opens with the synced data. This does nothing if the till
                                // view has not been built yet.
                                main.reloadCategories();
                                MainApp.stageMain.setScene(MainController.SCENE_MAIN);

                            } catch (IOException ex) {
                                Utils.showPopupMessage("Erreur de connexion", MainApp.stageMain, Utils.COLOR_RED);
                                btn_sync.setText("Synchroniser");
                                Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (SQLException ex) {
                                Utils.showPopupMessage(ex.getMessage(), MainApp.stageMain, Utils.COLOR_RED);
                                btn_sync.setText("Synchroniser");
                                Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                            } catch (Exception ex) {
                                Utils.showPopupMessage(ex.getMessage(), MainApp.stageMain, Utils.COLOR_RED);
                                btn_sync.setText("Synchroniser");
                                Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                            }
                        }
                    });
                }

            };
            // Every call that gets a non-empty address starts its own new thread.
            final Thread t = new Thread(task);
            t.start();
        }
    }

    /**
     * Order matters. Totals are read before closeCaisse and printed after it. Any exception stops
     * the chain, so a failed preparePrint leaves the till open and a failed closeCaisse prints
     * nothing. The login scene is then always rebuilt, replacing the cached MainApp.VIEW_LOGIN and
     * MainApp.LOGIN_CONTROLLER.
     */
    public void close() {
        try {
            preparePrint();
            dlSystem.closeCaisse();
            printClose();
            final FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/loginTabletto.fxml"));
            final Parent rootNode = loader.load();
            final LoginController controller = loader.getController();
            MainApp.LOGIN_CONTROLLER = controller;
            MainApp.VIEW_LOGIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
            MainApp.VIEW_LOGIN.getStylesheets().add("/styles/Styles.css");
            controller.initialize(MainApp.stageMain);
            MainApp.stageMain.setScene(MainApp.VIEW_LOGIN);
        } catch (SQLException | IOException | ParseException ex) {
            Logger.getLogger(MenuController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The DAO calls run in sequence, and the first SQLException stops the remaining reads. The
     * discount query receives the literal type "pourcentage".
     */
    private void preparePrint() throws SQLException, ParseException {
        try {
            caNet = dlOrders.getCA();
            number_orders = dlOrders.getNbOrder();
            taxes = dlOrders.getTaxesClose();
            orders = dlOrders.loadTicketCanceled();
            payments = dlOrders.loadPayment();
            System.out.println("++++++++++ payments size : " + payments.size());
            totalDiscount = dlOrders.getDiscountOrderByType("pourcentage");
            totalDiscountOnLines = dlOrders.getDiscountLines();
            number_tr = dlOrders.getNbTicketResto();
            dateOpenCaisse = dlSystem.getDateOpenCaisse();
            users = dlOrders.getCAByUser();
            logs = dlOrders.getLogPanier();
        } catch (SQLException ex) {
            throw ex;
        }
    }

    /**
     * The printed tax amount is the sum of the TaxLine amounts. For example, lines of 1.50 and
     * 3.20 give 4.70.
     */
    private void printClose() throws SQLException {
        double taxAmount = 0.0;
        for (final TaxLine tax : taxes) {
            taxAmount += tax.getAmount();
        }
        final MarqueNFC marqueNFC = dlItems.getMarqueNFC();
        // The header stays null when getMarqueNFC returns null, and printClose then passes null to
        // the printer helper.
        Entete entete = null;
        if (marqueNFC != null) {
            final String softVersion = Utils.SOFT_VERSION;
            final String company = marqueNFC.getCompany();
            final String adresse1 = marqueNFC.getAdresse1();
            final String zipCode = marqueNFC.getZipCode();
            final String city = marqueNFC.getCity();
            final String country = marqueNFC.getCountry();
            final String siret = marqueNFC.getSiret();
            final String codeNAF = marqueNFC.getCodeNAF();
            final String intraTVA = marqueNFC.getIntraTVA();
            final Date date = new Date();
            entete = new Entete("", "0", softVersion, 0, company, adresse1, zipCode, city, country, siret, codeNAF, intraTVA, date, "Commande", 0, 0, "pending", "");
        }
        // With no configured printer nothing is printed, but close still goes on to rebuild and
        // show the login scene.
        final Printer printerCaisse = dlSystem.getPrinter();
        if (printerCaisse != null) {
            final PrinterHelper printer = new PrinterHelper();
            printer.printClose(number_orders, caNet, taxAmount, payments, taxes, users, entete, dateOpenCaisse, new Date(), "Fermeture caisse", number_tr, totalDiscount, totalDiscountOnLines, logs, orders, printerCaisse, appConfig.getNom_tablette());
        }
    }

    /**
     * Cancelling the dialog does nothing. A SQLException from deleteOrders is caught and shown as
     * a red popup, so it does not reach the caller.
     */
    public void deleteTables() throws SQLException {
        final Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
        alert.setTitle("Confirmation Dialog");
        alert.setHeaderText("Supprimer toutes les commandes");
        alert.setContentText("êtes-vous sûr?");

        final Optional<ButtonType> result = alert.showAndWait();
        if (result.get() == ButtonType.OK) {
            try {

                dlOrders.deleteOrders();
                Utils.showPopupMessage("Commandes supprimées ! ", MainApp.stageMain, Utils.COLOR_GREEN);

            } catch (final SQLException e) {
                Utils.showPopupMessage("Une erreur s'est produite.", MainApp.stageMain, Utils.COLOR_RED);
            }
        }

    }

}
