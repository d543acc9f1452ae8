/*
 * Drives the cash-register order screen. It builds paged button grids for the categories, for the
 * products of the selected category and for the options of one product. The current basket is a
 * TicketInfo whose lines loadPanier redraws as a list after every change. Picking a product runs
 * chooseProduct, addToPanier and checkOptions, and option clicks change the line's price and
 * choice lists through the add, edit and delete helpers. orderAttente stores a basket as pending
 * and may also send it to a server over HTTP; saveOrder stores it as paid and prints a receipt;
 * both number the order and print kitchen tickets from the printers and productToSend lists, which
 * a prepare method must fill first. Stored orders are edited in a separate mode, entered by
 * loadMAJOrder and left by loadAfterUpdate, where prepareTicketCuisineMAJ works out which lines
 * were added, changed or removed; init must run before anything else, and the product and option
 * grids share one row and column cursor.
 */
package com.brivevio.controllers;

import com.brivevio.builders.TicketParser;
import com.brivevio.components.ButtonCategory;
import com.brivevio.components.HBoxCell;
import com.brivevio.config.AppConfig;
import com.brivevio.config.ConfigurationManager;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicSystem;
import com.brivevio.dao.DatalogicUsers;
import com.brivevio.modeles.CarteMenu;
import com.brivevio.modeles.Category;
import com.brivevio.modeles.Entete;
import com.brivevio.modeles.IngredientTicket;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.OptionTicket;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.Permission;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.ProductTicket;
import com.brivevio.modeles.SupplementItem;
import com.brivevio.modeles.SupplementProduct;
import com.brivevio.modeles.Table;
import com.brivevio.modeles.Taxe;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;
import com.brivevio.modeles.User;
import com.brivevio.okhttp.UploadCommandService;
import com.brivevio.printer.PrinterHelper;
import com.brivevio.pro_caisse.MainApp;
import com.brivevio.utils.PaymentUtils;
import com.brivevio.utils.Utils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

import org.json.JSONException;
import org.json.JSONObject;

public class CaisseController {
    /**
     * Formats the current time as hours and minutes; sendOrder puts a T in front of it, so an
     * order sent at 14:05 gets the reference T1405.
     */
    public final SimpleDateFormat timeFormatter = new SimpleDateFormat("HHmm");
    /**
     * Grid sizes in cells. Categories use 4 columns by 2 rows, so 8 per page. Products and options
     * use 4 by 4, so 16 cells per page, one of which may hold the pager pair.
     */
    private static int numberColumnCategory = 4;
    private static int numberRowCategory = 2;
    private static int numberColumnProduct = 4;
    private static int numberRowProduct = 4;
    private static int numberColumnSupplementProduct = 4;
    private static int numberRowSupplementProduct = 4;
    
    /**
     * Button size, cells per page and fill cursor (page index, row, column) for the category
     * pages; loadCategories recomputes all of them on every call.
     */
    private int heightCategory;
    private int widthCategory;
    private int supportCategory;
    private int columnCategory;
    private int rowCategory;
    private int indexCategory;
    /**
     * Product button size and cells per page; supportProduct works out to 16.
     */
    private int heightProduct;
    private int widthProduct;
    private int supportProduct;
    
    /**
     * itemsSize is the product count before the pager cells are added. row and column are the fill
     * cursor shared by loadProduct and loadOptions; each resets both to 0 before filling, so only
     * one of the two grids can be built at a time.
     */
    private int itemsSize;
    private int column;
    private int row;
    private int indexProduct;
    /**
     * Option button size, cells per page, the index of the option page being filled and
     * itemsSuppSize, the option cell count before cells are reserved for the pager.
     */
    private int heightSupplementProduct;
    private int widthSupplementProduct;
    private int supportSupplementProduct;
    private int indexSupplementProduct;
    private int itemsSuppSize;
    
    @FXML GridPane pane_categories;
    @FXML GridPane pane_category;
    @FXML GridPane pane_product;
    @FXML GridPane pane_supplement;
    @FXML GridPane pane_list;
    @FXML GridPane pane_valid;
    @FXML Button btn_valid;
    
    @FXML GridPane pane_left;
    @FXML GridPane button_order;
    @FXML GridPane pane_product_option;
    @FXML GridPane pane_btn_newOrder;
    @FXML GridPane pane_valid_newOrder;
    @FXML Label price_order;
    @FXML GridPane pane_change_category;
    
    @FXML Button btn_previous;
    @FXML Button btn_next;
    @FXML GridPane pane_btn_updateOrder;
    @FXML GridPane pane_valid_updateOrder;
    @FXML Button btn_table_update;
    @FXML Button btn_cancel;
    @FXML Button btn_discount;
    @FXML Button btn_discount_update;
    @FXML Button btn_suiviOrder;
    @FXML Button btn_encaisse;
    @FXML Button btn_take_away;
    @FXML Button btn_attente;
    @FXML Button btn_print_caisse;
    @FXML Button btn_rappel;
    @FXML Button btn_send_order;
    
    /**
     * One GridPane per page for each grid; only the page at the current page index is attached to
     * its parent pane.
     */
    private GridPane[] panesCategory;
    private GridPane[] panesProduct;
    private GridPane[] panesSupplementProduct;
    /**
     * Backing objects of the basket view. createList replaces listView, observableList and
     * m_listItems on every loadPanier, so a reference to one of them is only good until the next
     * refresh.
     */
    private ListView listView;
    private ObservableList observableList;
    /**
     * Category buttons keyed by category id, with their base colour, so a click can reset every
     * button to its own colour before highlighting the one chosen.
     */
    private HashMap<Integer, ButtonCategory> btnsCategory;
    private List<HBoxCell> m_listItems;
    /**
     * Free options already granted on the line whose options are open. addOptionTicket and
     * editOptionTicket compare it with the product's option_free, chooseProduct sets it to 0 and
     * loadOldOptions rebuilds it from the line.
     */
    private int countFreeOption;
    /**
     * Page shown and page count for each grid; the pager handlers keep the page index between 0
     * and the count minus one.
     */
    private int pageCategory;
    private int numberPageCategory;
    private int pageProduct;
    private int numberPage;
    private int pageSupplementProduct;
    private int numberSuppPage;
    private Image imageNext;
    private Image imagePrevious;
    /**
     * The basket being built or edited; initTicket, loadMAJOrder and duplicateOrder replace it.
     */
    private TicketInfo ticket;
    private DatalogicItems dlItems;
    private DatalogicOrders dlOrders;
    private DatalogicSystem dlSystem;
    private DatalogicUsers dlUsers;
    /**
     * Choice lists handed to addToPanier for a product just picked; chooseProduct gives them fresh
     * empty lists each time.
     */
    private List<IngredientTicket> listChoiceIngredient;
    private List<OptionTicket> listChoiceSupplement;
    private List<ProductTicket> listProducts;
    private MainController parent;
    private Stage stage;
    /**
     * Either "Sur Place" or "A Emporter". It decides which catalogue and price loadProduct uses
     * and is written into saved tickets.
     */
    private String typeOrder;
    /**
     * Table plan view and its controller, loaded by goToPlan on first use and reused afterwards.
     */
    private Scene tableScene;
    private Pane tablesRootNode;
    private TableController tableController;
    private List<Category> categories;
    /**
     * Filled by prepareTicketCuisine or prepareTicketCuisineMAJ and read by printKitchen and
     * updateOrder. printers holds each kitchen printer once, productToSend the lines to print with
     * separator markers between groups, and listDelete the lines removed since the order was
     * stored.
     */
    private List<Printer> printers;
    private List<TicketLineInfo> productToSend;
    private List<TicketLineInfo> listDelete;
    /**
     * True while a stored order is being edited; loadPanier then writes the total to price_order
     * instead of btn_valid.
     */
    private boolean oldOrder;
    private double discount;
    /**
     * Promotion labels keyed by whole percentage, filled by loadDiscount and read by
     * affectDiscount.
     */
    private HashMap<Integer, String> listDiscount;
    /**
     * Height shared out among the stacked action buttons: 45% of the screen height, for example
     * 486 px on a 1080 px screen.
     */
    private double height_pane_buttons = Utils.getSize().getHeight() * 0.9 * 0.5;
    /**
     * True while the option grid is shown; loadOptions sets it and loadProduct clears it.
     */
    boolean choosing_option;
    private AppConfig appConfig;
    ConfigurationManager mConfigurationManager = ConfigurationManager.getInstance();
    private Date lastUpdated = null;
    /**
     * Set by getLastUpdate when the last-update request fails or the server answers with an error.
     */
    private boolean error_load_last_update = false;
    /**
     * Created in init; showSuiviOrder registers the order tracking controller on it.
     */
    private PropertyChangeSupport support;
    /**
     * Category whose products are shown. loadCategories replaces it with the freshly loaded
     * category of the same id, or sets it to null when that id is gone.
     */
    Category currentCategory;
    
