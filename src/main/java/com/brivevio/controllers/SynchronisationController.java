/*
 * Runs a data sync with a server address typed by the user, then opens the main screen. The sync
 * runs on a new thread, and the result goes back to the JavaFX application thread. On success the
 * main scene is built and its controller is initialised before the stage shows it. On failure the
 * status label shows a message that depends on the exception type. init must be called first to
 * supply the stage and the item data access.
 */
package com.brivevio.controllers;

import com.brivevio.dao.DatalogicItems;
import com.brivevio.services.SyncService;
import com.brivevio.utils.Utils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Stage;

public class SynchronisationController {

    @FXML
    TextField ip_address;
    private Stage stage;

    private DatalogicItems dlItems;

    @FXML
    Label text_sync;

    /**
     * Keeps the stage that later shows the main scene, and creates the item data access passed to
     * the sync.
     */
    public void init(Stage stage) {
        this.stage = stage;
        dlItems = new DatalogicItems();
    }

    public void synchronisation() {

        // With an empty address, nothing happens and no message is shown.
        if (!ip_address.getText().isEmpty()) {

            text_sync.setText("Synchronisaton en cours ....");
            // Copied to a final local so the worker thread reads the value typed at click time.
            final String address = ip_address.getText();
            // The sync runs on the worker thread, so the screen stays live while it waits. The
            // FXML load and all label updates are posted to the JavaFX application thread.
            Runnable syncTask = new Runnable() {
                @Override
                public void run() {
                    // Any failure is kept instead of handled here, because label updates must
                    // happen on the JavaFX thread.
                    Exception syncError = null;
                    try {
                        SyncService syncService = new SyncService();
                        syncService.synchronize(address, dlItems);
                    } catch (Exception ex) {
                        syncError = ex;
                    }
                    final Exception error = syncError;
                    Platform.runLater(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                // A failed sync goes to the catch of its type below.
                                if (error != null) {
                                    throw error;
                                }
                                FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/main_tabletto.fxml"));
                                Parent rootNode = loader.load();
                                MainController controller = loader.getController();

                                // The main scene is stored in a static field and sized from
                                // Utils.getSize.
                                MainController.SCENE_MAIN = new Scene(rootNode, Utils.getSize().getWidth(), Utils.getSize().getHeight());
                                MainController.SCENE_MAIN.getStylesheets().add("/styles/Styles.css");
                                MainController.SCENE_MAIN.getStylesheets().add("/styles/app.css");
                                // The controller gets the stage and checks the user, and the
                                // register is loaded before the scene is shown.
                                controller.init(stage);
                                controller.checkUser();
                                controller.loadCaisse();

                                stage.setScene(MainController.SCENE_MAIN);
                                
                            } catch (IOException ex) {
                                text_sync.setText("erreur de connexion ....");
                                Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                            }catch (SQLException ex) {
                                text_sync.setText("db " +ex.getMessage());
                                Logger.getLogger(SynchronisationController.class.getName()).log(Level.SEVERE, null, ex);
                            }catch (Exception ex) {
                                text_sync.setText(ex.getMessage());
                                ex.printStackTrace();
                            }
                        }
                    });

                }

            };
            new Thread(syncTask).start();
        }

    }
}
