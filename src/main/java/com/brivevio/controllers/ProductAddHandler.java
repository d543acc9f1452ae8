package com.brivevio.controllers;

import com.brivevio.modeles.CarteMenu;
import com.brivevio.modeles.TicketLineInfo;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class ProductAddHandler implements EventHandler<ActionEvent> {
    private final CaisseController caisseController;
    private final CarteMenu carteMenu;
    private final TicketLineInfo line;

    ProductAddHandler(CaisseController caisseController, CarteMenu carteMenu, TicketLineInfo line) {
        this.caisseController = caisseController;
        this.carteMenu = carteMenu;
        this.line = line;
    }

    @Override
    public void handle(ActionEvent event) {
        CaisseController.addProductToTicket(caisseController, carteMenu, line);
    }
}
