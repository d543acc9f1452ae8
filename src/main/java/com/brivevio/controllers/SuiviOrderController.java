/*
 * Shows the pending orders as a paged grid of buttons and runs the actions a user takes on the one
 * selected: pay, edit, cancel, reprint, or resend to the kitchen. reload reads the AppConfig, and
 * its shared-order flag decides whether orders come from the local database or from an HTTP
 * service on port 9095. So reload must run before the other actions, which all read appConfig.
 * loadTable rebuilds the grid and clears the selection, and chooseTable sets currentOrder, which
 * every action method reads. The printers and productToSend lists are shared buffers that the
 * preparation methods fill just before a print call uses them.
 */
package com.brivevio.controllers;

import com.brivevio.builders.TicketParser;
import com.brivevio.config.AppConfig;
import com.brivevio.config.ConfigurationManager;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.dao.DatalogicUsers;
import com.brivevio.modeles.Entete;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.Permission;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;
import com.brivevio.modeles.User;
import com.brivevio.okhttp.UploadCommandService;
import com.brivevio.printer.PrinterHelper;
import com.brivevio.pro_caisse.MainApp;
import com.brivevio.utils.PaymentUtils;
import com.brivevio.utils.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.json.JSONObject;

/**
 * FXML Controller class
 *
 */
public class SuiviOrderController implements PropertyChangeListener {

    /**
     * Grid shape for one page of order buttons: 3 columns by 4 rows, so 12 orders per page (see
     * supportTable).
     */
    private static int numberColumnTable = 3;
    private static int numberRowTable = 4;

    @FXML
    Button btn_cancel;
    @FXML
    Button btn_encaisser;
    @FXML
    Button btn_maj;
    @FXML
    Button btn_print;
    @FXML
    Button btn_print_kitchen;
    @FXML
    Button btn_reclame;
    @FXML
    Button next_btn;
    @FXML
    Button previous_btn;
    @FXML
    GridPane pane_table;

    /**
     * Host controller that this screen uses to swap views (main, caisse, payment, cancel) into its
     * content area.
     */
    private MainController parentPane;
    /**
     * Distinct printers for the current order, rebuilt by prepareReclame or prepareTicketCuisine
     * right before each print that passes them on.
     */
    private List<Printer> printers;
    private Stage stage;
    /**
     * Order buttons keyed by order id, so chooseTable can reset the highlight on every button of
     * the current grid.
     */
    private HashMap<Integer, Button> btnTables;
    /**
     * Order picked with chooseTable; loadTable resets it to null, so selection-based actions do
     * nothing until a button is pressed again.
     */
    private TicketInfo currentOrder;

    private DatalogicItems dlItems;
    private DatalogicOrders dlOrders;
    private DatalogicSystem dlSystem;
    private DatalogicUsers dlUsers;
    private int widthTable;
    private int heightTable;

    /**
     * Index into panesTable of the page now displayed; nextTable and previousTable keep it within
     * 0..numberPageTable-1.
     */
    private int pageTable;
    private int numberPageTable;
    /**
     * Buttons per page, set in init to numberColumnTable * numberRowTable = 12.
     */
    private int supportTable;
    /**
     * Page, row and column where loadTable places the next button; nextStep_Table moves this
     * cursor forward.
     */
    private int indexTable;
    private int rowTable;
    private int columnTable;
    /**
     * One GridPane per page, built in full by loadTable; only the one at pageTable is attached to
     * pane_table.
     */
    private GridPane[] panesTable;
    /**
     * Orders to display, replaced by loadOrdersLocal (database) or synchronizeOrdersBack (remote
     * list).
     */
    private List<TicketInfo> orders;
    private PaymentController paymentController;
    private Pane paymentRootNode;
    private Scene paymentScene;
    private AppConfig appConfig;
    /**
     * Formats the current time as hours and minutes, used by sendOrder to build order numbers such
     * as T1405 at 14:05.
     */
    public final SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmm");
    /**
     * Kitchen ticket lines for the current order, in order, including blank marker lines for
     * "next" lines; filled by prepareTicketCuisine.
     */
    private List<TicketLineInfo> productToSend;
    ConfigurationManager mConfigurationManager = ConfigurationManager.getInstance();

