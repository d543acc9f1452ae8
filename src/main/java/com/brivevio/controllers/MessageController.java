/*
 * Shows the given message in the text_message label and keeps the stage it was opened with.
 */
package com.brivevio.controllers;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.stage.Stage;

public class MessageController {

    @FXML
    Label text_message;

    private Stage stage;

    public void initialize(Stage stage, String message) {
        this.stage = stage;

        this.text_message.setText(message);
    }
}
