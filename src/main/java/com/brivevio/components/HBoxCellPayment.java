/*
 * Builds one JavaFX row for a Payment: its name and printPaid text take 60 and 30 percent of
 * maxWidth and a delete-styled X button the last 10 percent, all in a GridPane at row 0. The
 * button is always placed, and getButton exposes it so the caller can react; getPayment returns
 * the Payment passed to the constructor.
 */
package com.brivevio.components;

import com.brivevio.modeles.Payment;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class HBoxCellPayment extends HBox{
	boolean discount=false;
	boolean discountOrder=false;
	Label label=new Label();
	Label labelPrice=new Label();
	Button button=new Button();
	private HBox hboxProduit=new HBox();
	private GridPane pane=new GridPane();
	private double maxWidth;
	Payment payment;
	/**
	 * The constructor does not set indexPayment, so getIndex returns 0 unless the field is
	 * assigned from within the package.
	 */
	int indexPayment;

	public HBoxCellPayment(Payment selected,double maxWidth) {
		this.maxWidth=maxWidth;
		hboxProduit=new HBox();
		pane=new GridPane();
		payment=selected;
		pane.setVgap(2);
		pane.setHgap(2);

		label.setText(selected.getNamePayment());
		labelPrice.setText(selected.printPaid());
		label.setPrefWidth(maxWidth*0.6);
		labelPrice.setPrefWidth(maxWidth*0.3);
		button.setText("X");
		button.setPrefWidth(maxWidth*0.1);
		button.getStyleClass().add("btn_delete_list");
		hboxProduit.getChildren().addAll(label,labelPrice,button);
		hboxProduit.setMaxWidth(Double.MAX_VALUE);
		pane.add(hboxProduit,0,0);
		pane.setMaxWidth(Double.MAX_VALUE);
		getChildren().add(pane);
	}

	/**
	 * return bouton de la cellule
	 * @return
	 */
	public Button getButton() {
		return button;
	}

	public Payment getPayment() {
		return payment;
	}

	public int getIndex() {
		return indexPayment;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
