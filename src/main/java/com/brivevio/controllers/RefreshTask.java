/*
 * Timer task that refreshes a CaisseController's categories. While that controller reports it is
 * loading, loadCategories runs; otherwise reloadCategories runs. Exceptions are discarded so a
 * failed refresh does not escape.
 */
package com.brivevio.controllers;

import java.util.TimerTask;

import javafx.application.Platform;

class RefreshTask extends TimerTask {
    private final CaisseController caisseController;

    RefreshTask(CaisseController caisseController) {
        this.caisseController = caisseController;
    }

    @Override
    public void run() {
        // TimerTask runs on the Timer's own thread, so the work is posted to the JavaFX
        // application thread, which is where nodes may be changed.
        Platform.runLater(() -> {
            try {
                if (CaisseController.isLoading(caisseController)) {
                    caisseController.loadCategories();
                } else {
                    caisseController.reloadCategories();
                }
            } catch (Exception e) {
                // Safely ignore any exception during refresh
            }
        });
    }
}
