/*
 * Drives the till screen to check ordering: paged categories, products and options, basket lines,
 * menu picks, next-course lines, take-away promos, discounts, the table plan, storing a pending
 * order and opening a closed till. Each test starts the till with a shop catalogue and the PIN
 * 1234, or with no PIN. It then presses buttons given by their labels and reads back button texts,
 * basket lines, the total on #btn_valid, popups, printed tickets and SQL results. bigShop grows
 * the sample catalogue past one page, so that lastButton, which fires a pane's last button, can
 * step to the next page.
 */
package com.brivevio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivevio.controllers.MainController;
import com.brivevio.dao.DatalogicSystem;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.Node;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class OrderTest extends TillTest {

    /**
     * The validate button's label carries the basket total with a decimal comma, for example 6,50.
     */
    String total() throws Exception {
        return fx(() -> ((Button) stage.getScene().lookup("#btn_valid")).getText());
    }

    /**
     * The sample shop with ten categories, twenty drinks, twenty supplements on the pizza and
     * thirty removable ingredients on the burger.
     */
    static JSONObject bigShop() throws Exception {
        // Each added entry is a copy made by reparsing the first entry's JSON text. The copy keeps
        // that entry's other fields, and the put calls change only the copy.
        JSONObject shop = sampleShop();
        JSONArray categories = shop.getJSONArray("categories");
        JSONArray items = shop.getJSONArray("items");
        JSONObject supplements = shop.getJSONArray("options").getJSONObject(1);
        // Six categories with ids 5 to 10 join the sample's four; the category test reads eight of
        // them on the first page.
        for (int i = 5; i <= 10; i++) {
            categories.put(new JSONObject(categories.getJSONObject(0).toString()).put("idCat", i).put("name", "Carte " + i).put("position", i));
        }
        // One loop adds eighteen drinks with ids 101 to 118, plus eighteen supplements with the
        // same ids and order_item 11 to 28.
        for (int i = 1; i <= 18; i++) {
            items.put(new JSONObject(items.getJSONObject(0).toString()).put("idItem", 100 + i).put("name", "Boisson " + i));
            supplements.getJSONArray("items").put(new JSONObject(supplements.getJSONArray("items").getJSONObject(0).toString())
                    .put("id", 100 + i).put("name", "Extra " + i).put("order_item", 10 + i));
        }
        JSONArray ingredients = shop.getJSONArray("options").getJSONObject(0).getJSONArray("items");
        // Twenty-eight ingredients with ids 201 to 228 go into option 0, and each id is also
        // linked to item 2 through its ingredients list.
        for (int i = 1; i <= 28; i++) {
            ingredients.put(new JSONObject(ingredients.getJSONObject(0).toString()).put("id", 200 + i).put("name", "Ingredient " + i)
                    .put("order_item", 10 + i));
            items.getJSONObject(2).getJSONArray("ingredients").put(new JSONObject().put("id_ingredient", 200 + i));
        }
        return shop;
    }

    /**
     * On a paged pane the last button is the forward arrow; the category test lands on Carte 9
     * after firing it.
     */
    void lastButton(String id) throws Exception {
        fx(() -> {
            List<Node> buttons = new ArrayList<>(stage.getScene().lookup(id).lookupAll(".button"));
            ((Button) buttons.get(buttons.size() - 1)).fire();
            return null;
        });
    }

    @Test
    void categoriesAndProductsArePaged() throws Exception {
        startTill(bigShop(), "1234");
        // Ten buttons are eight categories plus two unlabeled paging buttons, so Carte 9 and Carte
        // 10 wait on the second page.
        assertEquals(List.of("Boissons", "Plats", "Desserts", "Menus", "Carte 5", "Carte 6", "Carte 7", "Carte 8", "", ""),
                buttons("#pane_category"));
        lastButton("#pane_category");
        assertEquals("Carte 9", buttons("#pane_category").get(0));
        // #btn_previous brings back the first page, so that Boissons can be pressed.
        fire("#btn_previous");
        press("Boissons");
        // Seventeen buttons are fifteen products plus two paging buttons. The two sample drinks
        // come first, so Boisson 13 sits at index 14 and Boisson 14 heads the next page.
        assertEquals(17, buttons("#pane_product_option").size());
        assertEquals("Boisson 13", buttons("#pane_product_option").get(14));
        lastButton("#pane_product_option");
        assertEquals("Boisson 14", buttons("#pane_product_option").get(0));
    }

    @Test
    void productsGoToTheBasketMergeAndLeaveIt() throws Exception {
        startTill(sampleShop(), "1234");
        press("Boissons");
        press("Coca");
        press("Coca");
        press("Eau");
        // Two presses on Coca merge into one line of quantity 2 at 2,50 each. With 1,50 for Eau
        // the total is 6,50.
        assertEquals(List.of("2 x Coca|5,00|", "1 x Eau|1,50|"), basket());
        assertEquals("6,50", total());
        removeLine(0);
        assertEquals(List.of("1 x Eau|1,50|"), basket());
        assertEquals("1,50", total());
    }

    @Test
    void optionsAndIngredientsChangeTheLineAndArePaged() throws Exception {
        startTill(bigShop(), "1234");
        press("Plats");
        press("Pizza");
        press("Fromage");
        // The supplement shows as a sub-line of the pizza and adds its price: 11,00 + 1,00 =
        // 12,00.
        assertEquals(List.of("1 x Pizza|11,00|+Fromage|1,00|"), basket());
        assertEquals("12,00", total());
        // A second press on the same supplement takes it off again.
        press("Fromage");
        assertEquals("11,00", total());
        // Supplements page like products. Extra 14 heads the second page, and as a copy of the
        // first supplement it adds 1,00 as well.
        assertEquals("Extra 13", buttons("#pane_product_option").get(14));
        lastButton("#pane_product_option");
        assertEquals("Extra 14", buttons("#pane_product_option").get(0));
        press("Extra 14");
        assertEquals("12,00", total());
        press("Plats");
        press("Burger");
        press("Salade");
        // Pressing an ingredient marks it as removed: its button then reads Sans Salade, and the
        // burger line names Salade.
        assertTrue(buttons("#pane_product_option").contains("Sans Salade"));
        assertTrue(basket().get(1).contains("Salade"), basket().toString());
        // With thirty ingredients, two forward steps are needed before Ingredient 28 comes first.
        lastButton("#pane_product_option");
        lastButton("#pane_product_option");
        assertEquals("Ingredient 28", buttons("#pane_product_option").get(0));
    }

    @Test
    void menuPicksAddAndRemoveTheirPrice() throws Exception {
        startTill(sampleShop(), "1234");
        press("Menus");
        press("Menu Midi");
        press("Pizza");
        // The pick adds 1,50 as a sub-line on top of the menu's 12,00, giving 13,50; pressing the
        // pick again removes it.
        assertEquals(List.of("1 x Menu Midi|12,00|Pizza|1,50|"), basket());
        assertEquals("13,50", total());
        press("Pizza");
        assertEquals(List.of("1 x Menu Midi|12,00|"), basket());
    }

    @Test
    void nextAddsACourseAndNewOrderEmptiesOnlyOnOk() throws Exception {
        startTill(sampleShop(), "1234");
        press("Boissons");
        press("Coca");
        press("Faire suivre");
        press("A emporter");
        // Faire suivre adds a next-course line after the Coca.
        assertTrue(basket().get(1).contains("Faire Suivre"));
        // With CANCEL as the answer to the confirmation, Nouvelle commande keeps both lines; only
        // OK empties the basket and resets the total.
        answer(ButtonType.CANCEL);
        press("Nouvelle commande");
        assertEquals(2, basket().size());
        answer(ButtonType.OK);
        press("Nouvelle commande");
        assertEquals(List.of(), basket());
        assertEquals("0,00", total());
        press("Coca");
        press("En attente");
        // En attente on a fresh Coca saves no ticket yet; it opens the table plan instead.
        assertEquals("0", query("SELECT COUNT(*) FROM TICKETS"));
        assertTrue(buttons("#pane_table").contains("1"));
    }

    @Test
    void takeAwayAppliesANumericPromoAndIgnoresABlankOne() throws Exception {
        startTill(sampleShop(), "1234");
        settings("10", false);
        press("Plats");
        press("Pizza");
        press("Faire suivre");
        press("A emporter");
        // A promo of 10 takes 10% off the take-away pizza, 11,00 × 0,10 = 1,10, and shows as its
        // own line after the pizza.
        assertEquals("Promotion 10%|-1,10|", basket().get(1));
        assertEquals("9,90", total());
        answer(ButtonType.OK);
        press("Nouvelle commande");
        settings("", false);
        press("Plats");
        press("Pizza");
        press("A emporter");
        // With a blank promo setting, the take-away order gets no promotion line.
        assertEquals(List.of("1 x Pizza|11,00|"), basket());
    }

    @Test
    void discountInPercentOrAmountWithinTheTotal() throws Exception {
        startTill(sampleShop(), "1234");
        press("Plats");
        press("Pizza");
        press("Remise");
        typePin("150");
        press("Valider");
        // 150 is over 100%, so the discount is refused with a popup.
        assertEquals("La promotion est sup\u00e9rieure au prix.", popup());
        // Two deletes leave 1, and typing 0 makes 10: a 10% global discount of 1,10 on 11,00.
        press("<");
        press("<");
        press("0");
        press("Valider");
        assertEquals("Promotion globale 10%|-1,10|", basket().get(1));
        assertEquals("9,90", total());
        press("Remise");
        // Somme switches to an amount; 20 exceeds the total and is refused.
        press("Somme");
        for (int i = 0; i < 4; i++) {
            press("<");
        }
        typePin("20");
        press("Valider");
        assertEquals("La promotion est sup\u00e9rieure au prix.", popup());
        press("<");
        press("<");
        // 4..5 ends as 4,50, and the amount replaces the percentage: 11,00 − 4,50 = 6,50, not 9,90
        // − 4,50.
        typePin("4..5");
        press("Valider");
        assertEquals("6,50", total());
    }

    @Test
    void tablePlanPagesTablesAndDisablesOccupiedOnes() throws Exception {
        startTill(sampleShop(), "1234");
        press("Plats");
        press("Burger");
        press("En attente");
        press("Valider");
        // Validating with no table chosen raises this popup.
        assertEquals("Merci de choisir numero table et couvert", popup());
        // Table 3, then two + and one - leave one cover.
        press("3");
        press("+");
        press("+");
        press("-");
        assertEquals("1 Couvert", fx(() -> ((Label) stage.getScene().lookup("#text_couvert")).getText()));
        press("Valider");
        press("Burger");
        press("En attente");
        List<String> tables = buttons("#pane_table");
        // The plan shows fifteen tables per page, and table 3, which holds the saved order, is
        // disabled.
        assertEquals(15, tables.size());
        assertEquals("1", tables.get(0));
        assertTrue(fx(() -> stage.getScene().lookup("#pane_table").lookupAll(".button").stream()
                .filter(b -> ((Button) b).getText().equals("3")).findFirst().get().isDisabled()));
        press(">>");
        // >> shows the remaining tables 16 to 20, and << returns to the first page.
        assertEquals(List.of("16", "17", "18", "19", "20"), buttons("#pane_table"));
        press("<<");
        assertEquals("1", buttons("#pane_table").get(0));
    }

    @Test
    void pendingOrderIsStoredAndSentToTheKitchen() throws Exception {
        startTill(sampleShop(), "1234");
        printed();
        // The order number is read first, because the stored ticket must carry it and the counter
        // must then grow by one.
        String number = query("SELECT ORDERNUMBER FROM ORDER_NUMBER");
        press("Menus");
        press("Menu Midi");
        press("Pizza");
        press("Plats");
        press("Pizza");
        press("Oeuf");
        press("En attente");
        press("4");
        press("+");
        press("+");
        press("Valider");
        assertEquals(List.of(), basket());
        // Saving empties the basket and stores an unpaid pending ticket for table 4 with two
        // covers.
        assertEquals("0|pending|4|2|" + number, query("SELECT PAID || '|' || STATUS || '|' || NUM_TABLE || '|' || COUVERTS || '|' || NUMERO_ORDER FROM TICKETS"));
        // There are two ticket lines, the menu and the pizza. The egg is stored as the pizza's
        // option, and the menu's pizza pick as a product of the ticket.
        assertEquals("2", query("SELECT COUNT(*) FROM TICKETLINES"));
        assertEquals("Oeuf", query("SELECT NAME_OPTION FROM OPTIONS_TICKET"));
        assertEquals("Pizza", query("SELECT NAME_PRODUCT FROM PRODUCT_TICKET"));
        assertEquals(String.valueOf(Integer.parseInt(number) + 1), query("SELECT ORDERNUMBER FROM ORDER_NUMBER"));
        String kitchen = awaitPrinted();
        // The kitchen ticket prints product names in capitals, together with the table number.
        assertTrue(kitchen.contains("MENU MIDI") && kitchen.contains("PIZZA") && kitchen.contains("Table N\u00b0 4"), kitchen);
    }

    @Test
    void closedTillOpensFromTheOpenScreen() throws Exception {
        startTill(sampleShop(), null);
        // The till is closed in the database before leaving, so logging back in leads to the
        // open-till screen.
        new DatalogicSystem().closeCaisse();
        press("Quitter");
        assertEquals("", fx(() -> ((Label) stage.getScene().lookup("#labelPassword")).getText()));
        typePin("1234");
        press("OK");
        press("Ouvrir la caisse");
        assertEquals(MainController.SCENE_MAIN, fx(stage::getScene));
        assertEquals("Boissons", buttons("#pane_category").get(0));
        // Opening the till returns to the main scene with its categories loaded, and sets
        // CAISSE.OUVERTE to 1.
        assertEquals("1", query("SELECT OUVERTE FROM CAISSE"));
    }
}
