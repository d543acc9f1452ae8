/*
 * Builds one row of a ticket list as a JavaFX HBox, in three forms chosen by constructor: a line
 * discount, a product line with its removed ingredients, supplements and sub-products, or a plain
 * label and price pair. The header label, price and X button take 60, 30 and 10 percent of
 * maxWidth, except a next-line row, which gives its label 90 percent. Each constructor decides
 * from its flags and the line state whether the X button is placed, and getButton hands it out so
 * the caller can react. printPrice and printQuantity format every price and quantity shown.
 */
package com.brivevio.components;

import com.brivevio.format.Formats;
import com.brivevio.modeles.IngredientTicket;
import com.brivevio.modeles.OptionTicket;
import com.brivevio.modeles.ProductTicket;
import com.brivevio.modeles.TicketLineInfo;

import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;

public class HBoxCell extends HBox{
	boolean discount=false;
	boolean discountOrder=false;
	Label label=new Label();
	Label labelPrice=new Label();
	Button button=new Button();
	private HBox hboxProduit=new HBox();
	private GridPane pane=new GridPane();
	private double maxWidth;
	/**
	 * line and indexLine are set only by the first two constructors; the label-and-price
	 * constructor leaves them null and 0.
	 */
	TicketLineInfo line;
	int indexLine;

	/**
	 * cellule de remise sur une ligne
	 */
	public HBoxCell(TicketLineInfo line,int indexLine,double maxWidth,boolean deleted) {
		this.line=line;
		this.indexLine=indexLine;
		this.maxWidth=maxWidth;
		hboxProduit=new HBox();
		pane=new GridPane();

		// Name priority: a custom discount label wins, then a discount of exactly 100 reads
		// Offert, otherwise the percentage is cast to int, so 12.5 shows as promotion 12%.
		String name;
		if (line.getLabel_discount()!=null) {
			name=line.getLabel_discount();
		} else if (line.getDiscount()==100) {
			name="Offert";
		} else {
			name="promotion "+(int)line.getDiscount()+"%";
		}
		label.setText(" "+name);
		// The minus sign is prepended as text, so the value from getValDiscount is formatted as it
		// is.
		labelPrice.setText("-"+Formats.CURRENCY.formatValue(line.getValDiscount()));
		// With maxWidth 300 the label, price and button get 180, 90 and 30.
		label.setPrefWidth(maxWidth*0.6);
		labelPrice.setPrefWidth(maxWidth*0.3);
		button.setText("X");
		button.setPrefWidth(maxWidth*0.1);
		button.getStyleClass().add("btn_delete_list");

		// Without deleted the button still exists and getButton returns it, but it is not in the
		// row.
		if (deleted){
			hboxProduit.getChildren().addAll(label, labelPrice, button);
		} else {
			hboxProduit.getChildren().addAll(label, labelPrice);
		}
		hboxProduit.setMaxWidth(Double.MAX_VALUE);
		pane.add(hboxProduit, 0, 0);

		getChildren().add(pane);
	}

