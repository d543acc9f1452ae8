/*
 * Converts orders between TicketInfo and org.json objects in both directions. parseTicket walks
 * the ticket and then each line, copying scalar fields and the line's three nested lists
 * (ingredients, options, products) into arrays under fixed keys. getOrders reads an "orders" array
 * and builds one TicketInfo per entry, handing each line to getLine, which resolves the product
 * and tax through the DAO objects passed in. Both sides use the same key spellings, and most
 * fields that may be missing are read with opt defaults.
 */
package com.brivevio.builders;

import com.brivevio.config.AppConfig;
import com.brivevio.dao.DatalogicItems;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.dao.DatalogicUsers;
import com.brivevio.modeles.IngredientTicket;
import com.brivevio.modeles.OptionTicket;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.ProductTicket;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes an order as the JSON the master till receives (sendOrder, updateOrder) and reads the
 * orders it sends back (listOrders) into TicketInfo again.
 */
public class TicketParser {

    /**
     * The num_order value comes from the argument, not from the ticket, and the tablet name comes
     * from appConfig. Nullable strings such as comment or note drop out of the JSON, because
     * org.json's put removes a key whose value is null. getOrders then reads them back as null
     * through optString(key, null).
     */
    public JSONObject parseTicket(TicketInfo ticket, String num_order, AppConfig appConfig) {
        JSONObject order = new JSONObject();
        order.put("id", ticket.getId());
        order.put("num_order", num_order);
        order.put("numero_order", ticket.getNumero_order());
        order.put("ref_synchro", ticket.getRef_synchro());
        order.put("tablette", appConfig.getNom_tablette());
        order.put("type", ticket.getType());
        order.put("num_table", ticket.getNumTable());
        order.put("couverts", ticket.getCouverts());
        // Prefers the id of the attached user and falls back to the stored id_user only when no
        // user object is set.
        order.put("id_user", ticket.getUser() != null ? ticket.getUser().getId() : ticket.getId_user());
        order.put("discount", ticket.getDiscount());
        order.put("type_discount", ticket.getType_discount());
        order.put("comment", ticket.getComment());
        order.put("total", ticket.getRealTotal());
        // A ticket with no creation date is sent with the current time. The value is in epoch
        // milliseconds, which getOrders turns back into a Date.
        order.put("created", (ticket.getCreated() == null ? new Date() : ticket.getCreated()).getTime());
        JSONArray lines = new JSONArray();
        for (TicketLineInfo line : ticket.getLines()) {
            JSONObject jsonLine = new JSONObject();
            jsonLine.put("id", line.getId());
            jsonLine.put("id_product", line.getProduct());
            jsonLine.put("ref_product", line.getRef_product());
            jsonLine.put("name", line.getNameProduct());
            jsonLine.put("unit", line.getUnit());
            jsonLine.put("price", line.getPrice());
            // With no tax, the put gets null, so the id_tax key is left out of the line entirely.
            jsonLine.put("id_tax", line.getTax() == null ? null : line.getTax().getId());
            jsonLine.put("next", line.isNext());
            jsonLine.put("next_text", line.getNextRetourn());
            jsonLine.put("menu", line.isMenu());
            jsonLine.put("note", line.getNote());
            jsonLine.put("discount", line.getDiscount());
            jsonLine.put("size_product", line.getSize_product());
            jsonLine.put("name_size_product", line.getName_size_product());
            jsonLine.put("label_discount", line.getLabel_discount());
            jsonLine.put("id_printer", line.getId_printer());
            // The ingredients array is always written, even when it is empty, because getLine
            // reads it with getJSONArray, which throws when the key is missing. The same holds for
            // options and products below.
            JSONArray ingredients = new JSONArray();
            for (IngredientTicket i : line.getListIngredients()) {
                ingredients.put(new JSONObject().put("id", i.getId()).put("idCarte", i.getIdCarte()).put("idProduct", i.getIdProduct())
                        .put("supplement", i.getSupplement()).put("nameSupplement", i.getNameSupplement())
                        .put("nameProduct", i.getNameProduct()).put("nameCarte", i.getNameCarte())
                        .put("index_carte", i.getIndex_carte()).put("ref_web", i.getRef_web()));
            }
            jsonLine.put("ingredients", ingredients);
            JSONArray options = new JSONArray();
            // Ingredient and option entries use camelCase keys (idCarte, idProduct), while product
            // entries use snake_case (id_carte, id_product). getLine reads each list with its own
            // spelling, so the two must be changed together.
            for (OptionTicket o : line.getListSupplements()) {
                options.put(new JSONObject().put("id", o.getId()).put("idCarte", o.getIdCarte()).put("idProduct", o.getIdProduct())
                        .put("supplement", o.getSupplement()).put("nameSupplement", o.getNameSupplement())
                        .put("nameProduct", o.getNameProduct()).put("nameCarte", o.getNameCarte())
                        .put("numberOption", o.getNumberOption()).put("isBold", o.getIsBold())
                        .put("price", o.getPrice()).put("index_carte", o.getIndex_carte())
                        .put("number_free", o.getNumber_free()).put("separate", o.isSeparate())
                        .put("multiple", o.isMultiple()).put("ref_web", o.getRef_web()).put("weight", o.getWeight()));
            }
            jsonLine.put("options", options);
            JSONArray products = new JSONArray();
            for (ProductTicket p : line.getListProducts()) {
                products.put(new JSONObject().put("id", p.getId()).put("id_carte", p.getId_carte()).put("name_carte", p.getName_carte())
                        .put("id_product", p.getId_product()).put("name_product", p.getName_product())
                        .put("number_product", p.getNumber_product()).put("price_product", p.getPrice_product())
                        .put("id_printer", p.getId_printer()).put("index_carte", p.getIndex_carte())
                        .put("ref_web_item", p.getRef_web_item()).put("ref_web_carte", p.getRef_web_carte()));
            }
            jsonLine.put("products", products);
            lines.put(jsonLine);
        }
        order.put("lines", lines);
        return order;
    }

