/*
 * PIN-pad login screen. Digit presses build a password of up to seven digits while the label shows
 * one asterisk per digit. login accepts either the daily generated code, which maps to the user
 * with ID "0", or a SHA-1 hash looked up in the users table. On success it stores the user in
 * Utils.user and opens one of three views: the synchronisation view if checkSync reports a first
 * start, otherwise the cashier view when the till is open, or else the opening view. initialize
 * must run first because it creates the data-access objects login uses.
 */
package com.brivevio.controllers;

import com.brivevio.dao.DatalogicSystem;
import com.brivevio.dao.DatalogicUsers;
import com.brivevio.modeles.User;
import com.brivevio.pro_caisse.MainApp;
import com.brivevio.utils.StringUtils;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;

import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class LoginController {

    private Stage stage;
    /**
     * Kept across logins so the main scene and its controller are built once and then reused.
     */
    private MainController controller_main;  
    private DatalogicSystem dlSystem;
    private DatalogicUsers dlusers;
    @FXML
    Label labelPassword;
    @FXML
    Button btn_exit;
    /**
     * The raw digits typed so far. labelPassword always holds the same number of asterisks.
     */
    private String password = "";
    
    /**
     * Method used to init view with necessary values.
     * @param stage
     */
    public void initialize(Stage stage) {
        this.stage = stage;
        
        this.dlSystem = new DatalogicSystem();
        this.dlusers = new DatalogicUsers();
         
    }

    /**
     * Input beyond seven digits is ignored, and label and password grow together.
     */
    private void writeNumber(int number){
        if(this.password.length() < 7){
          labelPassword.setText(labelPassword.getText() + "*" );
          password += number;
        }
    }
    
    public void select0() {
        writeNumber(0);
    }

    public void select1() {
        writeNumber(1);
    }

    public void select2() {
        writeNumber(2);
    }
 
    public void select3() {
        writeNumber(3);
    }

    public void select4() {
        writeNumber(4);
    }
 
    public void select5() {
        writeNumber(5);
    }
 
    public void select6() {
        writeNumber(6);
    }

    public void select7() {
        writeNumber(7);
    }
 
    public void select8() {
        writeNumber(8);
    }

    public void select9() {
        writeNumber(9);
    }

    /**
     * Trims one character from both label and password together. The label's length guards both,
     * since they stay equal.
     */
    public void selectBack() {
        if(labelPassword.getText().length() > 0) {
           labelPassword.setText(labelPassword.getText().substring(0, labelPassword.getText().length()-1));
           password = password.substring(0, password.length()-1);
        }
    }

    public void login() {
        User user;
        // An empty entry does nothing. The daily code is checked before any hash lookup.
        if(!password.isEmpty()){

        try {
            if (Utils.generatorDailyCode().equals(password)) user = this.dlusers.getUserByID("0");
            else{
                String hashpw = hashString(password);
                user = this.dlusers.getUserByPassword(hashpw);
            }
                
            if (user != null) {
                Utils.user = user;
                // A checkSync result of 1 sends the user to synchronisation. Any other value falls
                // through to the open-till check.
                int first_start = this.dlSystem.checkSync();
                if (first_start == 1) {
                    loadViewSync();
                } else {
                    if (this.dlSystem.isOpen()) {
                        loadViewCaisse();
                    } else {
                        loadViewOpenCaisse();
                    }
                }
            } else{
                Utils.showPopupMessage("Mot de passe incorrect", MainApp.stageMain, Utils.COLOR_RED);
            }

        } catch (IOException | SQLException e) {
            // Load or database errors only show a popup. The typed password is kept.
            Utils.showPopupMessage("Une erreur s'est produite.", MainApp.stageMain, Utils.COLOR_RED);
        }
        }
    }
 
    private void loadViewSync() throws IOException {
        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/synchronisation.fxml"));
        Parent rootNode = loader.load();
        
        SynchronisationController controller = loader.getController();
        Scene scene = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
        scene.getStylesheets().add("/styles/Styles.css");

        controller.init(stage);
        stage.setScene(scene);
    } 
 
    private void loadViewCaisse() throws IOException {         

        // The main scene is rebuilt if either the controller or the shared scene is missing.
        // loadCaisse and checkUser still run on every login.
        if(controller_main == null || MainController.SCENE_MAIN == null){
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/main_tabletto.fxml"));
            Parent rootNode = loader.load();
            controller_main = loader.getController();
            MainController.SCENE_MAIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
            MainController.SCENE_MAIN.getStylesheets().add("/styles/Styles.css");
            MainController.SCENE_MAIN.getStylesheets().add("/styles/app.css"); 
            
            controller_main.init(stage);
        }
        controller_main.loadCaisse();
        controller_main.checkUser();
        stage.setScene(MainController.SCENE_MAIN);
        
    }

    private void loadViewOpenCaisse() throws IOException {

        FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/view_open.fxml"));
        Parent rootNode = loader.load();
        
        OpenCaisseController controller = loader.getController();
        Scene scene = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
        scene.getStylesheets().add("/styles/Styles.css");
        scene.getStylesheets().add("/styles/app.css");
        controller.init();

        stage.setScene(scene);
    }
 
    /**
     * Null or empty input gives "". Otherwise the result is "sha1:" followed by
     * StringUtils.byte2hex of the digest of the UTF-8 bytes. If SHA-1 or UTF-8 is unavailable, it
     * falls back to "plain:" plus the input. Stored passwords must use the same prefixed form for
     * getUserByPassword to match.
     */
    public static String hashString(final String sPassword) {
        String sResult = sPassword;

        if ((sResult == null) || sResult.equals("")) {
            sResult = "";
        } else {
            try {
                byte[] data;
                MessageDigest md = MessageDigest.getInstance("SHA-1");
                md.update(sPassword.getBytes("UTF-8"));
                data = md.digest();
                sResult = "sha1:" + StringUtils.byte2hex(data);
            } catch (NoSuchAlgorithmException e) {
                sResult = "plain:" + sResult;
            } catch (UnsupportedEncodingException e) {
                sResult = "plain:" + sResult;
            }
        }
        return sResult;
    }

    /**
     * Clears both the asterisks and the digits so the next login starts empty.
     */
    public void initText() {
        this.labelPassword.setText("");
        password = "";
    }

}