	public HBoxCell(TicketLineInfo line,int indexLine,boolean isDiscount,double maxWidth,boolean deleted) {
		this.maxWidth=maxWidth;
		hboxProduit=new HBox();
		pane=new GridPane();
		this.line=line;
		this.indexLine=indexLine;
		pane.setVgap(2);
		pane.setHgap(2);
		// A next-line row shows only the getNextRetourn text and the X button directly in this
		// HBox, skipping the grid, and the button is added whatever deleted is.
		if (line.isNext()) {
			label.setText(line.getNextRetourn());
			label.setPrefWidth(maxWidth*0.9);
			button.setPrefWidth(maxWidth*0.1);
			button.setText("X");
			button.getStyleClass().add("btn_delete_list");
			getChildren().addAll(label,button);
		} else {
			label.setText(line.printName());
			// printPrice turns a zero price into an empty label.
			labelPrice.setText(printPrice(line.getPriceProduct()));
			label.setPrefWidth(maxWidth * 0.6);
			labelPrice.setPrefWidth(maxWidth * 0.3);
			button.setText("X");
			button.setPrefWidth(maxWidth * 0.1);
			button.getStyleClass().add("btn_delete_list");

			// The X button is placed only when getUnit_paid is 0 and deleted is true.
			if (line.getUnit_paid()==0 && deleted){
				hboxProduit.getChildren().addAll(label, labelPrice, button);
			} else {
				getChildren().addAll(label);
				hboxProduit.getChildren().addAll(label, labelPrice);
			}

			hboxProduit.setMaxWidth(Double.MAX_VALUE);
			// Row 0 of the grid is the product header; all detail rows go below it.
			pane.add(hboxProduit, 0, 0);

			// i is the next free grid row, so rows come in this order: line-level removed
			// ingredients, line-level supplements, then each sub-product followed by its own
			// ingredients and supplements.
			int i = 1;
			//affiche ingredient du menu sans
			for (IngredientTicket ingredient : line.getListIngredients()) {

				// An idProduct of -1 marks an ingredient tied to the line itself rather than to
				// one of its sub-products.
				if (ingredient.getIdProduct() == -1) {

					HBox hboxIngredient = new HBox();
					String libelle = " sans "+ingredient.getNameSupplement();
					Label labelIngredient = new Label(libelle);
					labelIngredient.setPrefWidth(maxWidth);
					hboxIngredient.getChildren().addAll(labelIngredient);
					pane.add(hboxIngredient, 0, i);
					i++;
				}
			}
			for (OptionTicket supplement : line.getListSupplements()) {

				// As with ingredients, -1 selects supplements tied to the line itself.
				if (supplement.getIdProduct() == -1) {

					HBox hboxOption = new HBox();
					Label labelOption = new Label();
					labelOption.setPrefWidth(maxWidth * 0.6);
					Label labelPriceOption = new Label();
					labelPriceOption.setPrefWidth(maxWidth * 0.4);
					// With numberOption 3 and unit 2 the label reads +6 and the price is price
					// times 2, so numberOption raises the shown count but not the price; one
					// option on one unit shows no count and the plain price.
					if (supplement.getNumberOption() > 1) {
						labelOption.setText("+"+printQuantity(line.getUnit() * supplement.getNumberOption()) + " " + supplement.getNameSupplement());
						labelPriceOption.setText(printPrice(supplement.getPrice() * line.getUnit()));
					} else {
						if (line.getUnit() > 1) {
							labelOption.setText("+" + printQuantity(line.getUnit()) + " " + supplement.getNameSupplement());
							labelPriceOption.setText(printPrice(supplement.getPrice() * line.getUnit()));
						} else{
							labelOption.setText("+"+supplement.getNameSupplement());
							labelPriceOption.setText(printPrice(supplement.getPrice()));
						}
					}
					hboxOption.getChildren().addAll(labelOption, labelPriceOption);
					pane.add(hboxOption, 0, i);
					i++;
				}
			}
			for (ProductTicket item : line.getListProducts()) {

				HBox hboxItem=new HBox();
				Label labelItem=new Label();
				labelItem.setPrefWidth(maxWidth*0.6);
				Label labelPriceItem=new Label();
				labelPriceItem.setPrefWidth(maxWidth*0.4);
				// Only the displayed count follows unit; the sub-product price is shown
				// unmultiplied.
				if (line.getUnit()>1){
					labelItem.setText(" "+printQuantity(line.getUnit())+" "+item.getName_product());
					labelPriceItem.setText(printPrice(item.getPrice_product()));
				} else {
					labelItem.setText(" "+item.getName_product());
					labelPriceItem.setText(printPrice(item.getPrice_product()));
				}
				hboxItem.getChildren().addAll(labelItem,labelPriceItem);
				pane.add(hboxItem,0,i);
				i++;
				//affiche ingredient du menu sans
				for (IngredientTicket ingredient:line.getListIngredients()){

					// A detail row belongs to a sub-product only when both idProduct and idCarte
					// match, so the same product id under different idCarte values keeps separate
					// rows.
					if (ingredient.getIdProduct()==item.getId_product()
							&& ingredient.getIdCarte()==item.getId_carte()
							){
						HBox hboxIngredient=new HBox();
						String libelle=" sans "+ingredient.getNameSupplement();
						Label labelIngredient=new Label(libelle);
						labelIngredient.setPrefWidth(maxWidth);
						hboxIngredient.getChildren().addAll(labelIngredient);
						pane.add(hboxIngredient,0,i);
						i++;
					}
				}
				for (OptionTicket supplement:line.getListSupplements()){

					if (supplement.getIdProduct()==item.getId_product()
							&& supplement.getIdCarte()==item.getId_carte()){
						HBox hboxOption=new HBox();
						Label labelOption=new Label();
						labelOption.setPrefWidth(maxWidth*0.6);
						Label labelPriceOption=new Label();
						labelPriceOption.setPrefWidth(maxWidth*0.4);
						// Same count and price rules as the line-level supplements above.
						if(supplement.getNumberOption()>1){
							labelOption.setText("+"+printQuantity(line.getUnit()*supplement.getNumberOption())+" "+supplement.getNameSupplement());
							labelPriceOption.setText(printPrice(supplement.getPrice()* line.getUnit()));
						} else {
							if (line.getUnit()>1){
								labelOption.setText("+"+printQuantity(line.getUnit())+" "+supplement.getNameSupplement());
								labelPriceOption.setText(printPrice(supplement.getPrice()* line.getUnit()));
							} else{
								labelOption.setText("+"+supplement.getNameSupplement());
								labelPriceOption.setText(printPrice(supplement.getPrice()));
							}
						}
						hboxOption.getChildren().addAll(labelOption,labelPriceOption);
						pane.add(hboxOption,0,i);
						i++;
					}
				}
			}

			pane.setMaxWidth(Double.MAX_VALUE);

			getChildren().add(pane);
		}
	}