    /**
     * Each order keeps the master's id, its ref_synchro and is marked as sent; oldLines hold a copy
     * of the lines as they came, for the kitchen update of a later change.
     */
    public static List<TicketInfo> getOrders(JSONObject data, DatalogicItems dlItems, DatalogicOrders dlOrders, DatalogicUsers dlUsers) throws SQLException {
        List<TicketInfo> orders = new ArrayList<>();
        // A missing "orders" key throws JSONException, while an empty array gives an empty list.
        JSONArray jsonOrders = data.getJSONArray("orders");
        for (int i = 0; i < jsonOrders.length(); i++) {
            JSONObject o = jsonOrders.getJSONObject(i);
            TicketInfo ticket = new TicketInfo();
            // Only id, type and lines are required, since getInt, getString and getJSONArray throw
            // when they are absent. Other fields fall back to defaults, for example 0 for a
            // missing discount or numero_order.
            ticket.setId(o.getInt("id"));
            ticket.setRef_synchro(o.optString("ref_synchro", null));
            ticket.setSent_to_caisse(true);
            // "num_order" is the string parseTicket wrote from its num_order argument, and it is
            // kept as the local order number, apart from the int numero_order.
            ticket.setNumero_order_local(o.optString("num_order", null));
            ticket.setNumero_order(o.optInt("numero_order"));
            // This is read from "num_order_kitchen", a key parseTicket never writes, so an order
            // built there gives 0.
            ticket.setNumero_shared_order(o.optInt("num_order_kitchen"));
            ticket.setType(o.getString("type"));
            ticket.setNum_table(o.optInt("num_table"));
            ticket.setCouverts(o.optInt("couverts"));
            ticket.setId_user(o.optString("id_user", null));
            // id_user is stored as it came in and is set independently of what the user lookup
            // returns. The lookup runs once per order.
            ticket.setUser(dlUsers.getUserByID(o.optString("id_user", null)));
            ticket.setDiscount(o.optDouble("discount", 0));
            ticket.setType_discount(o.optString("type_discount", null));
            ticket.setComment(o.optString("comment", null));
            ticket.setTotal(o.optDouble("total", 0));
            ticket.setCreated(new Date(o.optLong("created", System.currentTimeMillis())));
            // Every order read here starts with status "attente", since the JSON carries no status
            // that is read.
            ticket.setStatus("attente");
            List<TicketLineInfo> lines = new ArrayList<>();
            JSONArray jsonLines = o.getJSONArray("lines");
            for (int j = 0; j < jsonLines.length(); j++) {
                lines.add(getLine(jsonLines.getJSONObject(j), dlItems, dlOrders));
            }
            ticket.setLines(lines);
            // This runs after all the lines are built. Each line is cloned so that oldLines holds
            // separate line objects, though how deep that copy goes depends on
            // TicketLineInfo.clone.
            List<TicketLineInfo> oldLines = new ArrayList<>();
            for (TicketLineInfo line : lines) {
                oldLines.add((TicketLineInfo) line.clone());
            }
            ticket.setOldLines(oldLines);
            orders.add(ticket);
        }
        return orders;
    }

