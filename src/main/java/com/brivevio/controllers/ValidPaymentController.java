/*
 * Shows a read-only summary of a ticket before payment and opens the payment view when the user
 * confirms. init stores the ticket and fills the list from its lines and discounts. Valider loads
 * the payment screen with the same ticket, and closePopUp returns to the main view without paying.
 */
package com.brivevio.controllers;

import com.brivevio.components.HBoxCell;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.Pane;

public class ValidPaymentController {
    @FXML Label total_order;
    @FXML ListView listView;
    private List<HBoxCell> m_listItems;
    private ObservableList observableList;
    
    private MainController parentPane; 
    private TicketInfo ticket;
    private boolean accepted;
    
    public void init(MainController parentPane,TicketInfo ticket) {
        this.parentPane = parentPane;
        this.ticket = ticket;
        this.accepted = false;
        loadPanier(ticket);
    }
    public void closePopUp() {
        parentPane.loadView(parentPane.getVIEW_MAIN(),true);
       
    }
    /**
     * Loads the payment layout at full width and 90% of the screen height and sets the ticket's
     * bipper to 0. It then initialises the PaymentController with the ticket and its total and
     * shows it in the main window. An IOException from loading propagates to Valider, which logs
     * it.
     */
    private void showViewPayment(boolean separe) throws IOException{
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_payment.fxml"));  
        Pane rootNode = loader.load();
        rootNode.setPrefHeight(Utils.getSize().getHeight()*0.9);
        rootNode.setPrefWidth(Utils.getSize().getWidth());
        PaymentController controller = loader.getController();
        Scene scenePop = new Scene(rootNode,Utils.getSize().getWidth(),Utils.getSize().getHeight()*0.9);
        scenePop.getStylesheets().add("/styles/Styles.css");
        ticket.setBipper(0);
        
        controller.init(parentPane,separe,true,true);
        controller.load(ticket.getTotal(),ticket);
        parentPane.loadView(rootNode,true);
        
        
    }


    public void Valider() {
        try {
            showViewPayment(false);
        } catch (IOException ex) {
            Logger.getLogger(ValidPaymentController.class.getName()).log(Level.SEVERE, null, ex);
        }
                
    }
    /**
     * Lines marked isNext are skipped, and index counts only the lines shown, so a discounted line
     * and its discount row share the same index. The global discount row is added last, after all
     * lines.
     */
    private void loadPanier(TicketInfo ticket){
        createList();
        double widthList = Utils.getSize().getWidth()-30;
        int index = 0;
        for(TicketLineInfo line:ticket.getLines()){
            if(!line.isNext()){
                HBoxCell componentLine = new HBoxCell(line,index,true,widthList,false);
                m_listItems.add(componentLine); 
                if(line.getDiscount()>0){
                    HBoxCell componentLineDiscount = new HBoxCell(line,index,widthList,false);
                    m_listItems.add(componentLineDiscount);
                }
                index++;
            }
        }
        if(ticket.getDiscount()>0){
            String text = "";
            if("pourcentage".equals(ticket.getType_discount())){
                // The percentage is cast to int, so a discount of 12.5 is shown as 12%.
                text = "Promotion globale "+(int)ticket.getDiscount()+"%";
            }else{
                text = "Promotion globale";
            }
            HBoxCell componentOrderDiscount = new HBoxCell(text,ticket.printDiscount(),widthList,false);
            m_listItems.add(componentOrderDiscount);
        }
       
        observableList.setAll(m_listItems);
        listView.setItems(observableList);
        total_order.setText(ticket.printTotal());

    }
    
 
    /**
     * Creates fresh lists on every call, so a reload does not add rows twice.
     */
    private void createList(){
        observableList = FXCollections.observableArrayList();
        m_listItems = new ArrayList<HBoxCell>();
    }
}