    /**
     * Initializes the controller class.
     */
    public void init(MainController parentPane, Stage stage) {
        // Must run before loadTable, which uses supportTable, the data-access objects and the
        // button map created here; appConfig is only set later by reload.
        this.parentPane = parentPane;
        this.stage = stage;

        productToSend = new ArrayList<>();
        printers = new ArrayList<>();
        btnTables = new HashMap<>();
        dlOrders = new DatalogicOrders();
        dlItems = new DatalogicItems();
        dlSystem = new DatalogicSystem();
        dlUsers = new DatalogicUsers();
        supportTable = numberColumnTable * numberRowTable;

        btn_reclame.setAlignment(Pos.CENTER);

        next_btn.setText(">>");
        previous_btn.setText("<<");

    }

    /// Charger les boutons de tables
    public void loadTable() {

        // Clearing the selection first keeps actions from running on an order that may no longer
        // be in the rebuilt list.
        currentOrder = null;
        pane_table.getChildren().clear();
        btnTables.clear();

        int sizeTables = orders.size();
        if (sizeTables > 0) {
            // Each button takes a third of the screen width and a quarter of 60% of the screen
            // height.
            widthTable = (int) (Utils.getSize().getWidth() / numberColumnTable);
            heightTable = (int) ((Utils.getSize().getHeight() * 0.6) / numberRowTable);
            // Pages needed, rounded up: 14 orders give ceil(14/12) = 2 pages, and exactly 12 give
            // 1.
            numberPageTable = (int) Math.ceil((double) sizeTables / (double) supportTable);
            panesTable = new GridPane[numberPageTable];
            indexTable = 0;
            rowTable = 0;
            columnTable = 0;

            for (int i = 0; i < numberPageTable; i++) {
                panesTable[i] = new GridPane();
                panesTable[i].setHgap(2);
                panesTable[i].setVgap(2);
            }

            // Table orders show the table number in one color; take-away orders (table 0) show
            // their order number in another. The color class is also stored in the button
            // properties so chooseTable can restore it after a highlight.
            for (TicketInfo order : orders) {
                String name;
                String color;

                if (order.getNumTable() != 0) {
                    name = "Table " + order.getNumTable() + "\n" + order.printTotalOrder();
                    color = "bg-4a90e2";
                } else {
                    name = "Emporter " + "\n" + order.getNumero_order() + "\n" + order.printTotalOrder();
                    color = "bg-c91ead";
                }

                Button btnTable = new Button(name);
                btnTable.setPrefWidth(widthTable);
                btnTable.setPrefHeight(heightTable);
                btnTable.setWrapText(true);
                btnTable.getStyleClass().add(color);
                btnTable.getProperties().put("color", color);
                btnTable.getStyleClass().add("text-size-12");
                btnTables.put(order.getId(), btnTable);
                btnTable.setOnAction(new EventHandler<ActionEvent>() {

                    @Override
                    public void handle(ActionEvent event) {
                        try {
                            chooseTable(btnTable, order);
                        } catch (SQLException ex) {
                            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                // Places the button at the cursor, then moves on; after the 12th button of a page
                // the cursor jumps to the next page at (0,0).
                panesTable[indexTable].add(btnTable, columnTable, rowTable);
                nextStep_Table();
            }

            // Pads the last page with empty bordered buttons so the grid keeps its shape. With 14
            // orders the cursor ends at page 1, column 2, row 0, so 10 empty cells are added. With
            // exactly 12, indexTable already equals numberPageTable, and this guard keeps it from
            // writing past the array.
            if (indexTable < numberPageTable) {
                while (rowTable < numberRowTable && columnTable < numberColumnTable) {
                    Button btnEmpty = new Button();
                    btnEmpty.setPrefWidth(widthTable);
                    btnEmpty.setPrefHeight(heightTable);
                    btnEmpty.getStyleClass().add("border_4a90e2");
                    panesTable[indexTable].add(btnEmpty, columnTable, rowTable);

                    if (columnTable < numberColumnTable - 1) {
                        columnTable++;
                    } else {
                        rowTable++;
                        columnTable = 0;
                    }
                }
            }

            pageTable = 0;
            pane_table.add(panesTable[pageTable], 0, 0);
            // With orders present every action button is enabled here, whatever the user's
            // permissions; chooseTable re-applies the permission checks on selection.
            btn_reclame.setDisable(false);
            btn_cancel.setDisable(false);
            btn_maj.setDisable(false);
            btn_print.setDisable(false);
            btn_encaisser.setDisable(false);
            btn_print_kitchen.setDisable(false);
        } else {
            Label messageTable = new Label("Aucune commande en attente");
            messageTable.setAlignment(Pos.CENTER);
            messageTable.getStyleClass().add("text-white");
            messageTable.getStyleClass().add("text-size-20");
            pane_table.add(messageTable, 0, 0);
            btn_reclame.setDisable(true);
            btn_cancel.setDisable(true);
            btn_maj.setDisable(true);
            btn_print.setDisable(true);
            btn_print_kitchen.setDisable(true);
            btn_encaisser.setDisable(true);
        }

        // Page arrows appear only when the orders do not fit on one page, that is, more than 12
        // orders.
        if (supportTable < sizeTables) {
            previous_btn.setVisible(true);
            next_btn.setVisible(true);
        } else {
            previous_btn.setVisible(false);
            next_btn.setVisible(false);
        }

    }

    // Advances to the next grid cell, starting a new page when the current one is full
    private void nextStep_Table() {
        // At the last cell (column 2, row 3) the cursor moves to the next page; otherwise it moves
        // right and wraps to the next row after column 2.
        if (columnTable == numberColumnTable - 1 && rowTable == numberRowTable - 1) {
            indexTable++;
            rowTable = 0;
            columnTable = 0;
        } else {
            if (columnTable < numberColumnTable - 1) {
                columnTable++;
            } else {
                rowTable++;
                columnTable = 0;
            }
        }
    }

    /**
     * Does nothing without a selected order or with no lines. A positive total opens the payment
     * view. A zero or negative total settles the order at once with a single cash payment of that
     * total.
     */
    public void encaisser() {
        if (currentOrder != null) {
            if (currentOrder.getLinesCount() > 0) {
                if (currentOrder.getTotalLines() > 0) {
                    showViewPayment(false);
                } else {
                    encaisserOrder(null, null);
                }
            }
        }
    }

    /**
     * Switches to the main view and hands the selected order to the caisse view for editing.
     */
    public void updateOrder() {
        if (currentOrder != null) {
            parentPane.loadView(parentPane.getVIEW_MAIN(), true);
            parentPane.getVIEW_CAISSE().loadMAJOrder(currentOrder);
        }
    }

    /**
     * Collects the distinct printers used by the current order's lines, skipping lines flagged
     * next and products whose printer id is -1. A printer is added only once, matched by id. A
     * database error on one line is logged and the remaining lines are still processed. Requires
     * currentOrder to be non-null.
     */
    public void prepareReclame() {
        printers.clear();

        for (TicketLineInfo line : currentOrder.getLines()) {
            if (!line.isNext()) {
                try {

                    Product productTmp = dlItems.getProductById(line.getProduct());
                    if (productTmp != null && productTmp.getPrinterID() != -1) {
                        Printer printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());

                        if (printerTmp != null) {
                            boolean found = false;
                            for (Printer printer : printers) {
                                if (printer.getId() == printerTmp.getId()) {
                                    found = true;
                                }
                            }

                            if (!found) {
                                printers.add(printerTmp);
                            }
                        }
                    }

                } catch (SQLException ex) {
                    Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }

    }

    /**
     * Reprints the order on every printer it uses: the printer list is rebuilt first so it matches
     * this order.
     */
    public void reclameOrder() {
        if (currentOrder != null) {
            prepareReclame();
            PrinterHelper printer = new PrinterHelper();
            printer.printOrder(currentOrder, printers);
        }
    }

    /**
     * Prints a reminder ticket for the selected order. The header carries the company details from
     * MarqueNFC when they exist and is null otherwise. Nothing prints when no printer IP is
     * configured.
     */
    public void print() {
        try {
            if (currentOrder != null) {
                MarqueNFC marqueNFC = dlItems.getMarqueNFC();
                Entete enteteTicket = null;
                if (marqueNFC != null) {
                    enteteTicket = new Entete("", "0", Utils.SOFT_VERSION, 0, marqueNFC.getCompany(), marqueNFC.getAdresse1(), marqueNFC.getZipCode(), marqueNFC.getCity(), marqueNFC.getCountry(), marqueNFC.getSiret(), marqueNFC.getCodeNAF(), marqueNFC.getIntraTVA(), currentOrder.getCreated(), "Commande", currentOrder.getLinesCount(), currentOrder.getId(), "pending", "");
                }

                if (appConfig.getIp_printer() != null && !appConfig.getIp_printer().isEmpty()) {
                    PrinterHelper printer = new PrinterHelper();
                    printer.printRappelTickets(currentOrder, enteteTicket, 0L, appConfig.getIp_printer());
                }

            }
        } catch (SQLException e) {
            Utils.showPopupMessage("Une erreur s'est produite.", stage, Utils.COLOR_RED);
        }

    }

    /**
     * Builds the cancellation view and shows it inside the main pane; nothing is cancelled here,
     * and the reason is applied in loadAfterCancel.
     */
    public void cancelOrder() {
        if (currentOrder != null) {
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_cancel.fxml"));
                Pane rootNode = loader.load();
                rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
                rootNode.setPrefWidth(Utils.getSize().getWidth());

                CancelController controller = loader.getController();

                Scene scenePop = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
                scenePop.getStylesheets().add("/styles/Styles.css");

                controller.init(parentPane);

                //Show scene
                parentPane.loadView(rootNode, true);

            } catch (IOException ex) {
                Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * In local mode the cancellation is written to the database and always counts as valid. In
     * shared mode it is valid only if the remote service answers OK.
     */
    public void loadAfterCancel(String raison) {
        boolean cancel_valid = true;

        try {
            if (!appConfig.isShared_order()) {
                dlOrders.cancelOrderPending(currentOrder, raison);
            } else {
                cancel_valid = cancelOrderById(currentOrder, raison);
            }

            if (cancel_valid) {
                // The kitchen buffers must be filled and the order cloned before loadOrders,
                // because the reload runs loadTable, which sets currentOrder to null. The
                // cancellation ticket then prints from the clone and the buffers filled for it.
                prepareTicketCuisine();

                TicketInfo ticket_to_print = (TicketInfo) currentOrder.clone();

                loadOrders();
                printKitchenTicketCanceled(ticket_to_print);
                Utils.showPopupMessage("Commande annulé.", MainApp.stageMain, Utils.COLOR_GREEN);
            } else {
                Utils.showPopupMessage("Une erreur s'est produite.", MainApp.stageMain, Utils.COLOR_RED);
            }

        } catch (SQLException | IOException ex) {
            Utils.showPopupMessage("Une erreur s'est produite.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    /**
     * Replaces the displayed page with the next prebuilt one; at the last page nothing changes.
     */
    public void nextTable() {
        if (pageTable < numberPageTable - 1) {
            pageTable++;
            pane_table.getChildren().clear();
            pane_table.add(panesTable[pageTable], 0, 0);
        }
    }

    public void previousTable() {
        if (pageTable > 0) {
            pageTable--;
            pane_table.getChildren().clear();
            pane_table.add(panesTable[pageTable], 0, 0);
        }
    }

    /**
     * In local mode the order's lines are loaded from the database now, and payment is enabled
     * only with permission 5. In shared mode payment stays disabled. Cancel always depends on
     * permission 3.
     */
    private void chooseTable(Button btnTable, TicketInfo order) throws SQLException {
        currentOrder = order;

        if (!appConfig.isShared_order()) {
            List<TicketLineInfo> lines = dlOrders.loadLines(currentOrder.getId());
            currentOrder.setLines(lines);

            checkEncaisser();
        } else {
            btn_encaisser.setDisable(true);
        }

        checkCancel();

        // First returns every button to its stored base color and drops the highlight class. Then
        // the chosen button loses its base color and gets the highlight, so exactly one button is
        // highlighted.
        for (Button btn : btnTables.values()) {
            if (btn.getStyleClass().contains("bg-f5a623")) {
                btn.getStyleClass().remove("bg-f5a623");
            }

            String color = (String) btn.getProperties().get("color");
            if (!btn.getStyleClass().contains(color)) {
                btn.getStyleClass().add(color);
            }
        }

        String colorColor = (String) btnTable.getProperties().get("color");
        if (btnTable.getStyleClass().contains(colorColor)) {
            btnTable.getStyleClass().remove(colorColor);
        }

        if (!btnTable.getStyleClass().contains("bg-f5a623")) {
            btnTable.getStyleClass().add("bg-f5a623");
        }
    }

    /**
     * Expects the payment result as an array: index 0 the payment list, index 1 a boolean success
     * flag, index 2 the credit notes (TicketAvoir) by id. Nothing happens when the flag is false.
     */
    @SuppressWarnings("unchecked")
    void loadAfterPayment(Object[] result) {

        if ((boolean) result[1]) {
            List<Payment> m_aPaymentInfo = (List<Payment>) result[0];
            Map<Integer, TicketAvoir> ticketsAvoirs = (Map<Integer, TicketAvoir>) result[2];
            encaisserOrder(m_aPaymentInfo, ticketsAvoirs);
        }
    }

    /**
     * With payments given, the list to save is worked out by PaymentUtils from the payments and
     * credit notes. With null, one cash payment of the full total is used. The steps then run in
     * order: mark paid, save, print, record credit notes on the system printer, and reload.
     * printCaisse must run before loadOrders, which clears currentOrder. A database error is only
     * logged and stops the remaining steps.
     */
    public void encaisserOrder(List<Payment> payments, Map<Integer, TicketAvoir> ticketAvoirs) {
        try {
            List<Payment> paymentsTosave;

            if (payments != null) {
                paymentsTosave = PaymentUtils.getPaymentToSave(payments, ticketAvoirs, dlOrders);
            } else {
                paymentsTosave = new ArrayList<>();
                paymentsTosave.add(new Payment("Espece", currentOrder.getTotalLines(), currentOrder.getTotalLines()));
            }

            currentOrder.setPayments(paymentsTosave);
            currentOrder.setPaid(true);
            dlOrders.paidOrder(currentOrder);
            printCaisse();
            PaymentUtils.addAvoirs(currentOrder, dlOrders, dlSystem.getPrinter());
            loadOrders();

        } catch (SQLException ex) {
            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * The payment view, its controller and its scene are loaded once and reused while all three
     * are cached. So init, and with it the separe flag, applies only on the first call, while load
     * refreshes the amount and the order on every call.
     */
    private void showViewPayment(boolean separe) {
        try {
            if (paymentController == null || paymentRootNode == null || paymentScene == null) {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_payment.fxml"));
                paymentRootNode = loader.load();
                paymentRootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
                paymentRootNode.setPrefWidth(Utils.getSize().getWidth());

                paymentController = loader.getController();

                paymentScene = new Scene(paymentRootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight() * 0.9);
                paymentScene.getStylesheets().add("/styles/Styles.css");

                paymentController.init(parentPane, separe, false, false);

            }

            paymentController.load(currentOrder.getTotal(), currentOrder);
            //Show scene
            parentPane.loadView(paymentRootNode, true);

        } catch (IOException ex) {
            Logger.getLogger(SuiviOrderController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Prints the same reminder ticket as print, used right after payment; the header is null when
     * no MarqueNFC is stored, and nothing prints without a printer IP.
     */
    public void printCaisse() {
        if (currentOrder != null) {
            try {
                MarqueNFC marqueNFC = dlItems.getMarqueNFC();
                Entete enteteTicket = null;

                if (marqueNFC != null) {

                    enteteTicket = new Entete("", "0", Utils.SOFT_VERSION, 0, marqueNFC.getCompany(), marqueNFC.getAdresse1(), marqueNFC.getZipCode(), marqueNFC.getCity(), marqueNFC.getCountry(), marqueNFC.getSiret(), marqueNFC.getCodeNAF(), marqueNFC.getIntraTVA(), currentOrder.getCreated(), "Commande", currentOrder.getLinesCount(), currentOrder.getId(), "pending", "");
                }

                if (appConfig.getIp_printer() != null && !appConfig.getIp_printer().isEmpty()) {
                    PrinterHelper printer = new PrinterHelper();
                    printer.printRappelTickets(currentOrder, enteteTicket, 0L, appConfig.getIp_printer());
                }

            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }

        }
    }

    /**
     * Loads pending orders from the local database, rebuilds the grid and labels the print button
     * "Envoyer".
     */
    public void loadOrdersLocal() {
        try {
            orders = dlOrders.loadTicketAttenteTable();
            loadTable();
            btn_print.setText("Envoyer");
        } catch (SQLException e) {
            Utils.showPopupMessage("Une erreur s'est produite.", MainApp.stageMain, Utils.COLOR_RED);
        }

    }

    /**
     * Fetches the orders from the remote service, rebuilds the grid and labels the print button
     * "Imprimer". A network failure shows a connection error and leaves the grid as it was.
     */
    public void loadOrdersWS() {

        try {
            synchronizeOrdersBack();
            loadTable();
            btn_print.setText("Imprimer");
        } catch (IOException e) {
            e.printStackTrace();
            Utils.showPopupMessage("Erreur de connexion.", MainApp.stageMain, Utils.COLOR_RED);
        } catch (SQLException e) {
            Utils.showPopupMessage("Une erreur s'est produite.", MainApp.stageMain, Utils.COLOR_RED);
        }

    }

    /**
     * Picks the source from the shared-order flag; appConfig must already be set by reload.
     */
    public void loadOrders() {
        if (appConfig.isShared_order()) {
            loadOrdersWS();
        } else {
            loadOrdersLocal();
        }
    }

    /**
     * Swaps the 5546a4 background class for 03b598 on the button; deselectColor does the reverse,
     * and neither adds a class twice.
     */
    private void selectColor(Button target) {
        if (target.getStyleClass().contains("bg-5546a4")) {
            target.getStyleClass().remove("bg-5546a4");
        }

        if (!target.getStyleClass().contains("bg-03b598")) {
            target.getStyleClass().add("bg-03b598");
        }
    }

    private void deselectColor(Button target) {
        if (target.getStyleClass().contains("bg-03b598")) {
            target.getStyleClass().remove("bg-03b598");
        }

        if (!target.getStyleClass().contains("bg-5546a4")) {
            target.getStyleClass().add("bg-5546a4");
        }
    }

    /**
     * Sends the current order as JSON with a number built from the current time, such as T0930 at
     * 9:30. Returns the ref_synchro value when the service answers error=OK. Returns null when the
     * order has no lines, when no IP is known, when the answer is not OK, or after a connection
     * error, which is also shown as a popup.
     */
    private String sendOrder() throws IOException {
        if (currentOrder.getLines().size() > 0) {
            try {
                //Construire Ticket JSON
                String num_order = "T" + timeFormatter.format(new Date());
                TicketParser ticketParser = new TicketParser();
                JSONObject jsonTicket = ticketParser.parseTicket(currentOrder, num_order, appConfig);

                UploadCommandService uploadCommandService = new UploadCommandService();
                if (Utils.ip_address != null) {
                    String url = "http://" + Utils.ip_address + ":9095/items/sendOrder";
                    String response = uploadCommandService.uploadCommand(url, jsonTicket.toString());
                    JSONObject jsonResponse = new JSONObject(response);
                    return jsonResponse.getString("error").equals("OK") ? jsonResponse.getString("ref_synchro") : null;
                }
            } catch (IOException ex) {
                Utils.showPopupMessage("Erreur de connexion.", MainApp.stageMain, Utils.COLOR_RED);
                return null;
            }
        }
        return null;
    }

    /**
     * The tablet name forms the last path segment and falls back to the text "null" when unset.
     * Response lines are joined with no separator before JSON parsing. A non-OK answer gives an
     * empty list, so loadTable shows the no-orders message.
     */
    private void synchronizeOrdersBack() throws IOException, SQLException {
        String host_name = (appConfig.getNom_tablette() != null && !appConfig.getNom_tablette().isEmpty()) ? appConfig.getNom_tablette() : "null";
        String url_base = "http://" + Utils.ip_address + ":9095/items/" + "listOrders/" + host_name;
        URL url = new URL(url_base);
        URLConnection urlConn = url.openConnection();

        InputStream inputStream = urlConn.getInputStream();
        InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
        BufferedReader bufferedReader = new BufferedReader(reader);
        String sResponse;
        StringBuilder s = new StringBuilder();

        while ((sResponse = bufferedReader.readLine()) != null) {
            s.append(sResponse);
        }

        String s1 = s.toString();
        JSONObject data = new JSONObject(s1);
        if (data.getString("error").equals("OK")) {
            orders = TicketParser.getOrders(data, dlItems, dlOrders, dlUsers);
        } else {
            orders = new ArrayList<>();
        }

    }

    /**
     * Posts the order id and reason to the cancelOrder endpoint; returns true only when the
     * response's error field is OK, and lets I/O errors reach the caller.
     */
    private boolean cancelOrderById(TicketInfo order, String reason_cancel) throws IOException {
        int idOrder = order.getId();

        JSONObject jsonCancel = new JSONObject();
        jsonCancel.put("id_order", idOrder);
        jsonCancel.put("reason_cancel", reason_cancel);

        UploadCommandService uploadCommandService = new UploadCommandService();
        String url = "http://" + Utils.ip_address + ":9095/items/cancelOrder";

        String response = uploadCommandService.uploadCommand(url, jsonCancel.toString());
        JSONObject jsonResponse = new JSONObject(response);

        return jsonResponse.getString("error").equals("OK");
    }

    /**
     * Payment needs permission 5 for the logged-in user.
     */
    private void checkEncaisser() {
        if (!hasPermission(Utils.user, 5)) {
            btn_encaisser.setDisable(true);
        } else {
            btn_encaisser.setDisable(false);
        }
    }

    /**
     * Users with id "0" or "1" pass every check. A null user fails. Otherwise the user passes only
     * if one of their permissions has an id that parses to the requested number, so a non-numeric
     * permission id throws NumberFormatException.
     */
    private boolean hasPermission(User user, int id_permission) {

        if (user != null && (user.getId().equals("0") || user.getId().equals("1"))) {
            return true;
        } else {
            if (user == null) {
                return false;
            }
            for (Permission permission : user.getPermissions()) {
                if (Integer.parseInt(permission.getId()) == id_permission) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Any property change triggers a remote reload in shared mode; the event's content is not
     * read, and in local mode it is ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (appConfig.isShared_order()) {
            loadOrdersWS();
        }
    }

    /**
     * Rebuilds the kitchen line buffer and printer list for the selected order, then sends both
     * with the tablet name to the kitchen printers.
     */
    public void printKitchen() {
        if (currentOrder != null) {

            prepareTicketCuisine();
            PrinterHelper printer = new PrinterHelper();
            printer.printKitchenTickets(currentOrder, printers, productToSend, appConfig.getNom_tablette());

        }
    }

    /**
     * Lines not flagged next are kept only if their product has a printer. Such a line gets that
     * printer id written onto it, so the order's own lines are changed, and its printer joins the
     * list once by id. Each line flagged next is replaced by a blank line carrying only the next
     * flag, so the separators stay in place among the sent lines.
     */
    private void prepareTicketCuisine() {
        printers.clear();
        productToSend.clear();

        for (TicketLineInfo line : currentOrder.getLines()) {
            if (!line.isNext()) {
                try {
                    Product productTmp = dlItems.getProductById(line.getProduct());
                    if (productTmp != null && productTmp.getPrinterID() != -1) {
                        line.setId_printer(productTmp.getPrinterID());
                        productToSend.add(line);

                        Printer printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());

                        if (printerTmp != null) {
                            boolean found = false;
                            for (Printer printer : printers) {
                                if (printer.getId() == printerTmp.getId()) {
                                    found = true;
                                }
                            }

                            if (!found) {
                                printers.add(printerTmp);
                            }

                        }

                    }
                } catch (SQLException ex) {
                    Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                }

            } else {
                TicketLineInfo linePrevious = new TicketLineInfo();
                linePrevious.setNext(true);
                productToSend.add(linePrevious);
            }
        }
    }

    /**
     * Fetches the orders waiting for verification for this tablet and marks them in the database.
     * When at least one is parsed, it posts the whole response back to the verifyOrders endpoint.
     * Any exception only shows a connection error popup.
     */
    private void verifyOrders() {
        try {
            String host_name = (appConfig.getNom_tablette() != null && !appConfig.getNom_tablette().isEmpty()) ? appConfig.getNom_tablette() : "null";

            String url_base = "http://" + Utils.ip_address + ":9095/items/" + "listOrdersToVerify/" + host_name;
            URL url = new URL(url_base);
            URLConnection urlConn = url.openConnection();

            InputStream inputStream = urlConn.getInputStream();
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            String sResponse;
            StringBuilder s = new StringBuilder();

            while ((sResponse = bufferedReader.readLine()) != null) {
                s.append(sResponse);
            }

            String s1 = s.toString();
            JSONObject data = new JSONObject(s1);
            if (data.getString("error").equals("OK")) {

                List<TicketInfo> orders = TicketParser.getOrders(data, dlItems, dlOrders, dlUsers);
                dlOrders.verifyOrders(orders);

                if (orders.size() > 0) {
                    sendVerifiedOrders(data);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.showPopupMessage("Erreur de connexion.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    /**
     * Posts the JSON back unchanged and ignores the response; it is skipped when no IP is known.
     */
    private void sendVerifiedOrders(JSONObject jsonOrders) {
        try {
            UploadCommandService uploadCommandService = new UploadCommandService();
            if (Utils.ip_address != null) {
                String url = "http://" + Utils.ip_address + ":9095/items/verifyOrders";
                uploadCommandService.uploadCommand(url, jsonOrders.toString());
            }

        } catch (IOException ex) {
            Utils.showPopupMessage("Erreur de connexion.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    /**
     * Entry point for refreshing the screen: reads the current AppConfig first, because the later
     * steps read it, then sets the button states and reloads the orders.
     */
    public void reload() {
        appConfig = mConfigurationManager.getAppConfig();
        checkEncaisser();
        checkCancel();
        loadOrders();
    }

    /**
     * Uses the printers and productToSend buffers as they stand, so prepareTicketCuisine must have
     * run for this ticket first, as loadAfterCancel does.
     */
    public void printKitchenTicketCanceled(TicketInfo ticket) {
        PrinterHelper printer = new PrinterHelper();
        printer.printKitchenTicketCanceled(ticket, printers, productToSend, appConfig.getNom_tablette());
    }

    /**
     * Cancelling needs permission 3 for the logged-in user.
     */
    private void checkCancel() {
        if (!hasPermission(Utils.user, 3)) {
            btn_cancel.setDisable(true);
        } else {
            btn_cancel.setDisable(false);
        }
    }

}
