package com.brivevio.controllers;

import com.brivevio.pro_caisse.MainApp;
import com.brivevio.utils.Utils;

import javafx.fxml.FXML;
import javafx.scene.control.TextArea;

public class CancelController { 

    private MainController parentPane;
    @FXML
    TextArea raisonCancel; 
 
    /**
     * Method used to init view with necessary values.
     * @param parent
     */
    public void init(MainController parent) { 
        this.parentPane = parent; 
    } 

    public void cancel() {
        sendInfo(raisonCancel.getText(), false);
    }

    public void valider() {
        if(!raisonCancel.getText().isEmpty() ){
            sendInfo(raisonCancel.getText(), true);
        }else{
            Utils.showPopupMessage("Raison d'annulation est obligatoire.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }
    
    /**
     * Passes the cancel reason to the order follow-up view if confirmed, then shows that view.
     *
     * @param raison.
     * @param cancel.
     */
    private void sendInfo(String raison, boolean cancel) {
        if(cancel){
            parentPane.getSuiviController().loadAfterCancel(raison);
        }
        parentPane.loadView(parentPane.getRootSuiviOrder(), false);
    }

}
