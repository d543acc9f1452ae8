/*
 * Starts the JavaFX application and shows its first screen. `main` hands off to `launch`, and
 * `launch` calls `start`. `start` first runs `initApp`, which opens the database connection and
 * creates the configuration singleton. It then loads an FXML view and builds a scene sized by
 * `Utils.getSize()`. It initializes that view's controller with the stage, then sets the title and
 * scene and shows the stage. The stage, scene and login controller are kept in public static
 * fields.
 */
package com.brivevio.pro_caisse;

import com.brivevio.config.AppConfig;
import com.brivevio.config.ConfigurationManager;
import com.brivevio.connection.ConnectionDB;
import com.brivevio.controllers.LoginController;
import com.brivevio.controllers.MessageController;
import com.brivevio.utils.Utils;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Stage;

public class MainApp extends Application {

    //Application variables
    public static Stage stageMain;
    /**
     * Holds whichever scene `start` built, including the message view in the else branch, despite
     * the field's name.
     */
    public static Scene VIEW_LOGIN;
    public static AppConfig config;

    //Controlers
    public static LoginController LOGIN_CONTROLLER;

    /**
     * Set by `initApp`, so it is non-null once `start` has begun.
     */
    private ConnectionDB connection;

    @Override
    public void start(Stage stage) throws Exception {
        // Runs before any view loads, so the connection and configuration exist before a
        // controller's `initialize` is called.
        initApp();
        boolean show_login = true;
        String message = "";
        stageMain = stage;
        if (show_login)  {

            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/loginTabletto.fxml"));

            Parent rootNode = loader.load();

            LOGIN_CONTROLLER = loader.getController();

            VIEW_LOGIN = new Scene(rootNode, Utils.getSize().getWidth(),
                    Utils.getSize().getHeight());
            VIEW_LOGIN.getStylesheets().add("/styles/Styles.css");
            // Called before `setScene`, so the controller receives the stage while the stage still
            // has no scene.
            LOGIN_CONTROLLER.initialize(stage);

            stage.setTitle("Tabletto "+ Utils.SOFT_VERSION);
            stage.setScene(VIEW_LOGIN);
        } else{
            FXMLLoader loader = new FXMLLoader(getClass().getResource("/fxml/message.fxml"));

            Parent rootNode = loader.load();

            MessageController controller = loader.getController();

            VIEW_LOGIN = new Scene(rootNode, Utils.getSize().getWidth(),
                    Utils.getSize().getHeight());
            VIEW_LOGIN.getStylesheets().add("/styles/Styles.css");
            controller.initialize(stage, message);

            stage.setTitle("Tabletto "+ Utils.SOFT_VERSION);
            stage.setScene(VIEW_LOGIN);
        }

        stage.show();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
        // Builds an instance of this class and calls `start` on the JavaFX application thread with
        // the primary stage.
        launch(args);
    }

    private void initApp(){
        connection = new ConnectionDB();
        connection.getConnection();
        // Called only to create the configuration singleton up front; the instance is not stored
        // here.
        ConfigurationManager.getInstance();
    }
}
