/*
 * Mouse handler that clears a TableController's chosen table by setting num_table to 0, which
 * makes Valider refuse.
 */
package com.brivevio.controllers;

import javafx.event.EventHandler;
import javafx.scene.input.MouseEvent;

class TableNumberResetHandler implements EventHandler<MouseEvent> {
    private final TableController controller;
    
    TableNumberResetHandler(TableController controller) {
        this.controller = controller;
    }
    
    @Override
    public void handle(MouseEvent event) {
        this.controller.num_table = 0;
    }
}
