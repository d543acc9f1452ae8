/*
 * Button handler that moves a CaisseController one page back. It shows that page's card alone in
 * pane_supplement at cell (0,0), using CaisseController's static page accessors.
 */
package com.brivevio.controllers;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class PreviousPageHandler implements EventHandler<ActionEvent> {
    private final CaisseController caisseController;

    PreviousPageHandler(CaisseController caisseController) {
        this.caisseController = caisseController;
    }

    @Override
    public void handle(ActionEvent event) {
        // At index 0 the press is ignored, so the index never goes negative.
        if (CaisseController.getPageIndex(caisseController) > 0) {
            CaisseController.decrementPageIndex(caisseController);
            caisseController.pane_supplement.getChildren().clear();
            caisseController.pane_supplement.add(CaisseController.getPageCards(caisseController)[CaisseController.getPageIndex(caisseController)], 0, 0);
        }
    }
}
