/*
 * Lists the orders of one chosen day in a table and lets the user reprint or duplicate the
 * selected one. init wires the columns and a selection listener, then loadOrder fetches that day's
 * orders, and next and previous move the day by one and reload. Selecting a row makes that order
 * current and loads its lines from the database. The print and duplicate actions do nothing until
 * an order is current, and kitchen printing first tags each line with its product's printer and
 * collects the distinct printers.
 */
package com.brivevio.controllers;

import com.brivevio.config.AppConfig;
import com.brivevio.config.ConfigurationManager;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.format.Formats;
import com.brivevio.modeles.Entete;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketInfoView;
import com.brivevio.modeles.TicketLineInfo;
import com.brivevio.printer.PrinterHelper;
import com.brivevio.utils.Utils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

public class PrintController {

    @FXML
    Label jdate;

    /**
     * Main controller, used to switch back to the main view and to reach the cash register view.
     */
    private MainController parentPane;
    /**
     * Order picked in the table, with its lines loaded at selection time; null after each reload
     * until a row is selected.
     */
    private TicketInfo currentOrder;
    private DatalogicItems dlItems;
    private DatalogicOrders dlOrders;
    private DatalogicSystem dlSystem;
    /**
     * Orders of the shown day, in the order the table rows were built; the selection listener
     * indexes it by row.
     */
    private List<TicketInfo> orders;
    /**
     * Reused buffers that prepareTicketCuisine clears and refills before each kitchen print.
     */
    private List<TicketLineInfo> productToSend;
    private List<Printer> printers;
    /**
     * Day whose orders are shown; set to now in init, then moved one day at a time by next and
     * previous.
     */
    private Date date;
    private Date dateStart;
    private Date dateEnd;
    @FXML
    TableView tableView;
    @FXML
    TableColumn num_order;
    @FXML
    TableColumn table_order;
    @FXML
    TableColumn date_order;
    @FXML
    TableColumn etat_order;
    @FXML
    TableColumn total_order;
    @FXML
    Button btn_next_date;
    @FXML
    Button btn_previous_date;
    ConfigurationManager mConfigurationManager = ConfigurationManager.getInstance();
    private AppConfig appConfig;

    /**
     * Shows each order's creation time as day/month/year, a dash, then the 24-hour hour and
     * minute.
     */
    private static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");

    /**
     * Must run once, after FXML injection and before any other method, because it creates the
     * data-access objects and the lists that the other methods use.
     */
    public void init(MainController controller) {
        parentPane = controller;

        Image imageNext = new Image(getClass().getResourceAsStream("/images/1rightarrow.png"));
        btn_next_date.setGraphic(new ImageView(imageNext));

        Image imagePrevious = new Image(getClass().getResourceAsStream("/images/1leftarrow.png"));
        btn_previous_date.setGraphic(new ImageView(imagePrevious));

        printers = new ArrayList<>();
        productToSend = new ArrayList<>();
        dlItems = new DatalogicItems();
        dlOrders = new DatalogicOrders();
        dlSystem = new DatalogicSystem();
        // Each new selection makes the matching order current and fetches its lines.
        tableView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
            @Override
            public void changed(ObservableValue observable, Object oldValue, Object newValue) {

                if (tableView.getSelectionModel().getSelectedIndex() != -1) {
                    int row = tableView.getSelectionModel().getSelectedIndex();
                    if (row != -1) {
                        currentOrder = orders.get(row);
                        try {
                            // Lines are fetched again on every selection, so printing uses what
                            // the database held at that moment; if the query fails, the order
                            // keeps whatever lines it already had.
                            List<TicketLineInfo> lines = dlOrders.loadLines(currentOrder.getId());
                            currentOrder.setLines(lines);
                        } catch (SQLException ex) {
                            Logger.getLogger(PrintController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                }
            }
        });

        date = new Date();
        // The shown day starts at today, so the forward arrow is hidden; the user can't move past
        // today.
        btn_next_date.setVisible(false);

        jdate.setText("Aujourd'hui");
        num_order.setCellValueFactory(new PropertyValueFactory<>("numOrder"));
        table_order.setCellValueFactory(new PropertyValueFactory<>("tableOrder"));
        date_order.setCellValueFactory(new PropertyValueFactory<>("dateOrder"));
        etat_order.setCellValueFactory(new PropertyValueFactory<>("etatOrder"));
        total_order.setCellValueFactory(new PropertyValueFactory<>("totalOrder"));
        loadOrder();

        // Read after the first load because only the print methods use it.
        appConfig = mConfigurationManager.getAppConfig();

    }

    /**
     * Returns to the main view and reloads the cart of the cash register view.
     */
    public void closePopUp() {
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
        parentPane.getVIEW_CAISSE().loadPanier();

    }

    /**
     * Moves the shown day one day forward and reloads. For example, going from yesterday to today
     * hides the forward arrow and sets the label to Aujourd'hui.
     */
    public void next() {
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, 1);

        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new Date());
        yesterday.add(Calendar.DATE, -1);

