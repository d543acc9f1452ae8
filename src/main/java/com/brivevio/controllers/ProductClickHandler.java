package com.brivevio.controllers;

import com.brivevio.modeles.CarteMenu;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.TicketLineInfo;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.event.EventHandler;
import javafx.scene.control.Button;
import javafx.scene.input.MouseEvent;

class ProductClickHandler implements EventHandler<MouseEvent> {
    private final CaisseController caisseController;
    private final Product product;
    private final CarteMenu carteMenu;
    private final TicketLineInfo line;
    private final Button btnProduct;

    ProductClickHandler(CaisseController caisseController,
                        Product product,
                        CarteMenu carteMenu,
                        TicketLineInfo line,
                        Button btnProduct) {
        this.caisseController = caisseController;
        this.product = product;
        this.carteMenu = carteMenu;
        this.line = line;
        this.btnProduct = btnProduct;
    }

    @Override
    public void handle(MouseEvent event) {
        MouseEvent clickEvent = event;
        if (clickEvent.getClickCount() == 2) {
            caisseController.deleteProductTicket(product, carteMenu, line);
        } else if (clickEvent.getClickCount() == 1) {
            try {
                caisseController.productTicketClick(product, carteMenu, btnProduct, line);
                caisseController.loadOptions(product, line, "products_carte", carteMenu);
            } catch (SQLException ex) {
                Logger.getLogger(CaisseController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
