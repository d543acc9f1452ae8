/*
 * Holds a JavaFX Button together with a color string, both stored exactly as passed and readable
 * or replaceable through getters and setters without any checks.
 */
package com.brivevio.components;

import javafx.scene.control.Button;

public class ButtonCategory {
    private Button bouton;
    private String color;

    public ButtonCategory(Button bouton, String color) {
        this.bouton = bouton;
        this.color = color;
    }
    public Button getBouton() {
        return bouton;
    }
    public void setBouton(Button bouton) {
        this.bouton = bouton;
    }
    public String getColor() {
        return color;
    }
    public void setColor(String color) {
        this.color = color;
    }
}