    // declare listener
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // support is created in init, so listeners can only be added or removed after init has
        // run.
        this.support.addPropertyChangeListener(listener);
    }
    
    // Remove propertyChange listener
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.support.removePropertyChangeListener(listener);
    }
    
    /**
     * Runs once before the other methods: it creates support, the print lists, the DAO objects and
     * the first empty ticket, and puts the new-order button panes in place.
     */
    public void init(MainController mainController,Stage stage) {
        try {
            support = new PropertyChangeSupport(this);
            printers = new ArrayList<>();
            productToSend = new ArrayList<>();
            listDelete = new ArrayList<>();
            listDiscount = new HashMap<>();
            // listDiscount must hold its labels before any line is added, because addTicketLine
            // and orderTakeAway read it through affectDiscount.
            loadDiscount();
            oldOrder = false;
            parent = mainController;
            this.stage = stage;
            this.ticket = new TicketInfo();
            typeOrder = "Sur Place";
            // Starts in new-order mode: the left and valid panes show the new-order panes, and
            // loadMAJOrder later swaps in the update panes.
            pane_category.getChildren().clear();
            pane_left.getChildren().clear();
            pane_left.add(pane_btn_newOrder, 0, 0);
            pane_valid.getChildren().clear();
            pane_valid.add(pane_valid_newOrder, 0, 0);
            btnsCategory = new HashMap<>();
            // The DAO objects must exist before loadCategories, which reads the categories through
            // dlItems.
            dlItems = new DatalogicItems();
            dlOrders = new DatalogicOrders();
            dlSystem = new DatalogicSystem();
            dlUsers = new DatalogicUsers();
            
            // Gives an empty ticket and disables btn_attente until a line is added.
            initTicket();
            // The arrow images are kept in fields because addBtnNextPrevious and
            // addSuppBtnNextPrevious reuse them for every pager they build.
            imageNext = new Image(getClass().getResourceAsStream("/images/1rightarrow.png"));
            imagePrevious = new Image(getClass().getResourceAsStream("/images/1leftarrow.png"));
            Image imageAttente = new Image(getClass().getResourceAsStream("/images/hourglass.png"));
            btn_attente.setGraphic(new ImageView(imageAttente));
            btn_next.setGraphic(new ImageView(imageNext));
            btn_previous.setGraphic(new ImageView(imagePrevious));
            loadCategories();
            appConfig = mConfigurationManager.getAppConfig();
            // With display_time on, a java.util.Timer runs RefreshTask at once and then every
            // 60000 ms, which is one minute; Timer runs its tasks on its own background thread,
            // not on the JavaFX application thread.
            if(appConfig.isDisplay_time()){
                 Timer m_timer_catalog;
                 int TIMER_INTERVAL_CATALOG;
                 m_timer_catalog = new Timer();
                 TIMER_INTERVAL_CATALOG = 60000;
                 m_timer_catalog.scheduleAtFixedRate(new RefreshTask(this), 0, TIMER_INTERVAL_CATALOG);
            }
        } catch (SQLException ex) {
            // Only SQL errors from initTicket and loadCategories are caught here; they are logged
            // and init stops at the failing step, so the steps after it do not run.
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Rebuilds every category page from the database and keeps the highlight on the current
     * category if its id is still in the list.
     */
    public void loadCategories() throws SQLException{
        boolean currentCategory_found = false;
        categories = dlItems.getCategories();
        btnsCategory.clear();
        // 4 × 2 = 8 category buttons per page.
        supportCategory = numberColumnCategory * numberRowCategory;
        int sizeCategory = categories.size();
        pane_category.getChildren().clear();
        if(sizeCategory > 0){
            // With more than one page of categories, the buttons share 80% of the width and the
            // other 20% holds pane_change_category with its arrows. Worked: a 1920 px screen with
            // 10 categories gives (int)1536 / 4 = 384 px buttons.
            if(sizeCategory > supportCategory){
                widthCategory = (int)(Utils.getSize().getWidth() * 0.8) / numberColumnCategory;
            }else{
                widthCategory = (int)Utils.getSize().getWidth() / numberColumnCategory;  
            }
            // The buttons share 16.5% of the screen height over 2 rows, for example (int)(1080 ×
            // 0.165) = 178 and 178 / 2 = 89 px.
            heightCategory = (int)(Utils.getSize().getHeight() * 0.165) / numberRowCategory;
            pane_categories.getChildren().clear();
            // Worked: 10 categories give ceil(10 / 8) = 2 pages, the second one holding 2 buttons
            // and 6 empty fillers.
            numberPageCategory = (int)Math.ceil((double) sizeCategory / supportCategory);
            panesCategory = new GridPane[numberPageCategory];
            indexCategory = 0;
            rowCategory = 0;
            columnCategory = 0;
            for(int i = 0 ; i < numberPageCategory; i++){
                panesCategory[i] = new GridPane();
                panesCategory[i].setHgap(2);
                panesCategory[i].setVgap(2);
            }
            for (Category category : categories) {
                Button btnCategory = new Button(category.getName());
                btnCategory.setPrefWidth(widthCategory);
                btnCategory.setPrefHeight(heightCategory);
                btnCategory.setWrapText(true);
                String color_hex = "#16a085";
                // Ids are compared because currentCategory may be an object from an earlier load;
                // the reference is swapped for the new object here.
                if(currentCategory != null && category.getId() == currentCategory.getId()){
                    currentCategory = category;
                    btnCategory.setStyle("-fx-background-color: #64dbc4; -fx-font-size: 9pt;");
                    currentCategory_found = true;
                }else{
                    btnCategory.setStyle("-fx-background-color: "+color_hex+"; -fx-font-size: 9pt;");
                }
                // Stored before the handler is set, so the handler can walk over every button of
                // this load.
                this.btnsCategory.put(category.getId(), new ButtonCategory(btnCategory,color_hex));
                btnCategory.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        try {
                            // A click makes this category current, loads its products, resets
                            // every category button to its base colour and then highlights this
                            // one.
                            currentCategory = category;
                            loadProduct(category.getId());
                            for(ButtonCategory btn : btnsCategory.values()){
                                btn.getBouton().setStyle("-fx-background-color: "+btn.getColor()+"; -fx-font-size: 9pt;");
                            }
                            btnCategory.setStyle("-fx-background-color: #64dbc4; -fx-font-size: 9pt;");
                        } catch (SQLException ex) {
                            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                });
                // Places the button at the cursor and advances; nextStep_Category moves on to the
                // next page after the last cell.
                panesCategory[indexCategory].add(btnCategory, columnCategory, rowCategory);
                nextStep_Category();
            }
            // Pads the last page with empty buttons so that it keeps its grid shape. When the
            // categories fill the last page exactly, the cursor has already moved to index
            // numberPageCategory and nothing is added. Worked: 10 categories leave the cursor at
            // column 2, row 0 of page 1, so 6 fillers go in.
            if(indexCategory < numberPageCategory){
                while (rowCategory < numberRowCategory && columnCategory < numberColumnCategory) {
                    Button btnProduct = new Button();
                    btnProduct.setPrefWidth(widthCategory);
                    btnProduct.setPrefHeight(heightCategory);
                    btnProduct.getStyleClass().add("btn_category_empty");
                    panesCategory[indexCategory].add(btnProduct, columnCategory, rowCategory);
                    if(columnCategory < numberColumnCategory - 1){
                        columnCategory++;
                    }else{
                        rowCategory++;
                        columnCategory = 0;
                    }
                }
            }
            // Shows the first page after each rebuild.
            pageCategory = 0;
            if(sizeCategory <= supportCategory){
                pane_categories.setPrefWidth(Utils.getSize().getWidth());
            }
            else{
                pane_categories.setPrefWidth(Utils.getSize().getWidth() * 0.8);
                pane_change_category.setPrefWidth(Utils.getSize().getWidth() * 0.2);
            }
            pane_categories.add(panesCategory[pageCategory], 0, 0);
            pane_category.add(pane_categories, 0, 0);
            if(sizeCategory > supportCategory){
                pane_category.add(pane_change_category, 1, 0);
            }
        }
        // An id missing from the new list drops the selection, so reloadCategories does not ask
        // for the products of a removed category.
        if(!currentCategory_found){
            currentCategory=null;
        }
    }
    
    /**
     * Swaps style classes so the button carries type_order_selected and not type_order; the checks
     * keep repeated calls from adding a class twice. deSelectBtnTypeOrder does the reverse.
     */
    private void selectBtnTypeOrder(Button btn){
        if(btn.getStyleClass().contains("type_order")){
            btn.getStyleClass().remove("type_order");
        }
        if(!btn.getStyleClass().contains("type_order_selected")){
            btn.getStyleClass().add("type_order_selected");
        }
    }
    
    private void deSelectBtnTypeOrder(Button btn){
        if(btn.getStyleClass().contains("type_order_selected")){
            btn.getStyleClass().remove("type_order_selected");
        }
        if(!btn.getStyleClass().contains("type_order")){
            btn.getStyleClass().add("type_order");
        }
    }
      
    /**
     * Opens the table plan with no follow-up action; an IOException while loading its view is
     * logged.
     */
    public void showPlan(){
        try {
            goToPlan(null);
        } catch (IOException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
          
     /**
      * Loads the print view at full width and 90% of the screen height, initialises its controller
      * with parent and hands its root to parent.loadView.
      */
     public void loadPrint(){
        try{
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_print.fxml"));
            Pane rootNode = loader.load();
            rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
            rootNode.setPrefWidth(Utils.getSize().getWidth());
            PrintController controller = loader.getController();
            Scene scenePop = new Scene(rootNode,Utils.getSize().getWidth(),Utils.getSize().getHeight() * 0.9);
            scenePop.getStylesheets().add("/styles/Styles.css");
            controller.init(parent);
            parent.loadView(rootNode,true);
        } catch (IOException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
     
    /**
     * Leaves edit mode without saving: loadAfterUpdate restores the new-order panes and an empty
     * ticket.
     */
    public void cancelUpdateOrder(){
        try {
           loadAfterUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Adds a printer only when no registered printer has the same id, so each kitchen printer
     * appears once per print run.
     */
    private void addPrinter(Printer printerTmp){
        int found = -1;
        for(Printer registered : printers){
            if(registered.getId() == printerTmp.getId()){
                found = 1;
            }
        }
        if(found == -1){
            printers.add(printerTmp);
        }
    }
    /**
     * Builds the kitchen update for an edited order. New lines are marked "add", changed lines
     * "update", lines gone since the stored version go to listDelete, and every printer involved
     * is registered once.
     */
    public void prepareTicketCuisineMAJ(){
        boolean sendProduct;
        Product productTmp;
        Printer printerTmp;
        // Clears the previous run's results, since the print call reads all three lists.
        printers.clear();
        productToSend.clear();
        listDelete.clear();
        int i = 0;
        for(TicketLineInfo line : ticket.getLines()){
            if(!line.isNext()){
                // Id -1 marks a line created by addTicketLine and not yet stored, so it is new to
                // the kitchen.
                if(line.getId() == -1){
                    sendProduct = false;
                    try {
                        productTmp = dlItems.getProductById(line.getProduct());
                        // Products whose printer id is -1 have no kitchen printer and are left out
                        // of the update.
                        if(productTmp.getPrinterID() != -1){
                            sendProduct = true;
                            line.setId_printer(productTmp.getPrinterID());
                            printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                            if(printerTmp != null){
                                addPrinter(printerTmp);
                            }
                        }
                        if(sendProduct){    
                            line.setTypeUpdate("add");
                            productToSend.add(line);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }else{
                    try {
                        // checkLine compares the line with its stored version and returns 1 on any
                        // change of ingredients, supplements, menu products or quantity, and 0
                        // otherwise; unchanged lines are not printed again.
                        int change_line = checkLine(line);
                        sendProduct = false;
                        if(change_line != 0){
                            productTmp = dlItems.getProductById(line.getProduct());
                            if(productTmp.getPrinterID() != -1){
                                sendProduct = true;
                                line.setId_printer(productTmp.getPrinterID());
                                printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                                if(printerTmp != null){
                                    addPrinter(printerTmp);
                                }
                            }
                        }
                        if(sendProduct){   
                            line.setTypeUpdate("update");
                            productTmp = dlItems.getProductById(line.getProduct());
                            if(productTmp.getPrinterID() != -1){
                                line.setId_printer(productTmp.getPrinterID());
                                printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                                if(printerTmp != null){
                                    addPrinter(printerTmp);
                                }
                            }
                            productToSend.add(line);
                        }
                    } catch (SQLException ex) {
                        Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }else{
                // A separator becomes one marker in productToSend. Separators that follow one
                // another, or one right after another marker, collapse into a single marker.
                // Worked: new line A, separator, separator, new line B give A, marker, B.
                if(productToSend.size() > 0){
                    if(!productToSend.get(productToSend.size() - 1).isNext()){
                        TicketLineInfo linePrevious = new TicketLineInfo();
                        linePrevious.setNext(true);
                        productToSend.add(linePrevious);
                    }
                }else{
                    TicketLineInfo linePrevious = new TicketLineInfo();
                    linePrevious.setNext(true);
                    productToSend.add(linePrevious);
                }
            }
            i++;
        }
        try {
            // For an order from the caisse the previous lines are kept on the ticket; otherwise
            // they are reloaded from the database by ticket id.
            List<TicketLineInfo> oldLines = ticket.isSent_to_caisse() ? ticket.getOldLines() : dlOrders.loadLines(ticket.getId());
            for (TicketLineInfo ticketLineInfo : oldLines) {
                if (!ticketLineInfo.isNext()){
                    productTmp = dlItems.getProductById(ticketLineInfo.getProduct());
                    if(productTmp != null && productTmp.getPrinterID() != -1){
                        int found = -1;
                        // An old line whose id is missing from the current lines was removed
                        // during this edit and is sent to its printer as a deletion.
                        for(TicketLineInfo l: ticket.getLines()){
                            if(ticketLineInfo.getId() == l.getId()){
                                found = 1;
                            }
                        }
                        if(found == -1){
                            ticketLineInfo.setId_printer(productTmp.getPrinterID());
                            listDelete.add(ticketLineInfo);
                            if(productTmp.getPrinterID() != -1){
                                printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                                if(printerTmp != null){
                                    addPrinter(printerTmp);
                                }
                            }
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Saves the edited order, prints it on the receipt printer when one is configured, then leaves
     * edit mode.
     */
    public void updateAndPrintCaisse(){
        try {
            validUpdate();
            Entete enteteTicket = null;
            PrinterHelper printer;
            // Without a MarqueNFC record the header stays null and is passed on as null to
            // printRappelTickets.
            MarqueNFC marqueNFC = dlItems.getMarqueNFC();
            if(marqueNFC != null){
                enteteTicket = new Entete(
                        "",
                        "0",
                        Utils.SOFT_VERSION,
                        0,
                        marqueNFC.getCompany(),
                        marqueNFC.getAdresse1(),
                        marqueNFC.getZipCode(),
                        marqueNFC.getCity(),
                        marqueNFC.getCountry(),
                        marqueNFC.getSiret(),
                        marqueNFC.getCodeNAF(),
                        marqueNFC.getIntraTVA(),
                        ticket.getCreated(),
                        "Commande",
                        ticket.getLinesCount(),
                        ticket.getId(),
                        "pending",
                        ""
                    );
            }
            // Printing needs a non-empty ip_printer in the configuration; without one the order is
            // still saved and edit mode still ends.
            if(appConfig.getIp_printer() != null && !appConfig.getIp_printer().isEmpty()){
                printer = new PrinterHelper();
                printer.printRappelTickets(ticket, enteteTicket, 0L, appConfig.getIp_printer());
            }
            loadAfterUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Appends a separator line marked with setNext. addToPanier does not add units to a line that
     * sits above such a separator, and the kitchen tickets get a marker at its place.
     */
    public void next(){
        TicketLineInfo ticketNext = new TicketLineInfo();
        ticketNext.setNext(true);
        ticketNext.setNextRetourn("---------Faire Suivre-------------");
        ticket.getLines().add(ticketNext);
        loadPanier();
    }
    
     /**
      * Asks for confirmation, then drops the current basket, returns to "Sur Place" and refreshes
      * the view.
      */
     public void initOrder(){
         Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
         alert.setTitle("Confirmation Dialog");
         alert.setHeaderText("Initialier la commande");
         alert.setContentText("êtes-vous sûr?");
         Optional<ButtonType> result = alert.showAndWait();
         if (result.get() == ButtonType.OK){
             try {
                 initTicket();
                 typeOrder = "Sur Place";
                 loadPanier();
             } catch (SQLException ex) {
                 Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
             }
         }
     }
   
    /**
     * Saves the basket as a pending order. An order without a table that is not "A Emporter" opens
     * the plan with "pending"; setTable, given that view, calls this method again once the table
     * number is set.
     */
    public void saveOrderPending(){
        if(!this.ticket.getLines().isEmpty()){
            // num_table 0 means that no table has been chosen; "A Emporter" orders do not need
            // one.
            if(ticket.getNum_table() == 0 && !typeOrder.equals("A Emporter")){
                try {
                    goToPlan("pending");
                } catch (IOException ex) {
                    Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }else{
                System.out.println("++++++++++++ save order ");
                orderAttente(ticket.getNum_table(),0,typeOrder);
            }
        }
    }
    
    /**
     * Stores the basket as a pending order, empties the basket, may share the order with the
     * server and prints the kitchen tickets. Nothing happens for an empty ticket.
     */
    public void orderAttente(int num_table, int bipper, String type){
        if (this.ticket.getLinesCount()>0) {
            // A ticket that already carries a Table object keeps its table number.
            if(ticket.getTable() == null){
                ticket.setNum_table(num_table);
            }
            ticket.setBipper(bipper);
            ticket.setType(type);
            try {
                for(TicketLineInfo line : this.ticket.getLines()){
                    if(!line.isNext()){
                        // The line discount comes off the line total before the tax is split out.
                        // Worked: price 10, unit 1, no discount and rate 0.2 give 10 / 1.2 = 8.33
                        // HT and 1.67 tax. Separator lines carry no amounts.
                        Double ht = (line.getPrice() * line.getUnit() - line.getValDiscount()) / (1 + line.getTaxRate());
                        line.setHt_amount(ht);
                        line.setTax_amount(line.getPrice() * line.getUnit() - line.getValDiscount() - ht);
                    }
                }
                // Fills printers and productToSend from this ticket before initTicket replaces it;
                // printKitchen reads them at the end.
                prepareTicketCuisine();
                // The stored counter gives this order's number and is then moved on by one, so
                // with 41 stored this order is 41 and 42 is kept for the next one.
                int numberOrder = dlOrders.getNumberOrder();
                ticket.setNumero_order(numberOrder);
                dlOrders.incrementNumber(numberOrder + 1);
                ticket.setUser(Utils.user);
                dlOrders.saveTicketAttente(ticket);
                // The clone keeps the saved order after initTicket replaces this.ticket with an
                // empty one; it is the copy that gets shared and printed.
                TicketInfo ticket_to_print = (TicketInfo)ticket.clone();
                this.initTicket();
                this.loadPanier();
                // With sharing on, sendOrder sends the clone to the server and stores the server's
                // kitchen number on it before it is printed; a reference coming back is recorded
                // on the saved ticket.
                if(appConfig.isShared_order()){
                    String ref_synchro = sendOrder(ticket_to_print);
                    if(ref_synchro != null){
                        dlOrders.updateSentTicket(ticket_to_print, ref_synchro);
                    }
                }
                loadAfterSaveOrder();
                printKitchen(ticket_to_print);
            }catch (Exception ex) {
                // Any failure in the block, including the SQL calls, sending and cloning, is
                // logged; the steps already done stay done.
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
    
    /**
     * Shows the product grid again and sets the order type back to "Sur Place" for the next
     * basket.
     */
    private void loadAfterSaveOrder(){
        pane_product_option.getChildren().clear();
        pane_product_option.add(pane_product, 0, 0);
        typeOrder = "Sur Place";
    }
    
    /**
     * Saves an edited order and prints kitchen tickets for its added, changed and removed lines,
     * then leaves edit mode.
     */
    public void updateOrder(){
        try {
            // Runs before validUpdate, so the comparison with the stored lines happens before the
            // ticket is saved again.
            prepareTicketCuisineMAJ();
            validUpdate();
            PrinterHelper printer = new PrinterHelper();
            printer.printKitchenTicketsMAJ(ticket, printers, productToSend, listDelete, appConfig.getNom_tablette());
            loadAfterUpdate();
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Recomputes each line's amounts, then sends the order to the server if it came from the
     * caisse, or updates it in the database otherwise. An empty ticket is left as it is.
     */
    public void validUpdate() throws SQLException, IOException{
        Double ht;
        if (this.ticket.getLinesCount()>0) {
            for(TicketLineInfo line : this.ticket.getLines()){
                if(!line.isNext()){
                    // As when the order is saved, the line's discount (already for all its units)
                    // comes off the line total. Worked: price 12, unit 2, valDiscount 4 and rate
                    // 0.1 give (24 - 4) / 1.1 = 18.18 HT and 1.82 tax.
                    ht = (line.getPrice() * line.getUnit() - line.getValDiscount()) / (1 + line.getTaxRate());
                    line.setHt_amount(ht);
                    line.setTax_amount(line.getPrice() * line.getUnit() - line.getValDiscount() - ht);
                }
            }
            // Orders marked sent_to_caisse are updated through updateAndSendOrder instead of the
            // local database.
            if(ticket.isSent_to_caisse()){
                updateAndSendOrder();
            }else{
                dlOrders.updateTicket(this.ticket);
            }
        }
    }
    
    /**
     * Moves the category cursor left to right, then down; after the last cell, column 3 of row 1,
     * it goes to the next page at 0,0.
     */
    private void nextStep_Category(){
        if(columnCategory == numberColumnCategory - 1 && rowCategory == numberRowCategory - 1){
            indexCategory ++;
            rowCategory = 0;
            columnCategory = 0;
        }else if(columnCategory < numberColumnCategory - 1){
            columnCategory++;
        }else{
            rowCategory++;
            columnCategory = 0;
        }
    }
    
    /**
     * Rebuilds the product pages of a category from the catalogue of the current order type and
     * shows the first page.
     */
    public void loadProduct(int idCategory) throws SQLException{
        choosing_option = false;
        pane_product_option.getChildren().clear();
        pane_product_option.add(pane_product, 0, 0);
        widthProduct = (int)Utils.getSize().getWidth() / numberColumnProduct;
        heightProduct = (int)(Utils.getSize().getHeight() * 0.33) / numberRowProduct;
        supportProduct = numberColumnProduct * numberRowProduct;
        pane_product.getChildren().clear();
        List<Product> products = new ArrayList<>();
        // "sp" is used for "Sur Place" and for any other type, "emp" for "A Emporter".
        switch (typeOrder) {
            case "Sur Place" -> products = dlItems.getProductCatalogType(idCategory, "sp");
            case "A Emporter" -> products = dlItems.getProductCatalogType(idCategory, "emp");
            default -> products = dlItems.getProductCatalogType(idCategory, "sp");
        }
        int sizeProducts = products.size();
        itemsSize = products.size();
        if(itemsSize > 0){
            // Reserves one cell per page for the pager pair. Worked: 20 products give ceil(20 /
            // 16) = 2, so 22 cells on 2 pages: 15 products and the pager on page 0, then 5
            // products, fillers and a pager in the last cell of page 1. With 15 products it is 16
            // cells on one page and no pager.
            int numberPageProductTmp = (int)Math.ceil((double) sizeProducts / supportProduct);
            sizeProducts += numberPageProductTmp;
            numberPage = (int)Math.ceil((double) sizeProducts / supportProduct);
            panesProduct = new GridPane[numberPage];
            indexProduct = 0;
            row = 0;
            column = 0;
            for(int i = 0 ; i < numberPage; i++){
                panesProduct[i] = new GridPane();
                panesProduct[i].setHgap(2);
                panesProduct[i].setVgap(2);
            }
            for (Product product : products) {
                Button btnProduct = new Button();
                // For products priced by order type, price_sell is set from price_sp or price_emp;
                // this changes the Product object that the button later hands to chooseProduct.
                if(product.isDifferent_price()){
                    switch (typeOrder) {
                        case "Sur Place" -> product.setPrice_sell(product.getPrice_sp());
                        case "A Emporter" -> product.setPrice_sell(product.getPrice_emp());
                        default -> product.setPrice_sell(product.getPrice_sp());
                    }
                } 
                btnProduct.setPrefWidth(widthProduct);
                btnProduct.setPrefHeight(heightProduct);
                String color = "#30336b";
                btnProduct.setWrapText(true);
                btnProduct.setStyle("-fx-background-color: "+color+"; -fx-font-size: 9pt;");
                String name = product.getName();
                btnProduct.setText(name);
                btnProduct.setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        try {
                            // chooseProduct adds a line and may open the options; a database error
                            // is shown as a red popup.
                            chooseProduct(product);
                        } catch (SQLException e1) {
                            Utils.showPopupMessage(e1.getMessage(),MainApp.stageMain,Utils.COLOR_RED);
                        }
                    }
                });
                panesProduct[indexProduct].add(btnProduct, column, row);
                // nextStep_Product gets the count that includes the pager cells, so on a list of
                // more than one page it puts the pager in the last cell of every full page.
                nextStep_Product(sizeProducts);
            }
            // Pads the last page with empty buttons. On a list of more than one page the pager
            // goes into the bottom-right cell and column moves past the end, which stops the loop.
            // When the products end exactly at a page boundary, indexProduct equals numberPage and
            // nothing is added.
            if(indexProduct < numberPage){
                while (row < numberRowProduct && column < numberColumnProduct) {
                    Button btnProduct = new Button();
                    btnProduct.setPrefWidth(widthProduct);
                    btnProduct.setPrefHeight(heightProduct);
                    btnProduct.getStyleClass().add("btn_product_empty");
                    panesProduct[indexProduct].add(btnProduct, column, row);
                    if(column < numberColumnProduct - 1){
                        column++;
                        if(column == numberColumnProduct - 1 && row == numberRowProduct - 1 && sizeProducts > supportProduct){
                            addBtnNextPrevious();
                            column++;
                        }
                    }else{
                        row++;
                        column = 0;
                    }
                }
            }
            // Shows the first page after each rebuild.
            pageProduct = 0;
            pane_product.add(panesProduct[pageProduct], 0, 0);
        }
    }
    
    /**
     * Moves the product cursor left to right, then down. On a list of more than one page, reaching
     * the bottom-right cell puts the pager there and moves to the next page, so a page holds at
     * most 15 products.
     */
    private void nextStep_Product(int sizeProducts){
        if(column == numberColumnProduct - 1 && row == numberRowProduct - 1){
            indexProduct ++;
            row = 0;
            column = 0;
        }else if(column < numberColumnProduct - 1){
            column++;
            if(column == numberColumnProduct - 1 && row == numberRowProduct - 1  && sizeProducts > supportProduct){
                addBtnNextPrevious();
                indexProduct ++;
                row = 0;
                column = 0;
            }
        }else{
            row++;
            column = 0;
        }
    }
    
    /**
     * Moves the option cursor top to bottom, then to the next column, unlike the product grid.
     * With more options than one page holds, reaching the bottom-right cell places the options
     * pager there and moves to the next page.
     */
    private void nextStep_SupplementProduct(int sizeSupplements){
        if(column == numberColumnSupplementProduct - 1 && row == numberRowSupplementProduct - 1){
            indexSupplementProduct ++;
            row = 0;
            column = 0;
        }else if(row < numberRowSupplementProduct - 1){
            row++;
            if(row == numberRowSupplementProduct - 1 && column == numberColumnSupplementProduct - 1 && sizeSupplements > supportSupplementProduct){
                addSuppBtnNextPrevious();
                indexSupplementProduct ++;
                row = 0;
                column = 0;
            }
        }else{
            column++;
            row = 0;
        }
    }
    
    /**
     * Puts a previous and next pair in the option cell at the cursor; NextPageHandler and
     * PreviousPageHandler are given this controller and page through panesSupplementProduct with
     * the static accessors further down.
     */
    private void addSuppBtnNextPrevious(){
        GridPane paneBtn = new GridPane();
        paneBtn.setPrefHeight(heightSupplementProduct);
        paneBtn.setPrefWidth(widthSupplementProduct);
        paneBtn.setVgap(2);
        paneBtn.setHgap(2);
        Button btnNext = new Button();
        Button btnPrevious = new Button();
        btnNext.getStyleClass().add("bg-ea8685");
        btnPrevious.getStyleClass().add("bg-ea8685");
        btnNext.setGraphic(new ImageView(imageNext));
        btnNext.setOnAction(new NextPageHandler(this));
        btnPrevious.setOnAction(new PreviousPageHandler(this));
        btnPrevious.setGraphic(new ImageView(imagePrevious));
        // Each arrow takes half of one cell's width and all of its height.
        btnNext.setPrefWidth(paneBtn.getPrefWidth() / 2);
        btnPrevious.setPrefWidth(paneBtn.getPrefWidth() / 2);
        btnNext.setPrefHeight(paneBtn.getPrefHeight());
        btnPrevious.setPrefHeight(paneBtn.getPrefHeight());
        paneBtn.add(btnPrevious, 0, 0);
        paneBtn.add(btnNext, 1, 0);
        panesSupplementProduct[indexSupplementProduct].add(paneBtn, column, row);
    }
    
    /**
     * Puts the product pager pair in the cell at the cursor of the product page being filled.
     */
    private void addBtnNextPrevious(){
        GridPane paneBtn = new GridPane();
        paneBtn.setPrefHeight(heightProduct);
        paneBtn.setPrefWidth(widthProduct);
        paneBtn.setVgap(2);
        paneBtn.setHgap(2);
        Button btnNext = new Button();
        Button btnPrevious = new Button();
        btnNext.getStyleClass().add("bg-ea8685");
        btnPrevious.getStyleClass().add("bg-ea8685");
        btnNext.setGraphic(new ImageView(imageNext));
        btnNext.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // Stops on the last page instead of wrapping around; the previous button likewise
                // stops at page 0.
                if(pageProduct < numberPage -1){
                    pageProduct++;
                    pane_product.getChildren().clear();
                    pane_product.add(panesProduct[pageProduct], 0, 0);
                }
            }
        });
        btnPrevious.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                if(pageProduct > 0){
                    pageProduct--;
                    pane_product.getChildren().clear();
                    pane_product.add(panesProduct[pageProduct], 0, 0);
                }
            }
        });
        btnPrevious.setGraphic(new ImageView(imagePrevious));
        btnNext.setPrefWidth(paneBtn.getPrefWidth() / 2);
        btnPrevious.setPrefWidth(paneBtn.getPrefWidth() / 2);
        btnNext.setPrefHeight(paneBtn.getPrefHeight());
        btnPrevious.setPrefHeight(paneBtn.getPrefHeight());
        paneBtn.add(btnPrevious, 0, 0);
        paneBtn.add(btnNext, 1, 0);
        panesProduct[indexProduct].add(paneBtn, column, row);
    }

    /**
     * Adds one unit of the product at its current price_sell with empty choices, then loads its
     * choices through checkOptions.
     */
    private void chooseProduct(Product product) throws SQLException{
        listChoiceSupplement = new ArrayList<>();
        listChoiceIngredient = new ArrayList<>();
        listProducts = new ArrayList<>();
        countFreeOption = 0;
        // addToPanier returns null when it adds the unit to an existing line; checkOptions then
        // loads the product's choices without opening the option grid.
        TicketLineInfo line = this.addToPanier(product, 1, product.getPrice_sell(), listChoiceIngredient, listChoiceSupplement,product.isMenu(),listProducts,null,null,0,null,null);
        this.checkOptions(line, product);
    }

    /**
     * Adds a product to the basket, either as more units on a matching unpaid line or as a new
     * line, and refreshes the view. Returns the new line, or null when an existing line got the
     * units or the new line could not be created.
     */
    protected TicketLineInfo addToPanier(Product product, double quantity,
            double price,List<IngredientTicket> ingredients, List<OptionTicket> supplements,
            Boolean menu,List<ProductTicket> products,String sizeProduct,String name_sizeProduct,
            double discount,String note,String labelDiscount) {
        TicketLineInfo result = null;
        int index = -1;
        int j = 0;
        boolean exist;
        // A line matches when it is unpaid, has the same product id, neither it nor the new choice
        // has ingredients, supplements or menu products, and its size value is == sizeProduct,
        // which holds when both are null as for grid picks. With several matches the last one is
        // kept.
        for(TicketLineInfo line : this.ticket.getLines()){
            if(!line.isPaid()){
                if(product.getId() == line.getProduct()){
                    int sameOption = 0;
                    int sameIngredient = 0;
                    int sameProduct = 0;
                    if (sameOption == line.getListSupplements().size() && sameOption == supplements.size() && sameIngredient == line.getListIngredients().size() && sameIngredient == ingredients.size() && sameProduct == line.getListProducts().size() && sameProduct == products.size()){
                        exist = true;
                    }else{
                        exist = false;
                    }
                    if(exist == true){
                        if(line.getListIngredients().size() == ingredients.size() && line.getListSupplements().size() == supplements.size() && line.getListProducts().size()  == products.size() && line.getSize_product() == sizeProduct){
                            index = j;
                        }
                    }
                }
            }
            j++;
        }
        if(index != -1){
            boolean existNext = false;
            // A separator at or after the match means the match belongs to an earlier group, so
            // the product gets a new line at the end instead. Worked: with lines Cola and
            // separator, picking Cola again adds a second Cola line after the separator.
            for (int k = index; k < this.ticket.getLines().size(); k++) {
                if(this.ticket.getLine(k).isNext()){
                    existNext = true;
                    break;
                }
            }
            if(existNext){
                result = addTicketLine(product,quantity,price,ingredients,supplements,menu,products,sizeProduct,name_sizeProduct,discount,note,labelDiscount);
            }else{
                // Otherwise the quantity is added to the match, so unit 2 becomes 3, and no line
                // is returned.
                this.ticket.getLine(index).setUnit(this.ticket.getLine(index).getUnit() + quantity);
            }
        }else{
            result = addTicketLine(product,quantity,price,ingredients,supplements,menu,products,sizeProduct,name_sizeProduct,discount,note,labelDiscount);
        }
        loadPanier();
        return result;
    }

    /**
     * Creates and appends a new line with id -1, marking it as not yet stored, with the tax of the
     * product's tax category. Returns null, after logging, when the tax lookup fails.
     */
    private TicketLineInfo addTicketLine(Product product, double quantity, double price,List<IngredientTicket> ingredients, List<OptionTicket> supplements,Boolean menu,List<ProductTicket> products,String sizeProduct,String name_sizeProduct,double discount,String note,String labelDiscount){
         // Once a line is added the basket can be saved as pending, so btn_attente is enabled.
         if(this.btn_attente.isDisable()){
             this.btn_attente.setDisable(false);
         }
        Object[] result;
        TicketLineInfo line;
        try {
            if(discount == 0 && product.isApply_discount() && this.ticket.getType() != null && this.ticket.getType().equals("A Emporter")){
                // "A Emporter" tickets get the configured promotion on products that allow it,
                // unless the caller already gave a discount; affectDiscount returns 0.0 and a null
                // label when no valid promotion is configured.
                result = affectDiscount();
                discount = (Double)result[0];
                labelDiscount = (String)result[1];
            }
            Taxe tax = this.dlOrders.getTaxeById(product.getTaxcategoryid());
            line = new TicketLineInfo(
                -1,
                product,
                quantity,
                price,
                tax, false,note,discount,sizeProduct,name_sizeProduct,labelDiscount,ingredients,supplements,products
            );
            this.ticket.getLines().add(line);
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            line = null;
        }
        return line;
    }

    /**
     * Rebuilds the basket view from the ticket: one row per line, an extra row for each discounted
     * line, one row for a global discount, then the total. Called after every change to the
     * ticket.
     */
    public void loadPanier(){
        // createList throws away the previous ListView, so the handlers below only belong to this
        // rebuild.
        createList();
        int index = 0;
        double widthList = listView.getPrefWidth() - 30;
        for(TicketLineInfo line : this.ticket.getLines()){
            HBoxCell componentLine = new HBoxCell(line,index,true,widthList,true);
            // The row's delete button removes that line from the ticket.
            componentLine.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent event) {
                    removeLine(line, componentLine);
               }
            });
            componentLine.setOnMouseClicked(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // A double click on an unpaid line reopens its options with its earlier
                    // choices marked.
                    if(event.getClickCount() == 2 && !componentLine.getLine().isPaid()){
                        try {
                            loadOldOptions(line);
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            this.m_listItems.add(componentLine);
            // The discount row's button sets the line discount to 0 and rebuilds the view.
            if(line.getDiscount() > 0){
                HBoxCell componentLineDiscount = new HBoxCell(line, index, widthList, true);
                componentLineDiscount.getButton().setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        componentLineDiscount.getLine().setDiscount(0);
                        ticket.setLine(componentLineDiscount.getIndex() , componentLineDiscount.getLine());
                        m_listItems.remove(componentLineDiscount);
                        observableList.remove(componentLineDiscount);
                        listView.getItems().remove(componentLineDiscount);
                        loadPanier();
                   }
                });
                this.m_listItems.add(componentLineDiscount);
            }
            index++;
        }
        if(ticket.getLinesCount() > 0){
            if(ticket.getDiscount() > 0){
                String text;
                // "pourcentage" shows the rate as a whole number, so 12.5 shows as 12%; other
                // types show only the label.
                if ("pourcentage".equals(ticket.getType_discount())) {
                    text = "Promotion globale "+(int)ticket.getDiscount()+"%";
                } else {
                    text = "Promotion globale";
                }
                HBoxCell componentOrderDiscount = new HBoxCell(text,ticket.printDiscount(),widthList, true);
                componentOrderDiscount.getButton().setOnAction(new EventHandler<ActionEvent>() {
                    @Override
                    public void handle(ActionEvent event) {
                        ticket.setDiscount(0);
                        m_listItems.remove(componentOrderDiscount);
                        observableList.remove(componentOrderDiscount);
                        listView.getItems().remove(componentOrderDiscount);
                        loadPanier();
                   }
                });
                this.m_listItems.add(componentOrderDiscount);
            }
        }
        this.observableList.setAll(m_listItems);
        this.listView.setItems(this.observableList);
        // In edit mode the total goes to price_order; otherwise it becomes the text of btn_valid.
        if(oldOrder){
            price_order.setText(this.ticket.printTotal());
        }else{
            this.btn_valid.setText(this.ticket.printTotal());
        }
    }
    
    /**
     * Receives the table choice as values[0], the table number, and values[1], the cover count,
     * stores them on the ticket, then carries on with the action in nextView: "pending" saves the
     * order as pending and "encaissement" starts payment. null or any other value stops after the
     * refresh.
     */
    public void setTable(Object[] values, String nextView){
        int couvert = (int)values[1];
        int num_table = (int)values[0];
        Table oldTable = ticket.getTable();
        ticket.setNum_table(num_table);
        ticket.setCouverts(couvert);
        // In edit mode the previous Table is kept on the ticket and the update button shows the
        // new number; table 0 leaves the button text as it was.
        if(oldOrder){
            ticket.setOldTable(oldTable);
            if(num_table != 0){
                btn_table_update.setText("Table "+num_table);
            }
        }
        loadPanier();
        if(nextView != null){
            switch (nextView) {
                case "pending" -> saveOrderPending();
                case "encaissement" -> {
                    try {
                      encaisserOrder();
                    } catch (IOException ex) {
                      Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        }
    }
    
     /**
      * Loads the table view and its controller on first use and reuses them later; each call
      * passes nextView to the controller and shows the plan.
      */
     private void goToPlan(String nextView) throws IOException {
        if(tableController == null || tablesRootNode == null || tableScene == null){
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_table.fxml"));
            tablesRootNode =  loader.load();
            tableController = loader.getController();
            tableScene = new Scene(tablesRootNode,Utils.getSize().getWidth(),Utils.getSize().getHeight() * 0.9);
            tableScene.getStylesheets().add("/styles/Styles.css");
            tableController.init(parent,stage);
        }
        tableController.load(nextView);
        parent.loadView(tablesRootNode,true);
    }

    /**
     * Opens the discount view with the ticket's real total and its current discount and type;
     * nothing happens when that total is 0 or less.
     */
    public void discount(){
        if(ticket.getRealTotal() > 0){
            try {
                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_discount.fxml"));
                Pane rootNode = loader.load();
                rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
                rootNode.setPrefWidth(Utils.getSize().getWidth());
                DiscountController controller = loader.getController();
                Scene scenePop = new Scene(rootNode,Utils.getSize().getWidth(),Utils.getSize().getHeight() * 0.9);
                scenePop.getStylesheets().add("/styles/Styles.css");
                controller.init(parent,ticket.getRealTotal(),ticket.getType_discount(),ticket.getDiscount());
                parent.loadView(rootNode,true);
            } catch (IOException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
     
    /**
     * Starts a new empty ticket and disables btn_attente until addTicketLine adds a line.
     */
    public void initTicket() throws SQLException{
        this.ticket = new TicketInfo();
        this.btn_attente.setDisable(true);
    }

    /**
     * Pages stop at both ends, so the page index stays between 0 and numberPageCategory - 1.
     */
    public void nextCategory() {
        if(pageCategory < numberPageCategory -1){
            pageCategory++;
            pane_categories.getChildren().clear();
            pane_categories.add(panesCategory[pageCategory], 0, 0);
        }
    }
    
    public void previousCategory(){
        if(pageCategory > 0){
            pageCategory--;
            pane_categories.getChildren().clear();
            pane_categories.add(panesCategory[pageCategory], 0, 0);
        }
    }

    /**
     * Creates a new ListView with fresh backing lists, sized to pane_list, and puts it in place of
     * pane_list's content.
     */
    public void createList(){
        this.listView = new ListView();
        listView.getStyleClass().add("list-view-basket");
        this.observableList = FXCollections.observableArrayList();
        this.m_listItems = new ArrayList<>();
        this.listView.setPrefHeight(this.pane_list.getPrefHeight());
        this.listView.setPrefWidth(this.pane_list.getPrefWidth());
        this.pane_list.getChildren().clear();
        this.pane_list.add(this.listView, 0, 0);
    }

    /**
     * Shows the order tracking view, loading it only when the parent has no cached root or
     * controller. The controller is added as a listener to support only on that load, so repeated
     * calls do not add it again; reload runs on every call.
     */
    public void showSuiviOrder() throws IOException{
        if(parent.rootSuiviOrder == null || parent.suiviController == null){
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_suiviOrder.fxml"));
            parent.rootSuiviOrder = loader.load();
            parent.rootSuiviOrder.setPrefHeight(Utils.getSize().getHeight() * 0.9);
            parent.rootSuiviOrder.setPrefWidth(Utils.getSize().getWidth());
            parent.suiviController = loader.getController();
            Scene scenePop = new Scene(parent.rootSuiviOrder,Utils.getSize().getWidth(),Utils.getSize().getHeight() * 0.9);
            scenePop.getStylesheets().add("/styles/Styles.css");
            parent.suiviController.init(parent, stage);
            support.addPropertyChangeListener(parent.suiviController);
        }
        parent.suiviController.reload();
        parent.loadView(parent.rootSuiviOrder, false);
    }
      
    /**
     * values[1] tells whether payment was confirmed; only then are the payments in values[0] and
     * the TicketAvoir map in values[2] used to save the order.
     */
    void loadAfterPayment(Object[] values){
        if((boolean)values[1]){
            List<Payment> m_aPaymentInfo = (List<Payment>)values[0];
            Map<Integer,TicketAvoir> ticketsAvoirs = (Map<Integer,TicketAvoir>)values[2];
            saveOrder(m_aPaymentInfo, ticketsAvoirs);
        }
    }
    
    /**
     * Saves the basket as a paid order, prints the receipt and kitchen tickets, records
     * TicketAvoir entries and resets to a new order. Nothing happens for an empty ticket.
     */
    private void saveOrder(List<Payment> payments,Map<Integer,TicketAvoir> ticketsAvoirs ){
        Double ht;
        Payment payment;
        if (this.ticket.getLinesCount() > 0) {
            this.ticket.setBipper(0);
            this.ticket.setType(typeOrder);
            try {
                for(TicketLineInfo line : this.ticket.getLines()){
                    if(!line.isNext()){
                        // Same split of HT and tax as in orderAttente.
                        ht = (line.getPrice() * line.getUnit() - line.getValDiscount()) / (1 + line.getTaxRate());
                        line.setHt_amount(ht);
                        line.setTax_amount(line.getPrice() * line.getUnit() - line.getValDiscount() - ht);
                    }
                }
                // Without payment data the total is booked as one "Espece" payment; a total of 0
                // or less gets an empty payment list, which is the case encaisserOrder sends here.
                if(payments != null){
                    this.ticket.setPayments(PaymentUtils.getPaymentToSave(payments,ticketsAvoirs,dlOrders));
                }else{
                    List<Payment> paymentList = new ArrayList<>();
                    if(this.ticket.getTotalLines() > 0){
                        payment = new Payment("Espece",this.ticket.getTotalLines(),this.ticket.getTotalLines());
                        paymentList.add(payment);
                    }
                    this.ticket.setPayments(paymentList);
                }
                // printers and productToSend must be filled from this ticket before it is
                // replaced, because printKitchen reads them below.
                prepareTicketCuisine();
                int numberOrder = dlOrders.getNumberOrder();
                this.ticket.setNumero_order(numberOrder);
                dlOrders.incrementNumber(numberOrder + 1);
                this.ticket.setUser(Utils.user);
                this.dlOrders.saveTicket(this.ticket);
                // The print and TicketAvoir steps run after saveTicket and before initTicket,
                // while this.ticket is still the saved order.
                printCaisse(this.ticket);
                PaymentUtils.addAvoirs(this.ticket, dlOrders, dlSystem.getPrinter());
                printKitchen(this.ticket);
                this.initTicket();
                this.loadPanier();
                loadAfterSaveOrder();
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
         }
    }
    
    private void showViewPayment(boolean separe) throws IOException{
       
    }
    
    private void showViewValidPayment() throws IOException{
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_validPayment.fxml"));
        Pane rootNode = loader.load();
        rootNode.setPrefHeight(Utils.getSize().getHeight() * 0.9);
        rootNode.setPrefWidth(Utils.getSize().getWidth());
        ValidPaymentController controller = loader.getController();
        Scene scenePop = new Scene(rootNode,Utils.getSize().getWidth(),Utils.getSize().getHeight() * 0.9);
        scenePop.getStylesheets().add("/styles/Styles.css");
        controller.init(parent,this.ticket);
        parent.loadView(rootNode,true);
    }
 
    /**
     * Starts payment of a non-empty basket. Without a table it first opens the plan with
     * "encaissement", which setTable routes back here; with a positive total it opens the payment
     * view; otherwise it saves the order at once.
     */
    public void encaisserOrder() throws IOException{
        if (this.ticket.getLinesCount() > 0){
            if(this.ticket.getNumTable() != 0){
                if(this.ticket.getTotalLines() > 0){
                    showViewValidPayment();
                }else{
                    saveOrder(null,null);
                }
            }else{
                goToPlan("encaissement");
            }
        }
    }  
      
    /**
     * Enters edit mode for a stored order: swaps in the update button panes, makes the order the
     * current ticket and shows its table on btn_table_update when it has one.
     */
    void loadMAJOrder(TicketInfo order) {
        oldOrder = true;
        pane_left.getChildren().clear();
        pane_left.add(pane_btn_updateOrder, 0, 0);
        pane_valid.getChildren().clear();
        pane_valid.add(pane_valid_updateOrder, 0, 0);
        ticket = order;
        if(ticket.getNumTable() != 0){
            btn_table_update.setText("Table \n "+ticket.getNumTable());
        }
        loadPanier();
    }
   
    /**
     * Leaves edit mode: restores the new-order panes and the table label, starts an empty ticket
     * and shows the product grid.
     */
    private void loadAfterUpdate() throws SQLException{
        oldOrder = false;
        pane_left.getChildren().clear();
        pane_left.add(pane_btn_newOrder, 0, 0);
        pane_valid.getChildren().clear();
        pane_valid.add(pane_valid_newOrder, 0, 0);
        btn_table_update.setText("N° Table");
        initTicket();
        loadPanier();
        pane_product_option.getChildren().clear();
        pane_product_option.add(pane_product, 0, 0);
    }

    /**
     * Lists the lines to print for a new order and the kitchen printers they need. Each separator
     * line becomes a fresh marker entry, so the kitchen tickets keep the grouping. Lines whose
     * product is missing or has printer id -1 are left out.
     */
    public void prepareTicketCuisine(){
        boolean found;
        Product productTmp;
        Printer printerTmp;
        printers.clear();
        productToSend.clear();
        for(TicketLineInfo line : this.ticket.getLines()){
            if(!line.isNext()){
                try {
                    productTmp = dlItems.getProductById(line.getProduct());
                    if(productTmp != null){
                        if(productTmp.getPrinterID() != -1){
                            line.setId_printer(productTmp.getPrinterID());
                            productToSend.add(line);
                            printerTmp = dlItems.getPrinterById(productTmp.getPrinterID());
                            if(printerTmp != null){
                                // A printer already in the list is not added again.
                                found = false;
                                for(Printer printer : printers){
                                    if(printer.getId()==printerTmp.getId()){
                                        found = true;
                                    }
                                }
                                if(!found){
                                    printers.add(printerTmp);
                                }
                            }
                        }
                    }
                } catch (SQLException ex) {
                    Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
                }
            }else{   
                TicketLineInfo linePrevious = new TicketLineInfo();
                linePrevious.setNext(true);
                productToSend.add(linePrevious);
            }
        }
    }

    /**
     * Prints with printers and productToSend as the last prepare call left them, so
     * prepareTicketCuisine or prepareTicketCuisineMAJ must first run for the same ticket.
     */
    public void printKitchen(TicketInfo ticket){
        PrinterHelper printer = new PrinterHelper();
        printer.printKitchenTickets(ticket ,printers,productToSend,appConfig.getNom_tablette());
    }
    
    /**
     * Prints the order on the receipt printer at ip_printer, with a header built from MarqueNFC
     * when one exists; nothing is printed when ip_printer is null or empty, and a database error
     * is logged.
     */
    private void printCaisse(TicketInfo ticket){
        Entete enteteTicket;
        PrinterHelper printer;
        try {
            MarqueNFC marqueNFC = dlItems.getMarqueNFC();
            enteteTicket = null;
            if(marqueNFC != null){
                enteteTicket = new Entete(
                        "",
                        "0",
                        Utils.SOFT_VERSION,
                        0,
                        marqueNFC.getCompany(),
                        marqueNFC.getAdresse1(),
                        marqueNFC.getZipCode(),
                        marqueNFC.getCity(),
                        marqueNFC.getCountry(),
                        marqueNFC.getSiret(),
                        marqueNFC.getCodeNAF(),
                        marqueNFC.getIntraTVA(),
                        ticket.getCreated(),
                        "Commande",
                        ticket.getLinesCount(),
                        ticket.getId(),
                        "pending",
                        ""
                    );
            }
            if(appConfig.getIp_printer() != null && !appConfig.getIp_printer().isEmpty()){
                printer = new PrinterHelper();
                printer.printRappelTickets(ticket, enteteTicket, 0L, appConfig.getIp_printer());
            }
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Receives the discount view's result: values[0] is the discount and values[1] its type, so
     * 10.0 with "pourcentage" is shown as Promotion globale 10%.
     */
    public void loadAfterDiscount(Object[] values){
        ticket.setDiscount((double)values[0]);
        ticket.setType_discount((String) values[1]);
        loadPanier();
    }
    
    /**
     * Returns the configured promotion as a value and a label, applied only when its whole part is
     * a key of listDiscount. Worked: promo "10" gives 10.0 and "Promotion 10%", while promo "12"
     * gives 0.0 and null, as does a missing or blank promo.
     */
    private Object[] affectDiscount() {
        Object[] result = new Object[2];
        double discount_val = 0;
        if(appConfig.getPromo() != null && !appConfig.getPromo().isBlank()){
            discount_val = Double.parseDouble(appConfig.getPromo());
        }
        if(discount_val != 0){
            // The value is cast to int to look up its label.
            if(listDiscount.containsKey((int)discount_val)){
                result[0] = discount_val;
                result[1] = listDiscount.get((int)discount_val);
            }else{
                result[0] = 0.0;
                result[1] = null;
            }
        }else{
            result[0] = 0.0;
            result[1] = null;
        }
        return result;
    }

    /**
     * Keys are whole percentages; 100 is labelled "Offert".
     */
    private void loadDiscount() {
        listDiscount.put(5, "Promotion 5%");
        listDiscount.put(10, "Promotion 10%");
        listDiscount.put(15, "Promotion 15%");
        listDiscount.put(20, "Promotion 20%");
        listDiscount.put(50, "Promotion 50%");
        listDiscount.put(100, "Offert");
    }
    
    /**
     * Starts a new ticket carrying an earlier order's lines, discount and type, with every line
     * marked unpaid so that it can be changed and paid again.
     */
    void duplicateOrder(TicketInfo oldTicket) {
        try {
            initTicket();
            ticket.setLines(oldTicket.getLines());
            ticket.setDiscount(oldTicket.getDiscount());
            ticket.setType_discount(oldTicket.getType_discount());
            ticket.setType(oldTicket.getType());
            // btn_attente is enabled only when the copied order has lines.
            btn_attente.setDisable(ticket.getLines().isEmpty());
            for(TicketLineInfo line : ticket.getLines()){
                line.setPaid(false);
            }
            loadPanier();
        } catch (SQLException ex) {
            Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Switches the order to "A Emporter" and gives the configured promotion to each undiscounted
     * line whose product allows it; separator lines are skipped and lines that already have a
     * discount keep it.
     */
    public void orderTakeAway(){
        Object[] resultDiscount;
        Product product;
        this.typeOrder = "A Emporter";
        ticket.setType("A Emporter");
        for(TicketLineInfo line : ticket.getLines()){
            if(line.isNext()){
                continue;
            }
            try {
                product = dlItems.getProductById(line.getProduct());
                // Checks the same conditions as addTicketLine, so lines added before and after the
                // switch get the same promotion.
                if(line.getDiscount() == 0 && product.isApply_discount() && this.ticket.getType() != null && this.ticket.getType().equals("A Emporter")){ 
                    resultDiscount = affectDiscount();
                    line.setDiscount((Double)resultDiscount[0]);
                    line.setLabel_discount((String)resultDiscount[1]);
                }
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        this.loadPanier();
    }

    /**
     * Shows the option grid for a line: an "Ingredients" title with one toggle per ingredient,
     * then the items of each supplement group, then each card's title and products. Chosen entries
     * are orange, #f56123, and each click changes the line and refreshes the basket.
     */
    public void loadOptions(Product product,TicketLineInfo line)  throws SQLException{
        int sizeproductOptions;
        String color_supplement;
        choosing_option = true;
        pane_product_option.getChildren().clear();
        pane_product_option.add(pane_supplement, 0, 0);
        widthSupplementProduct = (int)Utils.getSize().getWidth() / numberColumnSupplementProduct;
        heightSupplementProduct = (int)(Utils.getSize().getHeight() * 0.33) / numberRowSupplementProduct;
        supportSupplementProduct = numberColumnSupplementProduct * numberRowSupplementProduct;
        pane_supplement.getChildren().clear();
        // One cell per card, per ingredient, for the "Ingredients" title and per supplement group,
        // then each group's items and each card's products are added. Worked: 2 ingredients, one
        // group with 3 items and no cards give 2 + 1 + 1 + 3 = 7.
        sizeproductOptions = product.getCartes().size() + product.getIngredients().size() + product.getSupplements().size()
                + (product.getIngredients().isEmpty() ? 0 : 1);
        for(SupplementProduct supplementProduct : product.getSupplements()){
            sizeproductOptions += supplementProduct.getSupplementItems().size();
        }
        for(CarteMenu carteMenu : product.getCartes()){
            sizeproductOptions += carteMenu.getProductsList().size();
        }
        itemsSuppSize = sizeproductOptions;
        if(itemsSuppSize > 0){
            // Same reservation as for products: one cell per page for the pair. The 6 options
            // above give ceil(7/16) = 1, so 8 cells and one page.
            int numberPageProductIngredientsTmp = (int)Math.ceil((double) sizeproductOptions / supportSupplementProduct);
            sizeproductOptions += numberPageProductIngredientsTmp;
            numberSuppPage = (int)Math.ceil((double) sizeproductOptions / supportSupplementProduct);
            panesSupplementProduct = new GridPane[numberSuppPage];
            indexSupplementProduct = 0;
            row = 0;
            column = 0;
            for(int i = 0 ; i < numberSuppPage; i++){
                panesSupplementProduct[i] = new GridPane();
                panesSupplementProduct[i].setHgap(2);
                panesSupplementProduct[i].setVgap(2);
            }
            // The title cell is added only when there are ingredients, matching the +1 in the
            // count.
            if(!product.getIngredients().isEmpty()){
                Label labelIngredient = new Label();
                labelIngredient.setPrefWidth(widthSupplementProduct);
                labelIngredient.setPrefHeight(heightSupplementProduct);
                labelIngredient.setAlignment(Pos.CENTER);
                labelIngredient.getStyleClass().add("label_title_option");
                labelIngredient.setStyle("-fx-background-color: #6597d1; -fx-font-size: 11pt;");
                labelIngredient.setText("Ingredients");
                panesSupplementProduct[indexSupplementProduct].add(labelIngredient, column, row);
                nextStep_SupplementProduct(itemsSuppSize);
                for(SupplementItem ingredient:product.getIngredients()){
                    Button btnIngredient = new Button();
                    btnIngredient.setPrefWidth(widthSupplementProduct);
                    btnIngredient.setPrefHeight(heightSupplementProduct);
                    String color_ingredient = "#6597d1";
                    btnIngredient.setWrapText(true);
                    btnIngredient.setStyle("-fx-background-color: "+color_ingredient+"; -fx-font-size: 9pt;");
                    panesSupplementProduct[indexSupplementProduct].add(btnIngredient, column, row);
                    nextStep_SupplementProduct(itemsSuppSize);
                    // An ingredient already on the line is shown as "Sans" followed by its name.
                    IngredientTicket ingredientTicket = findIngredientTicketLoop(ingredient,line);
                    if(ingredientTicket!=null){
                        btnIngredient.setText("Sans "+ingredient.getName());
                        btnIngredient.setStyle("-fx-background-color: #f56123;");
                    }else{
                        btnIngredient.setText(ingredient.getName());
                    }
                    btnIngredient.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            ingredientTicketClick(product,ingredient,btnIngredient,line);
                        }
                    });
                }
            }
            for(SupplementProduct supplementProduct:product.getSupplements()){
                color_supplement = "#0000ff";
                // Groups without a colour stay blue, #0000ff.
                if(supplementProduct.getColor()!=null){
                    color_supplement = Utils.getColor(supplementProduct.getColor());
                }
                for(SupplementItem supplementitem:supplementProduct.getSupplementItems()){
                    Button btnSupplementItem = new Button();
                    btnSupplementItem.setPrefWidth(widthSupplementProduct);
                    btnSupplementItem.setPrefHeight(heightSupplementProduct);
                    btnSupplementItem.setWrapText(true);
                    // Only the line's top-level option with this supplement id counts, as
                    // findOptionTicketLoop explains.
                    OptionTicket optionTicket = findOptionTicketLoop(supplementitem, line);
                    if(optionTicket != null)
                        btnSupplementItem.setStyle("-fx-background-color: #f56123;");
                    else
                        btnSupplementItem.setStyle("-fx-background-color: "+color_supplement+"; -fx-font-size: 9pt;");
                    btnSupplementItem.setText(supplementitem.getName());
                    panesSupplementProduct[indexSupplementProduct].add(btnSupplementItem, column, row);
                    nextStep_SupplementProduct(itemsSuppSize);
                    btnSupplementItem.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            optionTicketClick(product,supplementitem,supplementProduct,btnSupplementItem,line);
                        }
                    });
                }
            }
            for(CarteMenu carteMenu : product.getCartes()){
                Label btnCarteMenu = new Label();
                btnCarteMenu.setPrefWidth(widthSupplementProduct);
                btnCarteMenu.setPrefHeight(heightSupplementProduct);
                String color_cartemenu = "#0000ff";
                btnCarteMenu.setAlignment(Pos.CENTER);
                btnCarteMenu.setWrapText(true);
                btnCarteMenu.getStyleClass().add("label_title_option");
                btnCarteMenu.setStyle("-fx-background-color: " + color_cartemenu+"; -fx-font-size: 11pt;");
                btnCarteMenu.setText(carteMenu.getName());
                panesSupplementProduct[indexSupplementProduct].add(btnCarteMenu, column, row);
                nextStep_SupplementProduct(itemsSuppSize);
                for(Product productCarte:carteMenu.getProductsList()){
                    Button btnCarteItem = new Button();
                    btnCarteItem.setPrefWidth(widthSupplementProduct);
                    btnCarteItem.setPrefHeight(heightSupplementProduct);
                    btnCarteItem.setWrapText(true);
                    ProductTicket productTicket = findProductTicketLoop(productCarte,carteMenu, line);
                    if(productTicket!=null)
                        btnCarteItem.setStyle("-fx-background-color: #f56123;");
                    else
                        btnCarteItem.setStyle("-fx-background-color: "+color_cartemenu+"; -fx-font-size: 9pt;");
                    btnCarteItem.setText(productCarte.getName());
                    panesSupplementProduct[indexSupplementProduct].add(btnCarteItem, column, row);
                    nextStep_SupplementProduct(itemsSuppSize);
                    btnCarteItem.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                           productTicketClick(productCarte, carteMenu, btnCarteItem,line);
                        }
                    });
                }
            }
            // Pads the last page down each column. On a list of more than one page the pager goes
            // into the bottom-right cell and row moves past the end, which stops the loop.
            if(indexSupplementProduct < numberSuppPage){
                while (row < numberRowSupplementProduct && column < numberColumnSupplementProduct) {
                    Button btnSupplementProduct = new Button();
                    btnSupplementProduct.setPrefWidth(widthSupplementProduct);
                    btnSupplementProduct.setPrefHeight(heightSupplementProduct);
                    btnSupplementProduct.getStyleClass().add("btn_product_empty");
                    panesSupplementProduct[indexSupplementProduct].add(btnSupplementProduct, column, row);
                    if(row < numberRowSupplementProduct - 1){
                        row++;
                        if(column == numberColumnSupplementProduct - 1 && row == numberRowSupplementProduct - 1 && sizeproductOptions > supportSupplementProduct){
                            addSuppBtnNextPrevious();
                            row++;
                        }
                    }else{
                        column++;
                        row = 0;
                    }
                }
            }
            pageSupplementProduct = 0;
            pane_supplement.add(panesSupplementProduct[pageSupplementProduct], 0, 0);
        }
    }
    
    /**
     * Adds a supplement to the line. An item of a free-able group is free while the product's
     * option_free is above the free options already used: with option_free 2, the first two such
     * picks cost 0 and the third adds its price to the line.
     */
    public void addOptionTicket(Product product,SupplementItem supplementItem,SupplementProduct supplementProduct,TicketLineInfo line){
        OptionTicket newOptionTicket = new OptionTicket(
            -1,
            -1,
            -1,
            supplementItem.getId(),
            supplementItem.getName(),
            null,
            null,
            1,
            supplementProduct.getIsBold(),
            supplementItem.getPrice(),
            -1,
            0,
            supplementProduct.isSeparate(),
            supplementProduct.isMultiple_category(),
            supplementItem.getRef_web(),
            null
        );
        // Each free unit raises countFreeOption by one, so the limit counts over the whole line.
        if(supplementProduct.isFree_able() && product.getOption_free() > countFreeOption){
            newOptionTicket.setNumber_free(1);
            newOptionTicket.setPrice(0.0);
            countFreeOption++;
        }else{
            line.setPrice(line.getPrice() + supplementItem.getPrice());
        }                   
        line.getListSupplements().add(newOptionTicket);
    }
    
    /**
     * Adds one more unit of a chosen supplement, free under the same rule as addOptionTicket, and
     * sets the option's price to the item price times its paid units.
     */
    public void editOptionTicket(Product product,OptionTicket optionTicket, SupplementItem supplementItem,SupplementProduct supplementProduct,TicketLineInfo line){
        if(supplementProduct.isFree_able() && product.getOption_free() > countFreeOption ){
            optionTicket.setNumber_free(optionTicket.getNumber_free() + 1);
            countFreeOption++;
        }else{                                                       
            line.setPrice(line.getPrice() + supplementItem.getPrice());
        }
        // The count goes up before the price is set, so the new unit is part of it. Worked: item
        // price 1.5, count now 3 and one free unit give 1.5 × 2 = 3.0.
        optionTicket.setNumberOption(optionTicket.getNumberOption() + 1);
        optionTicket.setPrice(supplementItem.getPrice() * (optionTicket.getNumberOption() - optionTicket.getNumber_free()));
    }
    
    /**
     * Removes a supplement, giving its free units back to countFreeOption and taking its price,
     * already net of free units, off the line price.
     */
    public void deleteOptionTicket(OptionTicket optionTicket,TicketLineInfo line){
        countFreeOption -= optionTicket.getNumber_free();
        line.setPrice(line.getPrice()- optionTicket.getPrice());
        line.getListSupplements().remove(optionTicket);
    }
    
    /**
     * Takes the menu product's price back off the line price.
     */
    public void deleteProductTicket(ProductTicket productTicket,TicketLineInfo line){
        line.setPrice(line.getPrice() - productTicket.getPrice_product());
        line.getListProducts().remove(productTicket); 
    }
    
    /**
     * Matches only options placed directly on the line, with idCarte and idProduct both -1, by
     * supplement id; returns the first match or null.
     */
    public OptionTicket findOptionTicketLoop(SupplementItem supplementItem,TicketLineInfo line){
        OptionTicket optionTicket;
        for(Iterator<OptionTicket> iterator = line.getListSupplements().iterator(); iterator.hasNext();){
            optionTicket = iterator.next();
            if(optionTicket.getIdCarte() == -1 && optionTicket.getIdProduct() == -1 && optionTicket.getSupplement() == supplementItem.getId()){
                return optionTicket;
            }
        }
        return null;
    }
    
    /**
     * Cycles a supplement: the first click adds it, later clicks add one unit until its count
     * reaches the group's number_click, and the click after that removes it and restores the
     * button colour. Worked: with number_click 2, the clicks add it, add one unit, then remove it.
     */
    public void optionTicketClick(Product product,SupplementItem supplementItem,SupplementProduct supplementProduct,Button btnSupplement,TicketLineInfo line){
        String color_supplement;
        OptionTicket newOptionTicket = findOptionTicketLoop(supplementItem, line);
        if(newOptionTicket == null){
            addOptionTicket(product, supplementItem, supplementProduct, line);
            btnSupplement.setStyle("-fx-background-color: #f56123;");
        }else{
            if(newOptionTicket.getNumberOption() >= supplementProduct.getNumber_click()){
                deleteOptionTicket(newOptionTicket, line);
                color_supplement = "#0000ff";
                if(supplementProduct.getColor()!=null){
                    color_supplement = Utils.getColor(supplementProduct.getColor());
                }
                btnSupplement.setStyle("-fx-background-color:" + color_supplement+";");
            }else{
                editOptionTicket(product, newOptionTicket, supplementItem, supplementProduct, line); 
            }
        }
        loadPanier();
    }
    
    /**
     * Adds the ingredient to the line's ingredient list with ids -1; the line price does not
     * change.
     */
    public void addIngredientTicket(Product product,SupplementItem supplementItem,TicketLineInfo line){
        IngredientTicket ingredientTicket = new IngredientTicket(
            -1,
            -1,
            -1,
            supplementItem.getId(),
            supplementItem.getName(),
            null,
            null,
            -1,
            supplementItem.getRef_web()
        );
        line.getListIngredients().add(ingredientTicket);
    }
    
    public void deleteIngredientTicket(IngredientTicket ingredientTicket,TicketLineInfo line){
        line.getListIngredients().remove(ingredientTicket);
    }
    
    public IngredientTicket findIngredientTicketLoop(SupplementItem supplementItem,TicketLineInfo line){
        IngredientTicket ingredientTicket;
        for(Iterator<IngredientTicket> iterator = line.getListIngredients().iterator(); iterator.hasNext();){
            ingredientTicket = iterator.next();
            if(ingredientTicket.getIdCarte() == -1 && ingredientTicket.getIdProduct() == -1 && ingredientTicket.getSupplement() == supplementItem.getId()){
                return ingredientTicket;
            }
        }
        return null;
    }
    
    /**
     * Toggles an ingredient on the line: while it is there the button reads "Sans" and the name in
     * orange, and once removed it shows the name on #6597d1.
     */
    public void ingredientTicketClick(Product product,SupplementItem supplementItem,Button btnIngredient,TicketLineInfo line){
        IngredientTicket newIngredientTicket = findIngredientTicketLoop(supplementItem, line);
        if(newIngredientTicket == null){
            btnIngredient.setText(typeOrder);
            addIngredientTicket(product, supplementItem, line);
            btnIngredient.setStyle("-fx-background-color: #f56123;");
            btnIngredient.setText("Sans "+supplementItem.getName());
        }else{
            deleteIngredientTicket(newIngredientTicket, line);
            btnIngredient.setStyle("-fx-background-color: #6597d1;");
            btnIngredient.setText(supplementItem.getName());
        }
        loadPanier();
    }
    
    /**
     * Reopens the options of an existing line. countFreeOption is rebuilt from the free units of
     * its top-level options, so further picks continue the product's free allowance instead of
     * starting over.
     */
    private void loadOldOptions(TicketLineInfo line) throws SQLException{
        Product product = dlItems.getProductById(line.getProduct());
        countFreeOption = 0;
        for(OptionTicket optionItemOrder:line.getListSupplements()){
            if(optionItemOrder.getIdProduct() == -1){
                countFreeOption += optionItemOrder.getNumber_free();
            }
        }
        checkOptions(line,product);
    }
    
    /**
     * Loads the product's ingredients, its supplement groups with their items and its cards with
     * their products, stores them on the product, then shows the option grid when a line is given
     * and there is anything to choose.
     */
    private void checkOptions(TicketLineInfo line, Product product) {
        List<SupplementItem> productIngredients = new ArrayList<>();
        try {
            productIngredients = dlItems.getIngredientByProduct(product.getId());
        } catch (SQLException e) {
            // Each failed load shows its own digit, 1 to 5, in front of the message so the failing
            // lookup can be told apart. Its list stays empty and the other loads still run.
            Utils.showPopupMessage("1"+e.getMessage(),MainApp.stageMain,Utils.COLOR_RED);
        }
        
        List<SupplementProduct> supplementsProduct = new ArrayList<>();
        try {
            supplementsProduct = dlItems.getSupplementProduct(product.getId());
        } catch (SQLException e) {
             Utils.showPopupMessage("2"+e.getMessage(),MainApp.stageMain,Utils.COLOR_RED);
        }
        
        List<CarteMenu> cartesMenu = new ArrayList<>();
        try {
            cartesMenu = dlItems.getCarteMenu(product.getId());
        } catch (SQLException e) {
             Utils.showPopupMessage("3"+e.getMessage(),MainApp.stageMain,Utils.COLOR_RED);
        }
        
        // Card products and group items are loaded after the lists they belong to; a failed item
        // load shows its popup and the other entries are still filled.
        for(CarteMenu carteMenu : cartesMenu){
            try {
                carteMenu.setProductsList(dlItems.getProductByIdCarte(carteMenu.getId_carte()));
            } catch (SQLException e) {
                Utils.showPopupMessage("4"+e.getMessage(),MainApp.stageMain,Utils.COLOR_RED);
            }
        }

        for (SupplementProduct item : supplementsProduct) {
            try {
                item.setSupplementItems(dlItems.getSupplementItemBySupp(item.getId()));
            } catch (SQLException e) {
                Utils.showPopupMessage("5"+e.getMessage(),MainApp.stageMain,Utils.COLOR_RED);
            }
        }

        product.setIngredients(productIngredients);
        product.setSupplements(supplementsProduct);
        product.setCartes(cartesMenu);
        // A null line, as addToPanier returns after adding units to an existing line, does not
        // open the grid.
        if(line != null && (!product.getIngredients().isEmpty() || !product.getSupplements().isEmpty() || !product.getCartes().isEmpty())){
            try {
                loadOptions(product,line);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Sends a pending order to the server at Utils.ip_address, port 9095, path items/sendOrder,
     * and returns its ref_synchro reference. Returns null when there are no lines, no address, an
     * error answer or a failure.
     */
    private String sendOrder(TicketInfo ticket) throws IOException {
        String uploadResponse = null;
        String num_order;
        if(ticket.getLines().size() > 0){
            try{
                // Worked: an order sent at 14:05 gets the reference T1405.
                num_order = "T" + timeFormatter.format(new Date());
                TicketParser ticketParser = new TicketParser();
                JSONObject jsonTicket = ticketParser.parseTicket(ticket, num_order, appConfig);
                UploadCommandService uploadCommandService = new UploadCommandService();
                if(Utils.ip_address != null){
                    String url = "http://"+Utils.ip_address+":9095/items/sendOrder";
                    String response = uploadCommandService.uploadCommand(url, jsonTicket.toString());
                    JSONObject jsonResponse = new JSONObject(response);
                    // On "OK" the kitchen number from num_order_kitchen is stored on the ticket
                    // before the reference is returned.
                    if(jsonResponse.getString("error").equals("OK")) {
                        int numero_shared_order = jsonResponse.getInt("num_order_kitchen");
                        ticket.setNumero_shared_order(numero_shared_order);
                        uploadResponse = jsonResponse.getString("ref_synchro");
                    } else {
                        uploadResponse = null;
                    }
                }
            } catch(IOException | JSONException e){
                // Connection errors and an answer that is not the expected JSON show a popup and
                // return null.
                Utils.showPopupMessage("Erreur de connexion.",MainApp.stageMain,Utils.COLOR_RED);
            }
        }
        return uploadResponse;
    }
    
    /**
     * Matches a menu product on the line by card id and product id; returns the first match or
     * null.
     */
    public ProductTicket findProductTicketLoop(Product product,CarteMenu carteMenu,TicketLineInfo line){
        ProductTicket productTicket;
        for(Iterator<ProductTicket> iterator = line.getListProducts().iterator(); iterator.hasNext();){
            productTicket = iterator.next();
            if(productTicket.getId_carte() == carteMenu.getId_carte() && productTicket.getId_product() == product.getId()){
                return productTicket;
            }
        }
        return null;
    }
    
    /**
     * Toggles a card product on the line, adding or removing its price, and puts the button back
     * to the card colour when it is removed.
     */
    public void productTicketClick(Product product,CarteMenu carteMenu, Button btnProduct,TicketLineInfo line){
        ProductTicket newProductTicket = findProductTicketLoop(product, carteMenu, line);
        if(newProductTicket == null){
            addProductTicket(product, carteMenu, line);
            btnProduct.setStyle("-fx-background-color: #f56123;");
        }else{
            deleteProductTicket(newProductTicket, line);
            btnProduct.setStyle("-fx-background-color: #0000ff; -fx-font-size: 9pt;");
        }
        loadPanier();
    }
    
    /**
     * Adds one card product at its price_sell, which is added to the line price; its printer id is
     * copied from the product.
     */
    public void addProductTicket(Product product, CarteMenu carteMenu,TicketLineInfo line){
        ProductTicket newProductTicket = new ProductTicket(
            -1,
            carteMenu.getId_carte(),
            carteMenu.getName(),
            product.getId(),
            product.getName(),
            1,
            product.getPrice_sell(),
            product.getPrinterID(),
            1,
            product.getRef_web(),
            carteMenu.getRef_web()
        );
        line.setPrice(line.getPrice() + newProductTicket.getPrice_product());
        line.getListProducts().add(newProductTicket);
    }
    
    /**
     * True when the user has a permission whose id parses to 2; an id that is not a number throws
     * NumberFormatException.
     */
    private boolean hasPromoPermission(User user){
        boolean found = false;
        for(Permission permission:user.getPermissions()){
            if (Integer.parseInt(permission.getId()) == 2) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /**
     * Stacks the new-order action buttons in one column, with the discount button only for users
     * who pass hasPromoPermission; the height is split evenly, so 486 px over 3 buttons gives 162
     * px each.
     */
    private void loadPaneButtonOrder(){
        int i = 0;
        button_order.getChildren().clear();
        List<Button> buttons = new ArrayList<>();
        buttons.add(btn_suiviOrder);
        buttons.add(btn_take_away);
        if(hasPromoPermission(Utils.user)){
            buttons.add(btn_discount);
        }
        
        for(Button button : buttons){
            button.setPrefHeight(height_pane_buttons/buttons.size());
            button_order.add(button, 0, i++);
        }
    }
    
    /**
     * Same layout for edit mode: table, cancel, discount when permitted, and receipt print; 4
     * buttons get a quarter of height_pane_buttons each.
     */
    private void loadPaneButtonOrderUpdate(){
        int i = 0;
        pane_btn_updateOrder.getChildren().clear();
        List<Button> buttons = new ArrayList<>();
        buttons.add(btn_table_update);
        buttons.add(btn_cancel);
        if(hasPromoPermission(Utils.user)){
            buttons.add(btn_discount_update);
        }
        buttons.add(btn_print_caisse);
        
        for(Button button : buttons){
            button.setPrefHeight(height_pane_buttons/buttons.size());
            pane_btn_updateOrder.add(button, 0, i++);
        }
    }
    
    /**
     * Sends the edited order to the server's items/updateOrder path under its local order number;
     * the answer is not read, and a connection failure shows a popup.
     */
    private void updateAndSendOrder() throws IOException {
        JSONObject jsonTicket;
        if(this.ticket.getLines().size() > 0){
            try{
                TicketParser ticketParser = new TicketParser();
                jsonTicket = ticketParser.parseTicket(ticket, ticket.getNumero_order_local(), appConfig);
                UploadCommandService uploadCommandService = new UploadCommandService();
                if(Utils.ip_address != null){
                    String url = "http://"+Utils.ip_address+":9095/items/updateOrder";
                    uploadCommandService.uploadCommand(url,jsonTicket.toString());
                }
            }catch(IOException e){
                Utils.showPopupMessage("Erreur de connexion.",MainApp.stageMain,Utils.COLOR_RED);
            }
        }
    }
    
    /**
     * Finds the previous version of a line among the ticket's old lines by id; returns null when
     * there is none.
     */
    private TicketLineInfo getLineById(int id){
        for(TicketLineInfo oldLine : ticket.getOldLines()){
            if(oldLine.getId() == id)
                return oldLine;
        }
        return null;
    }
    
    /**
     * Returns 1 when the line differs from its previous version and 0 otherwise. A change is any
     * new ingredient, supplement or menu product (id -1), any removed one, a different supplement
     * or menu product count, or a different unit. Worked: a supplement whose count was 1 and is
     * now 2 gives 1.
     */
    private int checkLine(TicketLineInfo line) throws SQLException{
        int change = 0;
        TicketLineInfo oldTicketLine;
        int found;
        // Lines of orders from the caisse are compared with the ticket's old lines, other lines
        // with the stored line.
        if(ticket.isSent_to_caisse()){
            oldTicketLine = getLineById(line.getId());
        }else{
            oldTicketLine = dlOrders.getTicketLineById(line.getId());
        }
        for(IngredientTicket ingredient:line.getListIngredients()){
            if(ingredient.getId() == -1){
                change = 1;
            }
        }
        // Ingredients are compared by id only, as they have no count.
        for(IngredientTicket oldIngredient:oldTicketLine.getListIngredients()){
            found = -1;
            for(IngredientTicket ingredient:line.getListIngredients()){
                if( ingredient.getId() == oldIngredient.getId()){
                    found = 1;
                }
            }
            if(found == -1){
                change = 1;
                break;
            }
        }
        for(OptionTicket supplement:line.getListSupplements()){              
            if(supplement.getId() == -1){
                change = 1;
            }
        }
        // An old option that is gone or has a different count marks a change, and the loop stops
        // at the first one.
        for(OptionTicket oldOption:oldTicketLine.getListSupplements()){
            found = -1;
            int number = 0;
            for(OptionTicket supplement:line.getListSupplements()){
                if(supplement.getId() == oldOption.getId()){
                    found = 1;
                    number = supplement.getNumberOption();
                    break;
                }
            }
            if(found == -1  || oldOption.getNumberOption() != number){
                change = 1;
                break;
            }
        }
        for(ProductTicket item:line.getListProducts()){              
            if(item.getId() == -1){
                change = 1;
            }
        }
        for(ProductTicket oldItem:oldTicketLine.getListProducts()){
            found = -1;
            int number = 0;
            for(ProductTicket item:line.getListProducts()){
                if(item.getId() == oldItem.getId()){
                    found = 1;
                    number = item.getNumber_product();
                    break;
                }
            }
            if(found == -1 || oldItem.getNumber_product() != number){
                change = 1;
                break;
            }
        }
        // A different quantity is a change even when every choice is the same.
        if(oldTicketLine.getUnit() != line.getUnit()){
            change = 1;
        }
        return change;
    }
    
    /**
     * Asks the server for the last update time of this tablet's name, or of "null" when no name is
     * set, and returns it as a Date; an error answer or a connection failure returns null and sets
     * error_load_last_update.
     */
    private Date getLastUpdate(){
        String responseText;
        String host_name;
        String url_base;
        JSONObject data;
        try {
            if(appConfig.getNom_tablette() != null && !appConfig.getNom_tablette().isEmpty()){
                host_name = appConfig.getNom_tablette().toString();
            }else{
                host_name = "null";
            }
            url_base = "http://"+Utils.ip_address+":9095/items/lastUpdate/"+host_name;
            URL url = new URL(url_base);
            URLConnection urlConn = url.openConnection();
            InputStream inputStream = urlConn.getInputStream();
            // The whole body is read as UTF-8 text before it is parsed as JSON.
            InputStreamReader reader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(reader);
            StringBuilder response = new StringBuilder();
            String line;          
            while ((line = bufferedReader.readLine()) != null) {
                response.append(line);
            }
            responseText = response.toString();
            data = new JSONObject(responseText);
            if(data.getString("error").equals("OK")){
                // last_update is read as milliseconds since the epoch, which is what the Date
                // constructor takes.
                long lastUpdateTime = data.getLong("last_update");
                Date lastUpdate = new Date(lastUpdateTime);
                this.error_load_last_update = false;
                return lastUpdate;
            }else{
                this.error_load_last_update = true;
                return null;
            }
        } catch (MalformedURLException e) {
                this.error_load_last_update = true;
                return null;
        } catch (IOException e) {
            this.error_load_last_update = true;
                return null;
        }
    }

    /**
     * Rebuilds both button panes for the current user's permissions and reads appConfig again.
     */
    public void loadButton(){
        loadPaneButtonOrder();
        loadPaneButtonOrderUpdate();
        appConfig = mConfigurationManager.getAppConfig();
    }
    
    // Options pager state, read by NextPageHandler and PreviousPageHandler.
    static int getPageIndex(CaisseController c) {
        return c.pageSupplementProduct;
    }

    static int getPageCount(CaisseController c) {
        return c.numberSuppPage;
    }

    static void incrementPageIndex(CaisseController c) {
        c.pageSupplementProduct++;
    }

    static void decrementPageIndex(CaisseController c) {
        c.pageSupplementProduct--;
    }

    /**
     * Returns the page array itself, so the handlers show the same grids that loadOptions built.
     */
    static GridPane[] getPageCards(CaisseController c) {
        return c.panesSupplementProduct;
    }

    // RefreshTask leaves the options grid alone while options are being chosen.
    static boolean isLoading(CaisseController c) {
        return c.choosing_option;
    }

    /**
     * Reloads the categories and, if the current category still exists, its products; otherwise it
     * clears the product grid, since loadCategories has dropped the selection.
     */
    public void reloadCategories() throws SQLException{
        loadCategories();
        if(currentCategory != null){
            loadProduct(currentCategory.getId());
        }else{
            pane_product_option.getChildren().clear();
            pane_product_option.add(pane_product, 0, 0);
            pane_product.getChildren().clear();
        }
    }
    
    /**
     * Removes a line from the ticket, refreshes the basket, returns to the product grid and
     * disables btn_attente once the ticket is empty.
     */
    private void removeLine(TicketLineInfo line,HBoxCell componentLine){
        this.ticket.getLines().remove(line);
        this.m_listItems.remove(componentLine);
        this.observableList.remove(componentLine);
        this.listView.getItems().remove(componentLine);
        this.loadPanier();
        pane_product_option.getChildren().clear();
        pane_product_option.add(pane_product, 0, 0);
        if(ticket.getLines().isEmpty()){
            btn_attente.setDisable(true);
        }
    }
}