    private static TicketLineInfo getLine(JSONObject l, DatalogicItems dlItems, DatalogicOrders dlOrders) throws SQLException {
        TicketLineInfo line = new TicketLineInfo();
        // A missing id becomes -1, and the ingredient, option and product entries below follow the
        // same rule.
        line.setId(l.optInt("id", -1));
        // The product ref is tried first. If ref "A12" resolves, the local product's id is used
        // and id_product is never read. If the ref is absent or unknown, the product is looked up
        // by id_product, and if that also finds nothing, the raw id_product is stored.
        String ref = l.optString("ref_product", null);
        Product product = ref == null ? null : dlItems.getProductByRef(ref);
        if (product == null) {
            product = dlItems.getProductById(l.getInt("id_product"));
        }
        line.setProduct(product != null ? product.getId() : l.getInt("id_product"));
        // The ref is stored as received, even when no product matched it.
        line.setRef_product(ref);
        line.setNameProduct(l.optString("name", null));
        // unit and price are required, and getDouble throws when they are missing or not numeric.
        line.setUnit(l.getDouble("unit"));
        line.setPrice(l.getDouble("price"));
        line.setTax(dlOrders.getTaxeById(l.optString("id_tax")));
        line.setNext(l.optBoolean("next"));
        line.setNextRetourn(l.optString("next_text", null));
        line.setMenu(l.optBoolean("menu"));
        line.setNote(l.optString("note", null));
        line.setDiscount(l.optDouble("discount", 0));
        line.setSize_product(l.optString("size_product", null));
        line.setName_size_product(l.optString("name_size_product", null));
        line.setLabel_discount(l.optString("label_discount", null));
        // A missing printer id gives 0.
        line.setId_printer(l.optInt("id_printer"));
        JSONArray ingredients = l.getJSONArray("ingredients");
        for (int k = 0; k < ingredients.length(); k++) {
            JSONObject i = ingredients.getJSONObject(k);
            // idCarte, idProduct and supplement are required ints. The names fall back to null and
            // index_carte falls back to 0.
            line.getListIngredients().add(new IngredientTicket(i.optInt("id", -1), i.getInt("idCarte"), i.getInt("idProduct"),
                    i.getInt("supplement"), i.optString("nameSupplement", null), i.optString("nameProduct", null),
                    i.optString("nameCarte", null), i.optInt("index_carte"), i.optString("ref_web", null)));
        }
        JSONArray options = l.getJSONArray("options");
        for (int k = 0; k < options.length(); k++) {
            JSONObject o = options.getJSONObject(k);
            // A missing option price counts as 0, and missing booleans such as isBold or separate
            // read as false.
            line.getListSupplements().add(new OptionTicket(o.optInt("id", -1), o.getInt("idCarte"), o.getInt("idProduct"),
                    o.getInt("supplement"), o.optString("nameSupplement", null), o.optString("nameProduct", null),
                    o.optString("nameCarte", null), o.optInt("numberOption"), o.optBoolean("isBold"),
                    o.optDouble("price", 0), o.optInt("index_carte"), o.optInt("number_free"),
                    o.optBoolean("separate"), o.optBoolean("multiple"), o.optString("ref_web", null),
                    o.optString("weight", null)));
        }
        JSONArray products = l.getJSONArray("products");
        for (int k = 0; k < products.length(); k++) {
            JSONObject p = products.getJSONObject(k);
            // number_product defaults to 1, unlike the other ints, so a product entry without a
            // count still counts once.
            line.getListProducts().add(new ProductTicket(p.optInt("id", -1), p.getInt("id_carte"), p.optString("name_carte", null),
                    p.getInt("id_product"), p.optString("name_product", null), p.optInt("number_product", 1),
                    p.optDouble("price_product", 0), p.optInt("id_printer"), p.optInt("index_carte"),
                    p.optString("ref_web_item", null), p.optString("ref_web_carte", null)));
        }
        return line;
    }
}
