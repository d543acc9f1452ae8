/*
 * Keypad dialog for entering a discount either as a percentage or as a fixed amount. init receives
 * the order total, the current mode and any earlier discount. Digit, point and back buttons edit
 * the label text directly. Valider parses that text, checks it against 100 or the total, and hands
 * a result array to the cashier view through loadAfterDiscount. close returns to the main view
 * without applying anything.
 */
package com.brivevio.controllers;

import com.brivevio.pro_caisse.MainApp;
import com.brivevio.utils.Utils;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class DiscountController {

    /**
     * Upper limit for a discount given as an amount.
     */
    private double total;
    private String currency = "€";
    private double discountReturn;
    /**
     * Slot 0 holds the discount number and slot 1 the mode string. This array is what
     * loadAfterDiscount receives.
     */
    private Object[] result;
    private MainController parentPane;
    private String type;
    @FXML
    Label discount;
    @FXML
    Label currencyText;
    @FXML
    Button btn_percent;
    @FXML
    Button btn_somme; 

    /**
     * Method used to init view with necessary values.
     * @param parent
     * @param oTotal
     * @param type
     * @param discountReturn
    */
    public void init(MainController parent, double oTotal, String type, Double discountReturn) {
        result = new Object[3]; 
        this.parentPane = parent;
        this.total = oTotal;
        this.type = type;
        result[0] = this.discountReturn;
        result[1] = this.type; 
        // Touches the FXML-injected label and buttons, so init must be called after the FXML has
        // been loaded.
        setType(this.type);
        this.discountReturn = discountReturn; 
    
        // Only a positive earlier discount is shown. A value of 0 leaves the entry empty.
        if(this.discountReturn >0 ){
            discount.setText(String.valueOf(this.discountReturn));
        }
    }
 
    /**
     * Method used to close dialogBox.
     */
    public void close() {  
        parentPane.loadView(parentPane.getVIEW_MAIN(), true);
        parentPane.getVIEW_CAISSE().loadPanier();
    } 
 
    /**
     * Any value other than "pourcentage" selects amount mode with the currency sign. The contains
     * checks keep each style class on a button at most once while the two highlight classes are
     * swapped.
     */
    public void setType(String type) {
        if("pourcentage".equals(type)){
            this.currencyText.setText("%");
            if(btn_percent.getStyleClass().contains("bg-81cfe0")) btn_percent.getStyleClass().remove("bg-81cfe0");
            if(!btn_percent.getStyleClass().contains("bg-52b3d9")) btn_percent.getStyleClass().add("bg-52b3d9");
            if(btn_somme.getStyleClass().contains("bg-52b3d9")) btn_somme.getStyleClass().remove("bg-52b3d9");
            if(!btn_somme.getStyleClass().contains("bg-81cfe0")) btn_somme.getStyleClass().add("bg-81cfe0");
        }else{    
            this.currencyText.setText(currency);
            if(btn_percent.getStyleClass().contains("bg-52b3d9")) btn_percent.getStyleClass().remove("bg-52b3d9");
            if(!btn_percent.getStyleClass().contains("bg-81cfe0")) btn_percent.getStyleClass().add("bg-81cfe0");
            if(btn_somme.getStyleClass().contains("bg-81cfe0")) btn_somme.getStyleClass().remove("bg-81cfe0");
            if(!btn_somme.getStyleClass().contains("bg-52b3d9")) btn_somme.getStyleClass().add("bg-52b3d9");
        } 
    }
    public void selectPercent() {
        this.type = "pourcentage";
        setType(type); 
    } 
    public void selectSomme() {
        this.type = "somme";
        setType(type); 
    } 
    public void select0() {
        // Digits are appended with no length limit.
        this.discount.setText(this.discount.getText() + "0");
    }
    public void select1() {
        this.discount.setText(this.discount.getText() + "1");
    }
    public void select2() {
        this.discount.setText(this.discount.getText() + "2");
    }
    public void select3() {
        this.discount.setText(this.discount.getText() + "3");
    }
    public void select4() {
        this.discount.setText(this.discount.getText() + "4");
    }
    public void select5() {
        this.discount.setText(this.discount.getText() + "5");
    }
    public void select6() {
        this.discount.setText(this.discount.getText() + "6");
    }
    public void select7() {
        this.discount.setText(this.discount.getText() + "7");
    }
    public void select8() {
        this.discount.setText(this.discount.getText() + "8");
    }
    public void select9() {
        this.discount.setText(this.discount.getText() + "9");
    }

    public void selectBack() {
        // Deletes the last character. Does nothing on an empty entry.
        if(this.discount.getText().length() >=1)
             this.discount.setText(this.discount.getText().substring(0, this.discount.getText().length()-1));
    }

    public void selectPoint() { 
        // Allows a single point, and never as the first character, so the text always parses. For
        // example, "12." parses as 12.0.
        if(this.discount.getText().length() >=1 && !this.discount.getText().contains(".")) this.discount.setText(this.discount.getText() +".");
    }

    /**
     * An empty entry means no discount: 0 in percent mode. In percent mode the entered number is
     * returned as is if it is at most 100. In amount mode it must not exceed the total; with a
     * total of 30, "25" is accepted and "35" is rejected. A rejection only shows a popup and
     * leaves the dialog open.
     */
    public void Valider() {
        boolean valide = false;
        if(this.discount.getText().isEmpty()) {
            valide = true;
            discountReturn = 0;
            this.type = "pourcentage";
        }else if ("pourcentage".equals(this.type)){
            if(Double.parseDouble(this.discount.getText()) <= 100 ) {
                discountReturn = (Double.parseDouble(this.discount.getText()) * total)/100;
                discountReturn = Double.parseDouble(this.discount.getText());
                valide = true;
            } 
        }else{

            if(Double.parseDouble(this.discount.getText()) <= total ) {
                discountReturn = Double.parseDouble(this.discount.getText());
                valide = true;
            } 
        }
        if(valide){  
            result[0] = discountReturn;
            result[1] = type; 

            // The main view is restored first, then the cashier view applies the result.
            parentPane.loadView(parentPane.getVIEW_MAIN(), true);
            parentPane.getVIEW_CAISSE().loadAfterDiscount(getResult());
        }else{
            Utils.showPopupMessage("La promotion est supérieure au prix.", MainApp.stageMain, Utils.COLOR_RED);
        }
    }


    /**
     * Returns the dialog's own array, which Valider fills before it is handed on.
     */
    public Object[] getResult() {
        return result;
    }
}