        // Default label is the formatted day, and the two checks below may replace it.
        jdate.setText(Formats.DATE.formatValue(cal.getTime()));
        // Days are compared by year, month and day of month only, so the time of day plays no
        // part.
        if (today.getTime().getYear() == cal.getTime().getYear()
                && today.getTime().getMonth() == cal.getTime().getMonth()
                && today.getTime().getDate() == cal.getTime().getDate()) {
            btn_next_date.setVisible(false);
            jdate.setText("Aujourd'hui");
        } else {
            btn_next_date.setVisible(true);
        }
        if (yesterday.getTime().getYear() == cal.getTime().getYear()
                && yesterday.getTime().getMonth() == cal.getTime().getMonth()
                && yesterday.getTime().getDate() == cal.getTime().getDate()) {
            jdate.setText("Hier");
        }

        date = cal.getTime();
        loadOrder();
    }

    /**
     * Mirror of next, one day back. Going back from today lands on yesterday, so the label reads
     * Hier and the forward arrow shows again.
     */
    public void previous() {
        Calendar cal = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DATE, -1);

        Calendar yesterday = Calendar.getInstance();
        yesterday.setTime(new Date());
        yesterday.add(Calendar.DATE, -1);

        jdate.setText(Formats.DATE.formatValue(cal.getTime()));
        if (today.getTime().getYear() == cal.getTime().getYear()
                && today.getTime().getMonth() == cal.getTime().getMonth()
                && today.getTime().getDate() == cal.getTime().getDate()) {
            btn_next_date.setVisible(false);
            jdate.setText("Aujourd'hui");
        } else {
            btn_next_date.setVisible(true);
        }
        if (yesterday.getTime().getYear() == cal.getTime().getYear()
                && yesterday.getTime().getMonth() == cal.getTime().getMonth()
                && yesterday.getTime().getDate() == cal.getTime().getDate()) {
            jdate.setText("Hier");
        }

        date = cal.getTime();
        loadOrder();
    }

    /**
     * Rows are built in the same order as orders. Null entries are skipped, an order with no table
     * shows an empty table cell, and a status not known to getStatus shows as null. The new list
     * has no selection, so no order is current; a failed load shows an empty list.
     */
    private void loadOrder() {
        currentOrder = null;

        try {
            orders = dlOrders.loadTicketToPrint(date);
            System.out.println("orders : " + orders.size());
        } catch (SQLException ex) {
            orders = new ArrayList<>();
            Logger.getLogger(PrintController.class.getName()).log(Level.SEVERE, null, ex);
        }
        List<TicketInfoView> items = new ArrayList<>();
        for (TicketInfo order : orders) {
            if (order != null) {
                String table = "";
                if (order.getNumTable() != 0) {
                    table = String.valueOf(order.getNumTable());
                }
                // Turns the stored status code into the French label shown in the table.
                String status = getStatus(order.getStatus());
                items.add(new TicketInfoView(Integer.valueOf(order.getNumero_order()),
                        table, dateFormatterFull.format(order.getCreated()),
                        status, order.printTotalOrder()));
            }
        }
        ObservableList<TicketInfoView> data = FXCollections.observableArrayList(items);
        tableView.setItems(data);
    }

    /**
     * Needs currentOrder with its lines loaded. Each normal line whose product has a printer gets
     * that printer id and is queued, and each such printer is added once. Lines of unknown
     * products, or of products whose printer id is -1, are left out.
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
                            // Set to 1 when a printer with the same id is already listed. For
                            // example, two lines sent to printer 3 add that printer only once.
                            int found = -1;
                            for (Printer printer : printers) {
                                if (printer.getId() == printerTmp.getId()) {
                                    found = 1;
                                }
                            }
                            if (found == -1) {
                                printers.add(printerTmp);
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                }
            } else {
                // A line flagged as next becomes a fresh empty line that only carries the flag, so
                // the separator keeps its place among the queued lines.
                TicketLineInfo linePrevious = new TicketLineInfo();
                linePrevious.setNext(true);
                productToSend.add(linePrevious);
            }
        }
    }

    /**
     * Sends the current order's kitchen lines to their printers, together with the configured
     * tablet name.
     */
    public void printKitchen() {

        if (currentOrder != null) {
            prepareTicketCuisine();
            PrinterHelper printer = new PrinterHelper();
            printer.printKitchenTickets(currentOrder, printers, productToSend, appConfig.getNom_tablette());
        }

    }

    /**
     * Reprints the current order as a receipt on the printer whose address is in the app config.
     */
    public void printCaisse()  {

        if (currentOrder != null) {
            try {
                MarqueNFC marqueNFC = dlItems.getMarqueNFC();
                Entete enteteTicket = null;

                // With no NFC mark in the database, the header stays null and is passed on as
                // null.
                if (marqueNFC != null) {
                    enteteTicket = new Entete("", "0", Utils.SOFT_VERSION, 0,
                            marqueNFC.getCompany(), marqueNFC.getAdresse1(),
                            marqueNFC.getZipCode(), marqueNFC.getCity(),
                            marqueNFC.getCountry(), marqueNFC.getSiret(),
                            marqueNFC.getCodeNAF(), marqueNFC.getIntraTVA(),
                            currentOrder.getCreated(), "Commande",
                            currentOrder.getLinesCount(), currentOrder.getId(), 
                            "pending", "");
                }
                // Without a configured printer address nothing is printed, and no message is
                // shown.
                if(appConfig.getIp_printer() != null && !appConfig.getIp_printer().isEmpty()){    
                    PrinterHelper printer = new PrinterHelper();
                    printer.printRappelTickets(currentOrder, enteteTicket, 0L, appConfig.getIp_printer());
                }
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * Leaves this screen for the main view, then hands the current order to the cash register view
     * to copy.
     */
    public void duplicate() {

        if (currentOrder != null) {
            parentPane.loadView(parentPane.getVIEW_MAIN(), true);
            parentPane.getVIEW_CAISSE().duplicateOrder(currentOrder);
        }

    }

    /**
     * Matching is case-sensitive. For example, pending gives En cours and Refund gives
     * remboursement, while refund or any other value gives null.
     */
    private String getStatus(String status) {

        if (status != null) {
            switch (status) {
                case "paid":
                    status = "Terminée";
                    return status;
                case "pending":
                    status = "En cours";
                    return status;
                case "cancel":
                    status = "Annulée";
                    return status;
                case "livre":
                    status = "Livrée";
                    return status;
                case "Refund":
                    status = "remboursement";
                    return status;
                default:
                    break;
            }
        }
        return null;
    }

}
