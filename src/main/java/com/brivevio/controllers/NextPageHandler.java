/*
 * Button handler that moves a CaisseController one page forward. It replaces the contents of
 * pane_supplement with that page's card at cell (0,0), reading and changing the page index through
 * CaisseController's static accessors.
 */
package com.brivevio.controllers;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

class NextPageHandler implements EventHandler<ActionEvent> {
    private final CaisseController caisseController;

    NextPageHandler(CaisseController caisseController) {
        this.caisseController = caisseController;
    }

    @Override
    public void handle(ActionEvent event) {
        // Stops at the last page. With three pages, index 2 is last, so a press there changes
        // nothing.
        if (CaisseController.getPageIndex(caisseController) < CaisseController.getPageCount(caisseController) - 1) {
            CaisseController.incrementPageIndex(caisseController);
            caisseController.pane_supplement.getChildren().clear();
            caisseController.pane_supplement.add(CaisseController.getPageCards(caisseController)[CaisseController.getPageIndex(caisseController)], 0, 0);
        }
    }
}
