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
        Platform.runLater(() -> {
            try {
                caisseController.loadCategories();
                if (!CaisseController.isLoading(caisseController) && CaisseController.getSelectedProduct(caisseController) != null) {
                    caisseController.loadProduct(CaisseController.getSelectedProduct(caisseController).getId());
                }
            } catch (Exception e) {
                // Safely ignore any exception during refresh
            }
        });
    }
}
