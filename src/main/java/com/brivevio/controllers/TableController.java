/*
 * Lets the user pick a free table and a number of covers on a paged grid of buttons, then hands
 * the choice to the checkout view. init must run once first, since it creates the button list and
 * the result array. load then reads the configured table range and the occupied tables and
 * rebuilds the grid. loadTables makes one button per table number and disables the occupied ones,
 * and addBlocsTables spreads them over pages of 15 that the previous and next buttons flip
 * through. The click handler and the cover buttons fill num_table and num_couvert, which Valider
 * copies into result before switching views.
 */
package com.brivevio.controllers;

import com.brivevio.config.AppConfig;
import com.brivevio.config.ConfigurationManager;
import com.brivevio.services.TablesService;
import com.brivevio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class TableController {
    @FXML GridPane pane_table;
    @FXML Button btn_previous;
    @FXML Button btn_next;
    @FXML Button hide_pane_address;
    @FXML GridPane pane_previous_next;
    @FXML Label text_table;
    @FXML Label text_couvert;
    
    private GridPane pane_blocs_tables[];
    private List<Button> blocs_tables;
    
    private TablesService mTablesService;
    
    /**
     * Result handed to the checkout view: index 0 is the table number, index 1 the covers, index 2
     * whether the choice was confirmed.
     */
    private Object[] result;
    private MainController parentPane;
    private Stage stage;
    private String nextView;
    private List<Integer> occupiedTables;
    private AppConfig appConfig;
    
    private int FIRST_NUMBER_TABLE;
    private int LAST_NUMBER_TABLE;
    /**
     * Package-visible so TableNumberResetHandler can clear it; 0 means no table is chosen and
     * makes Valider refuse.
     */
    int num_table;
    private int num_couvert;
    
    /**
     * Each page holds 5 rows by 3 columns, so 15 tables per page.
     */
    private int MAX_ROWS_BLOCS = 5;
    private int MAX_COLUMNS_BLOCS = 3;
    
    private int number_pages_tables;
    /**
     * Index of the page currently shown in pane_table, from 0 to number_pages_tables - 1.
     */
    private int page_tables;
    
    ConfigurationManager mConfigurationManager = ConfigurationManager.getInstance();
    
    /**
     * Shared by every table button, it reads the number that loadTables stored under "num_table",
     * so a source without that property is ignored. Every highlighted button goes back to white
     * before the clicked one is marked, so only one button carries the highlight at a time.
     * Occupied buttons are disabled and never reach this handler.
     */
    private EventHandler mEventHandlerTablesAction = new EventHandler<ActionEvent>(){
        @Override
        public void handle(ActionEvent event) {            
            Button mButtonSource = (Button) event.getSource();
            if(mButtonSource!=null && mButtonSource.getProperties().get("num_table")!=null){
                num_table = (int)mButtonSource.getProperties().get("num_table");
                text_table.setText("Table N° "+num_table);
                for(Button blocs_table:blocs_tables){
                    if(blocs_table.getStyleClass().contains("bg_03c9a9")){
                        blocs_table.getStyleClass().remove("bg_03c9a9");
                        blocs_table.getStyleClass().add("bg-white");
                    }
                }
                if(mButtonSource.getStyleClass().contains("bg-white")){
                    mButtonSource.getStyleClass().remove("bg-white");
                    mButtonSource.getStyleClass().add("bg_03c9a9");
                }
            }
        }
    };
   
    /**
     * Result starts as table 0, 0 covers and not confirmed, so getResult before any Valider
     * reports that nothing was chosen.
     */
    public void init(MainController parentPane,Stage stage) {
        this.stage = stage;
        this.parentPane = parentPane;
        result = new Object[3];
        result[0] = 0;
        result[1] = 0;
        result[2] = false;
        
        // init list tables
        blocs_tables = new ArrayList<Button>();
        
        btn_previous.setText("<<");
        btn_next.setText(">>");
        
        Image imageRetour = new Image(getClass().getResourceAsStream("/images/retour.png"));
        hide_pane_address.setGraphic(new ImageView(imageRetour));
        mTablesService = TablesService.getInstance();
        
    }

    /**
     * Must follow init, because loadTables clears blocs_tables, which init creates. Every call
     * resets the choice to no table and 0 covers; nextView is passed unchanged to the checkout
     * view on confirmation.
     */
    public void load(String nextView) {
        
        text_table.setText("Table N° ");
        text_couvert.setText("0 Couvert");
        this.nextView = nextView;
        
        appConfig = mConfigurationManager.getAppConfig();
        this.LAST_NUMBER_TABLE = appConfig.getLast_number_table(); 
        this.FIRST_NUMBER_TABLE = appConfig.getFirst_number_table();
        occupiedTables = mTablesService.getOccupiedTables(appConfig);

        
        num_couvert = 0;
        num_table = 0;
        
        loadTables();
    }

    /**
     * Both a table and at least one cover are needed; otherwise a popup asks for them and result
     * keeps its earlier values.
     */
    public void Valider() {
        if(num_table==0 || num_couvert==0){
            Utils.showPopupMessage("Merci de choisir numero table et couvert", stage,Utils.COLOR_GREEN);
        }else{
            result[0] = num_table;
            result[1] = num_couvert;
            result[2] = true;
            validTable();
        }   
    }

    public void closePopUp() {
        parentPane.loadView(parentPane.getVIEW_MAIN(),true);
        parentPane.getVIEW_CAISSE().loadPanier();
    }

    public Object[] getResult() {
        return result;
    }
    
    /**
     * The checkout list is recreated before the main view is shown, and setTable then receives the
     * same array that getResult returns.
     */
    private void validTable(){
       parentPane.getVIEW_CAISSE().createList();
       parentPane.loadView(parentPane.getVIEW_MAIN(),true);
       parentPane.getVIEW_CAISSE().setTable(getResult(), nextView);
    }

    private void loadTables(){
        pane_table.getChildren().clear();
        // Each button gets a third of the screen width and a fifth of 70% of its height, so a
        // 1200x800 screen gives 400 by 112 pixels.
        double width_bloc = getWidthPaneBloc()/MAX_COLUMNS_BLOCS;
        double height_bloc = getHeightPaneBloc()/MAX_ROWS_BLOCS;
        blocs_tables.clear();
        pane_previous_next.getChildren().clear();
        // The range is inclusive; if the first number is above the last, no buttons are made and
        // addBlocsTables shows nothing.
        for(int i=FIRST_NUMBER_TABLE; i<=LAST_NUMBER_TABLE;i++){
            Button button_table = new Button(String.valueOf(i));
            button_table.setPrefWidth(width_bloc);
            button_table.setPrefHeight(height_bloc);
            button_table.getStyleClass().add("border_gray");
            button_table.getStyleClass().add("text-black");
            button_table.getStyleClass().add("text-size-14");
            button_table.getStyleClass().add("border_black");
            button_table.getProperties().put("num_table", i);
            if(occupiedTable(i)){
                button_table.getStyleClass().add("bg_pastel_red");
                button_table.setDisable(true);
            }else{
                button_table.getStyleClass().add("bg-white");
            }
            button_table.setOnAction(mEventHandlerTablesAction);

            
            blocs_tables.add(button_table);
        }
        addBlocsTables();
       
    }
    
    private double getHeightPaneBloc(){
        return Utils.getSize().getHeight()*0.7;
    }
    
    private double getWidthPaneBloc(){
        return Utils.getSize().getWidth();
    }
    
    private void addBlocsTables(){
        System.out.println("blocs_orders.size() : "+blocs_tables.size());
        int index_bloc = 0;
        int column_bloc = 0;
        int row_bloc = 0;
        // Pages are rounded up: 32 tables give ceil(32/15) = 3 pages, holding 15, 15 and 2
        // buttons.
        number_pages_tables = (int)Math.ceil((double)blocs_tables.size()/((double)MAX_ROWS_BLOCS*(double)MAX_COLUMNS_BLOCS));
        pane_blocs_tables = new GridPane[number_pages_tables];
        
        for(int i=0; i<number_pages_tables;i++){
            pane_blocs_tables[i] = new GridPane();
            pane_blocs_tables[i].setVgap(2);
            pane_blocs_tables[i].setHgap(2);
            pane_blocs_tables[i].setAlignment(Pos.CENTER);
        }
        // Buttons fill each page row by row, left to right, and the next page starts after the
        // 15th cell. When the count is a multiple of 15, index_bloc moves one past the last page
        // after the final button, but no button follows, so the array is never indexed past its
        // end.
        for(Button buttonItem:blocs_tables){
        
            pane_blocs_tables[index_bloc].add(buttonItem, column_bloc, row_bloc);
            if(column_bloc<MAX_COLUMNS_BLOCS-1){
                column_bloc++;
            }else{
                if(row_bloc<MAX_ROWS_BLOCS-1){
                    row_bloc++;
                    column_bloc = 0;
                }else{
                    index_bloc++;
                    row_bloc = 0;
                    column_bloc = 0;
                }
            }
        }
        // Display starts on page 0; the next button appears only when a second page exists, and
        // previous stays hidden on the first page.
        if(number_pages_tables>0){
            page_tables = 0;
            pane_table.add(pane_blocs_tables[page_tables], 0, 0);
            if(number_pages_tables>1){
                pane_previous_next.add(btn_next, 0, 0);
            }
        }
    }
    
    
    
    /**
     * Moves one page back. Previous is shown unless the new page is the first, and next is always
     * shown, either right after previous or alone in column 0.
     */
    public void lastPaneTables(){
        if(this.page_tables>0){
            this.page_tables--;
            pane_table.getChildren().clear();
            pane_table.add(pane_blocs_tables[page_tables], 0, 0);
            pane_previous_next.getChildren().clear();
            int i = 0;
            if(page_tables!=0)
                pane_previous_next.add(btn_previous, i++, 0);
            pane_previous_next.add(btn_next, i, 0);
        }
    }
    
    /**
     * Moves one page forward; previous always sits in column 0, and next goes in column 1 unless
     * this is the last page.
     */
    public void nextPageTables(){
        if(this.page_tables<number_pages_tables-1){
            this.page_tables++;
            pane_table.getChildren().clear();
            pane_table.add(pane_blocs_tables[page_tables], 0, 0);
            pane_previous_next.getChildren().clear();
            pane_previous_next.add(btn_previous, 0, 0);
            if(page_tables!=number_pages_tables-1)
                pane_previous_next.add(btn_next, 1, 0);
        }
    }
    
    /**
     * Has no upper limit; the label uses the plural only above 1, so it reads "2 Couverts" but "1
     * Couvert".
     */
    public void increaseCouvert(){
        num_couvert++;
        String text = num_couvert>1?" Couverts":" Couvert";
        text_couvert.setText(num_couvert+text);
    }
    
    /**
     * Stops at 0, so the count never goes negative.
     */
    public void decreaseCouvert(){
        if(num_couvert>0){
            num_couvert--;
            String text = num_couvert>1?" Couverts":" Couvert";
            text_couvert.setText(num_couvert+text);
        }
    }
    
    /**
     * Linear scan; the Integer is unboxed for ==, so the numbers are compared by value, not by
     * reference.
     */
    private boolean occupiedTable(int num_table){
        boolean occupied = false;
        for(Integer tableOccupied:occupiedTables){
            if(tableOccupied==num_table){
                occupied = true;
                return occupied;
            }
        }
        return occupied;
    }

}
