/*
 * Turns a JSON payload into in-memory catalogue models: categories with their products, option
 * groups, menus ("cartes"), printers and an optional brand record, plus a separate user list.
 * parseCategories first builds the categories, then attaches products to them through a map keyed
 * by idCat. It then reads the option groups, cartes and printers, and returns everything packed
 * into a five-slot Object array. parseUser walks the keys of a "users" object and filters each
 * user's permissions. Both methods are static and keep no state between calls; a missing required
 * key makes org.json throw a JSONException, which abandons the whole parse.
 */
package com.brivevio.parser;

import com.brivevio.modeles.Carte;
import com.brivevio.modeles.CarteItem;
import com.brivevio.modeles.CarteMenu;
import com.brivevio.modeles.Category;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.Permission;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.ProductSize;
import com.brivevio.modeles.Supplement;
import com.brivevio.modeles.SupplementItem;
import com.brivevio.modeles.SupplementProduct;
import com.brivevio.modeles.User;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CarteParser {

    /**
     * Printers whose type_printer equals this value are dropped by parseCategories, as are
     * printers with no type, so only the other kinds reach the returned list.
     */
    private static final String TYPE_PRINTER = "caisse";

    /**
     * The slots of the returned array are fixed: 0 holds a HashMap<Integer, Category> keyed by
     * idCat, 1 a List<Printer>, 2 the MarqueNFC or null, 3 a List<Supplement> and 4 a List<Carte>.
     * Callers must cast each slot back. The object must carry all five arrays (categories, items,
     * options, cartes, printers), even when they are empty.
     */
    public static Object[] parseCategories(JSONObject obj) {


        Object[] result = new Object[5];
        MarqueNFC marque = null;

        // isNull is true both when "marque" is absent and when it is JSON null, so either case
        // leaves marque null in slot 2.
        if (!obj.isNull("marque")) {
            JSONObject objMarque = obj.getJSONObject("marque");

            String siret = null;
            // get throws if the key is missing, so every brand field must be present. A JSON null
            // prints as "null" and is mapped to Java null, and so is a literal string "null"; a
            // number such as 12345 becomes the text "12345".
            Object objSiret = objMarque.get("siret");
            if (objSiret != null && !objSiret.toString().equals("null"))
                siret = objSiret.toString();

            String tva_intra = null;
            Object objTva_intra = objMarque.get("tva_intra");
            if (objTva_intra != null && !objTva_intra.toString().equals("null"))
                tva_intra = objTva_intra.toString();

            String code_naf = null;
            Object objCode_naf = objMarque.get("code_naf");
            if (objCode_naf != null && !objCode_naf.toString().equals("null"))
                code_naf = objCode_naf.toString();

            String company = null;
            Object objCompany = objMarque.get("company");
            if (objCompany != null && !objCompany.toString().equals("null"))
                company = objCompany.toString();

            String address = null;
            Object objAddress = objMarque.get("address");
            if (objAddress != null && !objAddress.toString().equals("null"))
                address = objAddress.toString();

            String zip_code = null;
            Object objZip_code = objMarque.get("zip_code");
            if (objZip_code != null && !objZip_code.toString().equals("null"))
                zip_code = objZip_code.toString();

            String city = null;
            Object objCity = objMarque.get("city");
            if (objCity != null && !objCity.toString().equals("null"))
                city = objCity.toString();

            String country = null;
            Object objCountry = objMarque.get("country");
            if (objCountry != null && !objCountry.toString().equals("null"))
                country = objCountry.toString();

            marque = new MarqueNFC(siret, tva_intra, code_naf, company, address, address, zip_code, city, country);
        }

        // All five arrays are read before any model is built, so a missing one fails early.
        JSONArray dataCategories = obj.getJSONArray("categories");
        JSONArray dataProducts = obj.getJSONArray("items");
        JSONArray dataOptions = obj.getJSONArray("options");
        JSONArray dataCartes = obj.getJSONArray("cartes");
        JSONArray dataPrinters = obj.getJSONArray("printers");

        List<Printer> printers = new ArrayList<>();
        List<Carte> cartes = new ArrayList<>();
        // A map rather than a list lets the product loop find a product's category by id in one
        // lookup; if idCat repeats, only the last category read is kept.
        HashMap<Integer, Category> categories = new HashMap<>();
        List<Supplement> options = new ArrayList<>();

        for (int i = 0; i < dataCategories.length(); i++) {

            JSONObject objCategory = dataCategories.getJSONObject(i);
            int idCat = objCategory.getInt("idCat");

            String nameCategory = objCategory.getString("name");
            int positionCategory = objCategory.getInt("position");
            boolean removedCategory = objCategory.getBoolean("removed");
            boolean hiddenCategory = objCategory.getBoolean("hidden");

            // apply_discount and color may be absent or null, and then default to false and null;
            // every other category field is required.
            boolean apply_discount_category = false;
            if (!objCategory.isNull("apply_discount")) {
                apply_discount_category = objCategory.getBoolean("apply_discount");
            }

            String colorCategory = null;
            if (!objCategory.isNull("color")) {
                colorCategory = objCategory.getString("color");
            }

            // The category's web reference is its id as text, so idCat 7 gives "7"; its products
            // are appended later by the product loop through getProducts().
            Category category = new Category(idCat, nameCategory, positionCategory, removedCategory, hiddenCategory, null, colorCategory, String.valueOf(idCat), apply_discount_category);

            // display_time, first_period, end_period and removed_by_admin have no fallback, so a
            // category lacking any of them aborts the parse.
            category.setHas_display_time(objCategory.getBoolean("display_time"));

            category.setFirst_period(objCategory.getInt("first_period"));
            category.setEnd_period(objCategory.getInt("end_period"));

            category.setRemoved_by_admin(objCategory.getBoolean("removed_by_admin"));

            categories.put(idCat, category);
        }

        // This loop must run after the category loop, because each product is appended to the
        // category already stored under its idCat.
        for (int i = 0; i < dataProducts.length(); i++) {

            JSONObject objProduct = dataProducts.getJSONObject(i);

            int idCat = objProduct.getInt("idCat");
            // idItem is read as an int and kept as text for ref_web, so 42 becomes "42".
            String idproduct = String.valueOf(objProduct.getInt("idItem"));

            Product product = new Product();

            if (!objProduct.isNull("bar_code")) {
                product.setCode(objProduct.getString("bar_code"));
            }

            product.setName(objProduct.getString("name"));
            product.setPrice_sell(objProduct.getDouble("price"));
            product.setPrice_buy(objProduct.getDouble("purchase_price"));
            product.setCategoryid(objProduct.getInt("idCat"));

            product.setRate_tax(objProduct.getDouble("tax"));
            product.setRate_tax_emp(objProduct.getDouble("tax_emp"));

            product.setRate_tax_lv(objProduct.getDouble("tax_lv"));

            if (!objProduct.isNull("color")) {
                product.setColor(objProduct.getString("color"));
            }

            product.setMenu(objProduct.getBoolean("is_menu"));
            product.setPrepared(objProduct.getBoolean("cook"));
            product.setPrinterID(objProduct.getInt("printer"));
            product.setPrinterLabel(objProduct.getInt("printerLabel"));

            product.setHasLabel(objProduct.getBoolean("label"));

            product.setLv(objProduct.getBoolean("available_delivery"));
            product.setEmp(objProduct.getBoolean("available_takeaway"));
            product.setSp(objProduct.getBoolean("available_on_the_spot"));
            product.setBar(objProduct.getBoolean("available_bar"));
            product.setTerasse(objProduct.getBoolean("available_terasse"));
            product.setHappy_hour(objProduct.getBoolean("available_happy_hour"));

            product.setMany_size(objProduct.getBoolean("many_size"));
            product.setDifferent_price(objProduct.getBoolean("different_price"));
            product.setSpecial_option(objProduct.getBoolean("special_option"));
            product.setAdditional_sale(objProduct.getBoolean("additional_sale"));

            product.setMoment_product(objProduct.getBoolean("moment_product"));

            product.setRemoved(objProduct.getBoolean("removed"));
            product.setHidden(objProduct.getBoolean("hidden"));
            product.setNumber_line(objProduct.getInt("number_line"));
            product.setNumber_column(objProduct.getInt("number_column"));
            product.setMax_line(objProduct.getInt("max_line"));

            product.setQuantity(objProduct.getDouble("quantity"));

            product.setPrice_sp(objProduct.getDouble("price_sp"));
            product.setPrice_emp(objProduct.getDouble("price_emp"));
            product.setPrice_lv(objProduct.getDouble("price_lv"));
            product.setPrice_bar(objProduct.getDouble("price_bar"));
            product.setPrice_terasse(objProduct.getDouble("price_terasse"));
            product.setPrice_happy_hour(objProduct.getDouble("price_happy"));

            // Optional product fields get defaults here: no apply_discount means false and no unit
            // means "piece". extra_unit and bar_code are only set when present.
            if (!objProduct.isNull("apply_discount"))
                product.setApply_discount(objProduct.getBoolean("apply_discount"));
            else
                product.setApply_discount(false);

            if (!objProduct.isNull("unit"))
                product.setUnit(objProduct.getString("unit"));
            else
                product.setUnit("piece");

            product.setWeight(objProduct.getDouble("weight"));
            if (!objProduct.isNull("extra_unit"))
                product.setExtra_unit(objProduct.getString("extra_unit"));
            product.setRef_web(idproduct);
            product.setHas_display_time(objProduct.getBoolean("display_time"));
            product.setFirst_period(objProduct.getInt("first_period"));
            product.setEnd_period(objProduct.getInt("end_period"));

            product.setRemoved_by_admin(objProduct.getBoolean("removed_by_admin"));

            // All four nested arrays are required on every product, even when empty.
            JSONArray productSizes = objProduct.getJSONArray("sizes");
            JSONArray productOptions = objProduct.getJSONArray("options");
            JSONArray productIngredients = objProduct.getJSONArray("ingredients");
            JSONArray productCartes = objProduct.getJSONArray("carte");

            // Ingredients and option links are stored by id only; nothing here checks them against
            // the option groups parsed further down.
            for (int j = 0; j < productIngredients.length(); j++) {

                JSONObject objproductIngredient = productIngredients.getJSONObject(j);

                int idIngredient = objproductIngredient.getInt("id_ingredient");

                product.getIngredients().add(new SupplementItem(idIngredient));

            }

            // Each option link keeps the group id and its free_able flag.
            for (int j = 0; j < productOptions.length(); j++) {

                JSONObject objproductOption = productOptions.getJSONObject(j);

                int idSupplement = objproductOption.getInt("idSupplement");
                boolean free_able = objproductOption.getBoolean("free_able");

                product.getSupplements().add(new SupplementProduct(idSupplement, free_able));

            }

            // Each menu entry records the carte's id, name, order and number as given. The
            // constructor takes order_carte before number_carte, the reverse of the order they are
            // read.
            for (int j = 0; j < productCartes.length(); j++) {

                JSONObject objproductCarte = productCartes.getJSONObject(j);

                int id_carte = objproductCarte.getInt("id_carte");
                String name_carte = objproductCarte.getString("name");
                int number_carte = objproductCarte.getInt("number_carte");
                int order_carte = objproductCarte.getInt("order_carte");

                product.getCartes().add(new CarteMenu(id_carte, name_carte, order_carte, number_carte));

            }

            // The flat junior/senior/mega prices for each sale mode (sp, emp, lv, bar, terasse,
            // happy) are required on every product, even when many_size is false.
            double priceJunior = objProduct.getDouble("price_junior");
            double priceSenior = objProduct.getDouble("price_senior");
            double priceMega = objProduct.getDouble("price_mega");

            double price_sp_junior = objProduct.getDouble("price_sp_junior");
            double price_sp_senior = objProduct.getDouble("price_sp_senior");
            double price_sp_mega = objProduct.getDouble("price_sp_mega");

            double price_emp_junior = objProduct.getDouble("price_emp_junior");
            double price_emp_senior = objProduct.getDouble("price_emp_senior");
            double price_emp_mega = objProduct.getDouble("price_emp_mega");

            double price_lv_junior = objProduct.getDouble("price_lv_junior");
            double price_lv_senior = objProduct.getDouble("price_lv_senior");
            double price_lv_mega = objProduct.getDouble("price_lv_mega");

            double price_bar_junior = objProduct.getDouble("price_bar_junior");
            double price_bar_senior = objProduct.getDouble("price_bar_senior");
            double price_bar_mega = objProduct.getDouble("price_bar_mega");

            double price_terasse_junior = objProduct.getDouble("price_terasse_junior");
            double price_terasse_senior = objProduct.getDouble("price_terasse_senior");
            double price_terasse_mega = objProduct.getDouble("price_terasse_mega");

            double price_happy_junior = objProduct.getDouble("price_happy_junior");
            double price_happy_senior = objProduct.getDouble("price_happy_senior");
            double price_happy_mega = objProduct.getDouble("price_happy_mega");

            // Three built-in sizes are always created; each has name, label and ref_web equal to
            // its size word, and no id is set.
            ProductSize productSizeJ = new ProductSize();

            productSizeJ.setName("junior");
            productSizeJ.setLabel_size("junior");
            productSizeJ.setPrice(priceJunior);

            productSizeJ.setPrice_sp(price_sp_junior);
            productSizeJ.setPrice_emp(price_emp_junior);
            productSizeJ.setPrice_lv(price_lv_junior);
            productSizeJ.setPrice_bar(price_bar_junior);
            productSizeJ.setPrice_terasse(price_terasse_junior);
            productSizeJ.setPrice_happy_hour(price_happy_junior);
            productSizeJ.setRef_web("junior");

            ProductSize productSizeS = new ProductSize();

            productSizeS.setName("senior");
            productSizeS.setLabel_size("senior");
            productSizeS.setPrice(priceSenior);

            productSizeS.setPrice_sp(price_sp_senior);
            productSizeS.setPrice_emp(price_emp_senior);
            productSizeS.setPrice_lv(price_lv_senior);
            productSizeS.setPrice_bar(price_bar_senior);
            productSizeS.setPrice_terasse(price_terasse_senior);
            productSizeS.setPrice_happy_hour(price_happy_senior);
            productSizeS.setRef_web("senior");

            ProductSize productSizeM = new ProductSize();

            productSizeM.setName("mega");
            productSizeM.setLabel_size("mega");
            productSizeM.setPrice(priceMega);

            productSizeM.setPrice_sp(price_sp_mega);
            productSizeM.setPrice_emp(price_emp_mega);
            productSizeM.setPrice_lv(price_lv_mega);
            productSizeM.setPrice_bar(price_bar_mega);
            productSizeM.setPrice_terasse(price_terasse_mega);
            productSizeM.setPrice_happy_hour(price_happy_mega);
            productSizeM.setRef_web("mega");

            // The fixed sizes are added first, so server-defined sizes start at index 3. A product
            // with two entries in "sizes" ends up with five sizes.
            product.getListSizes().add(productSizeJ);
            product.getListSizes().add(productSizeS);
            product.getListSizes().add(productSizeM);

            for (int j = 0; j < productSizes.length(); j++) {

                JSONObject objproductSize = productSizes.getJSONObject(j);

                ProductSize productSize = new ProductSize();

                productSize.setId(objproductSize.getInt("id_size"));
                productSize.setName(objproductSize.getString("name_size"));
                productSize.setLabel_size(objproductSize.getString("label_size"));
                productSize.setPrice(objproductSize.getDouble("price"));

                productSize.setPrice_sp(objproductSize.getDouble("price_sp"));
                productSize.setPrice_emp(objproductSize.getDouble("price_emp"));
                productSize.setPrice_lv(objproductSize.getDouble("price_lv"));
                productSize.setPrice_bar(objproductSize.getDouble("price_bar"));
                productSize.setPrice_terasse(objproductSize.getDouble("price_terasse"));
                productSize.setPrice_happy_hour(objproductSize.getDouble("price_happy_hour"));

                // Unlike the fixed sizes, server sizes use their numeric id as ref_web, so id_size
                // 15 gives "15".
                productSize.setRef_web(String.valueOf(productSize.getId()));

                product.getListSizes().add(productSize);

            }

            // A product whose idCat matches no category gets null from the map and fails with a
            // NullPointerException, so every product must reference a category listed in
            // "categories".
            categories.get(idCat).getProducts().add(product);
        }

        // Option groups are built independently of products; products refer to them only through
        // the idSupplement values stored earlier.
        for (int i = 0; i < dataOptions.length(); i++) {

            JSONObject objGOption = dataOptions.getJSONObject(i);
            int idGOption = objGOption.getInt("id");
            String nameGOption = objGOption.getString("name");
            boolean is_ingredient = objGOption.getBoolean("is_ingredient");
            boolean has_options = objGOption.getBoolean("has_options");
            // min_items and max_items are copied as given, with no range check between them.
            int min_items = objGOption.getInt("min_items");
            int max_items = objGOption.getInt("max_items");
            int order_supplement = objGOption.getInt("position");
            boolean removedSupp = objGOption.getBoolean("removed");
            int number_click = objGOption.getInt("number_click");
            boolean multiple_category = objGOption.getBoolean("multiple_category");

            String colorOption = null;
            if (!objGOption.isNull("color")) {
                colorOption = objGOption.getString("color");

            }
            JSONArray dataOptionItems = objGOption.getJSONArray("items");

            List<SupplementItem> optionItems = new ArrayList<>();

            // Each item keeps its base price, the three fixed-size prices and three numbered size
            // prices, and uses its own id as text for ref_web.
            for (int j = 0; j < dataOptionItems.length(); j++) {

                JSONObject objOptionItem = dataOptionItems.getJSONObject(j);

                String nameOptionItem = objOptionItem.getString("name");
                double priceOptionItem = objOptionItem.getDouble("price");

                double price_junior = objOptionItem.getDouble("price_junior");
                double price_senior = objOptionItem.getDouble("price_senior");
                double price_mega = objOptionItem.getDouble("price_mega");

                double price_size1 = objOptionItem.getDouble("price_size1");
                double price_size2 = objOptionItem.getDouble("price_size2");
                double price_size3 = objOptionItem.getDouble("price_size3");

                boolean removedSuppItem = objOptionItem.getBoolean("removed");
                int positionItem = objOptionItem.getInt("order_item");
                boolean many_size = objOptionItem.getBoolean("many_size");
                int idOptionItem = objOptionItem.getInt("id");
                SupplementItem optionItem = new SupplementItem(idOptionItem, nameOptionItem, priceOptionItem, price_junior, price_senior, price_mega, price_size1, price_size2, price_size3, positionItem, many_size, String.valueOf(idOptionItem), removedSuppItem);
                optionItem.setRemoved_by_admin(objOptionItem.getBoolean("removed_by_admin"));
                // path is optional for both items and groups, and stays unset when it is absent or
                // null.
                if (!objOptionItem.isNull("path")) {
                    optionItem.setPath(objOptionItem.getString("path"));
                }
                optionItems.add(optionItem);

            }

            // The removed flag is passed to the constructor and then set again below from the same
            // key, so the two values agree.
            Supplement gOption = new Supplement(idGOption, nameGOption, has_options, min_items, max_items, is_ingredient, order_supplement, colorOption, number_click, multiple_category, optionItems, String.valueOf(idGOption), removedSupp);

            gOption.setOrder_name(objGOption.getBoolean("alphabetical_order"));
            gOption.setOrder_name(objGOption.getBoolean("order_name"));
            gOption.setRemoved(objGOption.getBoolean("removed"));
            gOption.setRemoved_by_admin(objGOption.getBoolean("removed_by_admin"));
            if (!objGOption.isNull("path")) {
                gOption.setPath(objGOption.getString("path"));
            }
            objGOption.getJSONArray("screens");
            options.add(gOption);
        }

        // Each carte carries its own per-item prices; size_carte is optional and stays null when
        // it is absent.
        for (int i = 0; i < dataCartes.length(); i++) {

            JSONObject objCarte = dataCartes.getJSONObject(i);

            int idCarte = objCarte.getInt("id");
            String nameCarte = objCarte.getString("name");
            String sizecarte = null;
            if (!objCarte.isNull("size_carte"))
                sizecarte = objCarte.getString("size_carte");
            boolean removedCarte = objCarte.getBoolean("removed");

            // The carte's web reference is its id as text, so id 3 gives "3".
            Carte carte = new Carte(idCarte, nameCarte, sizecarte, removedCarte, String.valueOf(idCarte));
            carte.setRemoved_by_admin(objCarte.getBoolean("removed_by_admin"));

            JSONArray dataCarteItems = objCarte.getJSONArray("items");

            for (int j = 0; j < dataCarteItems.length(); j++) {

                JSONObject objCarteItem = dataCarteItems.getJSONObject(j);

                int id_carte = objCarteItem.getInt("id_carte");
                int id_item = objCarteItem.getInt("id_item");
                double price = objCarteItem.getDouble("price");

                // The CarteItem's text reference is built from id_carte, so every entry of carte 3
                // carries "3".
                carte.getCarteItems().add(new CarteItem(id_carte, id_item, String.valueOf(id_carte), price));

            }

            cartes.add(carte);

        }

        for (int i = 0; i < dataPrinters.length(); i++) {

            JSONObject objPrinter = dataPrinters.getJSONObject(i);

            // type_printer is read before anything else, so skipped printers never need their
            // other fields.
            String type_printer = objPrinter.isNull("type_printer") ? null : objPrinter.getString("type_printer");

            // A missing or null type, or the TYPE_PRINTER value, skips the entry; any other type
            // string is kept and stored on the Printer.
            if (type_printer == null || type_printer.equals(TYPE_PRINTER))
                continue;

            int idPrinter = objPrinter.getInt("idPrinter");
            String name = objPrinter.getString("name");
            String type = objPrinter.getString("type");
            // ip_address may be absent or null, and is then passed to the Printer as null.
            String ip_address = objPrinter.isNull("ip_address") ? null : objPrinter.getString("ip_address");

            int width_ticket = objPrinter.getInt("width_ticket");
            int number_ticket = objPrinter.getInt("number_ticket");

            // The printer's web reference is its id as text, so idPrinter 4 gives "4".
            Printer printer = new Printer(idPrinter, name, type, null, ip_address, width_ticket, number_ticket, type_printer, null, null, null, String.valueOf(idPrinter));
            printers.add(printer);
        }

        // Callers index the result by this slot order.
        result[0] = categories;
        result[1] = printers;
        result[2] = marque;
        result[3] = options;
        result[4] = cartes;
        return result;
    }

    /**
     * Builds one User per entry of the "users" object; the keys themselves are not used. org.json
     * does not guarantee key order, so the list order can differ from the order in the JSON text.
     */
    public static List<User> parseUser(JSONObject obj) {

        JSONObject dataUsers = obj.getJSONObject("users");
        List<User> users = new ArrayList<>();

        Iterator<String> iteratorUser = dataUsers.keys();

        while (iteratorUser.hasNext()) {
            String keyUser = iteratorUser.next();
            JSONObject objUser = dataUsers.getJSONObject(keyUser);

            String idUser = objUser.getString("id_user");
            String name = objUser.getString("name");
            String role = objUser.getString("role");
            boolean disabled = objUser.getBoolean("disabled");

            boolean removed = objUser.getBoolean("removed");

            Object objFingerPrint = objUser.get("fingerprint");
            if (objFingerPrint != null && !objFingerPrint.toString().equals("null"))
                objFingerPrint.toString();

            Object objEmail = objUser.get("email");
            if (objEmail != null && !objEmail.toString().equals("null"))
                objEmail.toString();

            String password = null;
            // password must be present; a JSON null maps to a null password.
            Object objPassword = objUser.get("password");
            if (objPassword != null && !objPassword.toString().equals("null"))
                password = objPassword.toString();

            Date removedAt = null;
            // When removedAt is not null, it must unbox to a long and is read as epoch
            // milliseconds for the Date.
            Object objDate = objUser.get("removedAt");
            if (objDate != null && !objDate.toString().equals("null"))
                removedAt = new Date((long) objDate);

            User user = new User();

            user.setId(idUser);
            user.setName(name);
            user.setPassword(password);
            user.setRole(role);
            user.setDisabled(disabled);
            user.setRemoved(removed);
            user.setRemoved_at(removedAt);

            // Permissions are filtered: ids 0 to 4 and 10 are kept, and any other id is dropped
            // without error.
            List<Permission> permissions = new ArrayList<>();

            JSONArray array_permissions = objUser.getJSONArray("permissions");

            for (int i = 0; i < array_permissions.length(); i++) {

                JSONObject objPermission = array_permissions.getJSONObject(i);

                String idPermission = objPermission.getString("id_permission");

                // For example, "3" passes unchanged while "7" and "-1" are skipped; an id that is
                // not numeric throws NumberFormatException and aborts the whole parse.
                if ((Integer.parseInt(idPermission) >= 0 && Integer.parseInt(idPermission) < 5) || (Integer.parseInt(idPermission) == 10)) {

                    // permission 10 is stored locally as 5
                    idPermission = idPermission.equals("10") ? "5" : idPermission;

                    String name_permission = objPermission.getString("name");
                    permissions.add(new Permission(idPermission, name_permission));
                }

            }

            // A user with an empty permissions array gets an empty list, not null.
            user.setPermissions(permissions);

            users.add(user);

        }

        return users;

    }
}