	/**
	 * Builds a single row from strings the caller has already formatted; prix gets a leading
	 * minus, and discount decides whether the X button is placed.
	 */
	public HBoxCell(String libelle,String prix,double maxWidth,boolean discount) {

		this.maxWidth=maxWidth;
		hboxProduit=new HBox();
		pane=new GridPane();

		label.setText(libelle);
		labelPrice.setText("-"+prix);
		label.setPrefWidth(maxWidth*0.6);
		labelPrice.setPrefWidth(maxWidth*0.3);
		button.setText("X");
		button.setPrefWidth(maxWidth*0.1);
		button.getStyleClass().add("btn_delete_list");


		if (discount){
			hboxProduit.getChildren().addAll(label, labelPrice, button);
		} else {
			hboxProduit.getChildren().addAll(label, labelPrice);
		}
		hboxProduit.setMaxWidth(Double.MAX_VALUE);
		pane.add(hboxProduit, 0, 0);

		getChildren().add(pane);

	}

	/**
	 * return bouton de la cellule
	 * @return
	 */
	public Button getButton() {
		return button;
	}

	public TicketLineInfo getLine() {
		return line;
	}

	public int getIndex() {
		return indexLine;
	}

	/**
	 * Only exactly 0 yields an empty string; any other value, negative included, goes through the
	 * currency format.
	 */
	public String printPrice(double price) {
		String priceReturn="";
		if (price!=0) {
			priceReturn=Formats.CURRENCY.formatValue(price);
		}
		return priceReturn;
	}

	public String printQuantity(double multiply) {
		String multiplyReturn;
		// Whole values use the integer format and others the decimal one: 2.0 goes through
		// Formats.INT, 2.5 through Formats.DOUBLE.
		if (multiply == Math.round(multiply)) {
			multiplyReturn=Formats.INT.formatValue(multiply);
		} else {
			multiplyReturn = Formats.DOUBLE.formatValue(multiply);
		}
		return multiplyReturn;
	}

	@Override
	public String toString() {
		return super.toString();
	}
}
