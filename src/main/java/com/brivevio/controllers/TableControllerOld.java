/*
 * Older table picker in which the table number and the cover count are typed on an on-screen
 * keypad into two labels. Clicking a label chooses, through the textTable flag, which of the two
 * the digit buttons and selectBack edit. Valider looks the number up through DatalogicOrders: an
 * existing free table is confirmed, a taken one is refused with a popup, and an unknown number is
 * first added as a new table. On confirmation result holds the Table object, the covers and true,
 * and validTable hands it to the checkout view. Database errors are logged and leave the screen
 * open.
 */
package com.brivevio.controllers;

import com.brivevio.dao.DatalogicOrders;
import com.brivevio.modeles.Table;
import com.brivevio.utils.Utils;

import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

public class TableControllerOld {
    @FXML Label num_table;
    @FXML Label num_couvert;
    @FXML CheckBox take_away;
    private List<Table> unavailableTables;
    /**
     * True while digits go to the table label, false while they go to the covers label; it starts
     * true.
     */
    private boolean textTable;
    /**
     * Index 0 holds a Table object here, not a number; index 1 holds the covers and index 2
     * whether the choice was confirmed.
     */
    private Object[] result;
    private MainController parentPane;
    private Stage stage;
    private String nextView;
    private DatalogicOrders dlOrders;
   
    public void init(MainController parentPane,String nextView,Stage stage) {
        this.nextView = nextView;
        this.stage = stage;
        this.parentPane = parentPane;
        result = new Object[3];
        result[0] = null;
        result[1] = 0;
        result[2] = false;
        // A failing query is only logged, so init still goes on to wire the label click handlers.
        dlOrders = new DatalogicOrders();
        try {
            unavailableTables = dlOrders.getUnavailableTables();
        } catch (SQLException ex) {
            Logger.getLogger(TableControllerOld.class.getName()).log(Level.SEVERE, null, ex);
        }
        textTable = true;
        Label label  = new Label();
        num_table.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                textTable = true;
            }
        });
        num_couvert.setOnMouseClicked(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                textTable = false;
            }
        });
    }

    public void Valider() {
        try {
            // Both labels must hold at least one character; they only ever receive digits from the
            // select buttons.
            if(!num_table.getText().isEmpty() && !num_couvert.getText().isEmpty()){
                
                if(!num_table.getText().isEmpty() && !num_couvert.getText().isEmpty()){
                    Table table = dlOrders.getTableByNum(Integer.parseInt(num_table.getText()));
                    if(table!=null){
                        // A known table is used only when it is available; otherwise the popup is
                        // shown and result stays unchanged.
                        if(table.isAvailable()){
                            result[0] = table;
                            result[1] = Integer.parseInt(num_couvert.getText());
                            result[2] = true;
                            validTable();
                        }else{
                            Utils.showPopupMessage("Cette table est déjà réservée",stage,Utils.COLOR_GREEN);
                        }
                    }else{
                        // An unknown table number creates a new table record with the entered
                        // covers. If addTable returns null, nothing is confirmed and the screen
                        // stays open.
                        Table tableDB = new Table(-1, Integer.parseInt(num_table.getText()), "table", Integer.parseInt(num_couvert.getText()), 0, 0, true, -1);
                        Table tableResult = dlOrders.addTable(tableDB);
                        if(tableResult!=null){
                            result[0] = tableResult;
                            result[1] = Integer.parseInt(num_couvert.getText());
                            result[2] = true;
                            validTable();
                        }
                    }
                }else{
                    result[2] = true;
                    validTable();
                }
            }else{
                Utils.showPopupMessage("Merci de remplir les champs necessaires", stage, Utils.COLOR_GREEN);
            }
        } catch (SQLException ex) {
            Logger.getLogger(TableControllerOld.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void closePopUp() {
        parentPane.loadView(parentPane.getVIEW_MAIN(),true);
        parentPane.getVIEW_CAISSE().loadPanier();
    }
    
    /**
     * Each selectN appends its digit to whichever label textTable points at, so pressing 1 then 2
     * on the table label gives "12".
     */
    public void select0(){
        if(textTable){
            num_table.setText(num_table.getText()+"0");
        }else{
            num_couvert.setText(num_couvert.getText()+"0");
        }
    }
    public void select1(){
        if(textTable){
            num_table.setText(num_table.getText()+"1");
        }else{
            num_couvert.setText(num_couvert.getText()+"1");
        }
    }
    public void select2(){
        if(textTable){
            num_table.setText(num_table.getText()+"2");
        }else{
            num_couvert.setText(num_couvert.getText()+"2");
        }
    }
    public void select3(){
        if(textTable){
            num_table.setText(num_table.getText()+"3");
        }else{
            num_couvert.setText(num_couvert.getText()+"3");
        }
    }
    public void select4(){
        if(textTable){
            num_table.setText(num_table.getText()+"4");
        }else{
            num_couvert.setText(num_couvert.getText()+"4");
        }
    }
    public void select5(){
        if(textTable){
            num_table.setText(num_table.getText()+"5");
        }else{
            num_couvert.setText(num_couvert.getText()+"5");
        }
    }
    public void select6(){
        if(textTable){
            num_table.setText(num_table.getText()+"6");
        }else{
            num_couvert.setText(num_couvert.getText()+"6");
        }
    }
    public void select7(){
        if(textTable){
            num_table.setText(num_table.getText()+"7");
        }else{
            num_couvert.setText(num_couvert.getText()+"7");
        }
    }
    public void select8(){
        if(textTable){
            num_table.setText(num_table.getText()+"8");
        }else{
            num_couvert.setText(num_couvert.getText()+"8");
        }
    }
    public void select9(){
        if(textTable){
            num_table.setText(num_table.getText()+"9");
        }else{
            num_couvert.setText(num_couvert.getText()+"9");
        }
    }
    
    /**
     * Removes the last character of the active label; an empty label is left alone.
     */
    public void selectBack(){
        if(textTable){
            if(num_table.getText().length()>=1)
                num_table.setText(num_table.getText().substring(0, num_table.getText().length()-1));
        }else{
            if(num_couvert.getText().length()>=1)
                num_couvert.setText(num_couvert.getText().substring(0, num_couvert.getText().length()-1));
        }
    }
    
    public Object[] getResult() {
        return result;
    }
    
    /**
     * Same hand-off as in TableController: recreate the checkout list, show the main view, then
     * pass result and nextView to setTable.
     */
    private void validTable(){
       parentPane.getVIEW_CAISSE().createList();
       parentPane.loadView(parentPane.getVIEW_MAIN(),true);
       parentPane.getVIEW_CAISSE().setTable(getResult(), nextView);
    }

}
