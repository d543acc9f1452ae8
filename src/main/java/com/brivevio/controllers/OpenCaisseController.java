/*
 * Opens the till through DatalogicSystem, then shows the main screen. main_tabletto.fxml is built
 * only when this controller has no cached main controller or MainController.SCENE_MAIN is null.
 * init must be called before open, because open uses dlSystem.
 */
package com.brivevio.controllers;

import com.brivevio.dao.DatalogicSystem;
import com.brivevio.pro_caisse.MainApp;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;

public class OpenCaisseController {

    private DatalogicSystem dlSystem;
    private MainController mainController;

    public void init() {
        dlSystem = new DatalogicSystem();
    }

    /**
     * If openCaisse throws, nothing after it runs and the scene does not change. The exception is
     * only logged.
     */
    public void open() {
        try {

            dlSystem.openCaisse();
            if (mainController == null || MainController.SCENE_MAIN == null) {
                final FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/main_tabletto.fxml"));
                final Parent rootNode = loader.load();
                mainController = loader.getController();
                MainController.SCENE_MAIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
                MainController.SCENE_MAIN.getStylesheets().add("/styles/Styles.css");
                MainController.SCENE_MAIN.getStylesheets().add("/styles/app.css");
                mainController.init(MainApp.stageMain);

            }
            // loadCaisse fills the main pane first. checkUser then shows or hides the menu button
            // from Utils.user's role, and only after that is the scene switched.
            mainController.loadCaisse();
            mainController.checkUser();
            MainApp.stageMain.setScene(MainController.SCENE_MAIN);
        } catch (SQLException | IOException ex) {
            Logger.getLogger(OpenCaisseController.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
