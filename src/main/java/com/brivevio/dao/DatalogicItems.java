/*
 * Reads the local catalog (categories, products, sizes, printers, supplements, cartes, taxes and
 * brand) from SQLite tables and writes a catalog received from a master into them. persistGlobal
 * drives a sync in a fixed order: tax IDs, then printers, supplements, categories with their
 * products, cartes, product-to-carte links, the brand and finally the first-start flag. Each
 * persist method looks a row up by REF_WEB; a hit gets the local ID and an update, and a miss is
 * inserted unless flagged removed by the admin. Incoming objects carry master references that are
 * rewritten in memory into local IDs as rows are found or created, so later steps depend on
 * earlier ones. All methods share the pst and stmt fields, so each call replaces the statement the
 * previous call left there.
 */
package com.brivevio.dao;

import com.brivevio.modeles.Carte;
import com.brivevio.modeles.CarteItem;
import com.brivevio.modeles.CarteMenu;
import com.brivevio.modeles.Category;
import com.brivevio.modeles.ItemIngredient;
import com.brivevio.modeles.MarqueNFC;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.Product;
import com.brivevio.modeles.ProductSize;
import com.brivevio.modeles.Supplement;
import com.brivevio.modeles.SupplementItem;
import com.brivevio.modeles.SupplementProduct;
import com.brivevio.modeles.Taxe;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Data access for the catalog. Every query goes through the connection inherited from DataLogic,
 * and methods that insert switch autocommit off.
 */
public class DatalogicItems extends DataLogic {

    /**
     * Holds the most recently prepared statement. Almost every method overwrites it, so a
     * statement must be fully used before another method of this class is called.
     */
    private PreparedStatement pst;
    /**
     * Plain statement reused for the last_insert_rowid() queries that follow inserts, and for the
     * first-start flag update.
     */
    private Statement stmt;

    /**
     * Fallback rate for assignTax. It is matched exactly against TAXCATEGORIES.RATE whenever one
     * of a product's own rates has no matching row.
     */
    private double rate_tax = .055D;

    /**
     * Products already moved to their local printer ID in this sync, so that a local ID equal to a
     * later printer's master ID does not move them again.
     */
    private final Set<Product> printerMoved = new HashSet<>();

    public DatalogicItems() {
    }

    /*Category = categorie*/
    public List<Category> getCategories() throws SQLException {
        // Keeps only categories that are not removed, not removed by the admin and not hidden.
        // Those with a display time must also have the current local hour within
        // FIRST_PERIOD..END_PERIOD, both ends included. For example, with 11 and 14 the category
        // shows from 11:00 to 14:59. BETWEEN needs the low bound first, so a window written as 22
        // to 2 never matches.
        List<Category> categories = new ArrayList<>();
        pst = connection.prepareStatement("select * from CATEGORIES where REMOVED = 0 AND REMOVED_BY_ADMIN  = 0 AND HIDDEN = 0 AND (HAS_DISPLAY_TIME = 0 OR ( HAS_DISPLAY_TIME = 1 AND strftime('%H','now', 'localtime') between "
                + "FIRST_PERIOD AND END_PERIOD)) ORDER BY ORDER_CATEGORY");
        ResultSet rs = pst.executeQuery();
        while (rs.next())
            categories.add(Category.getCategory(rs));
        rs.close();
        return categories;
    }

    public void updateCategory(Category category) throws SQLException {

        // REF_WEB is not in the SET list, so the key used to find this row in later syncs stays
        // unchanged.
        String SQL = "UPDATE  CATEGORIES SET NAME = ? , ORDER_CATEGORY = ? , REMOVED = ? , HIDDEN = ? , PATH = ? , COLOR = ? , APPLY_DISCOUNT  =?, "
                + "HAS_DISPLAY_TIME = ?, FIRST_PERIOD = ?, END_PERIOD = ?, REMOVED_BY_ADMIN = ? WHERE ID = ?";

        pst = connection.prepareStatement(SQL);

        pst.setString(1, category.getName());
        pst.setInt(2, category.getOrder_category());
        pst.setBoolean(3, category.isRemoved());
        pst.setBoolean(4, category.isHidden());
        pst.setString(5, category.getPath());
        pst.setString(6, category.getColor());
        pst.setBoolean(7, category.isApply_discount());
        pst.setBoolean(8, category.isHas_display_time());
        pst.setInt(9, category.getFirst_period());
        pst.setInt(10, category.getEnd_period());
        pst.setBoolean(11, category.isRemoved_by_admin());
        /*id*/
        pst.setInt(12, category.getId());
        // Updates the row by the local ID that persistCategory has just set on the object.
        pst.executeUpdate();

        // Each product gets this category's local ID before it is persisted, so CATEGORY points at
        // the local row and not at whatever ID the incoming product carried.
        for (Product product : category.getProducts()) {
            product.setCategoryid(category.getId());
            persistProduct(product);
        }

    }

    public void addCategory(Category category) throws SQLException {
        // Autocommit stays off after this call. Writes made after the commit below, such as the
        // products, stay pending until the next commit on the connection.
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO CATEGORIES (NAME, ORDER_CATEGORY, REMOVED, HIDDEN, PATH, COLOR, REF_WEB, APPLY_DISCOUNT, HAS_DISPLAY_TIME, FIRST_PERIOD, END_PERIOD)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);

        pst.setString(1, category.getName());
        pst.setInt(2, category.getOrder_category());
        pst.setBoolean(3, category.isRemoved());
        pst.setBoolean(4, category.isHidden());
        pst.setString(5, category.getPath());
        pst.setString(6, category.getColor());
        pst.setString(7, category.getRef_web());

        pst.setBoolean(8, category.isApply_discount());

        pst.setBoolean(9, category.isHas_display_time());
        pst.setInt(10, category.getFirst_period());
        pst.setInt(11, category.getEnd_period());

        pst.executeUpdate();
        // Stays -1 if last_insert_rowid() returns no row. The cast to int assumes IDs fit in an
        // int.
        long idResult = -1;
        stmt = connection.createStatement();
        // last_insert_rowid() is per connection, so it returns the ID just generated by the insert
        // above on this same connection.
        ResultSet generatedKeys = stmt.executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next())
            idResult = generatedKeys.getLong(1);
        // The new local ID must be on the object before the loop below, which copies it into each
        // product's CATEGORY.
        category.setId((int) idResult);

        connection.commit();
        generatedKeys.close();

        // Products are persisted only after the category row exists, because they reference its
        // ID.
        for (Product product : category.getProducts()) {
            product.setCategoryid(category.getId());
            persistProduct(product);
        }
    }

    /*Produit Items*/
    public List<Product> getProductsByCat(int idCategory) throws SQLException {

        List<Product> products = new ArrayList<>();
        // Unlike getProductCatalogType, this applies no display-time window and no sale-mode flag.
        pst = connection.prepareStatement("select * from PRODUCTS where REMOVED = 0 AND REMOVED_BY_ADMIN = 0 AND HIDDEN = 0 AND CATEGORY = ?");

        pst.setInt(1, idCategory);
        ResultSet rs = pst.executeQuery();
        while (rs.next())
            products.add(Product.getProduct(rs));
        rs.close();

        return products;
    }

    public void addProduct(Product product) throws SQLException {

        connection.setAutoCommit(false);
        // Forty-nine placeholders in column order. The weight goes into the column named EIGHT,
        // and REF_WEB is set here, which persistProduct later uses to find the row.
        String SQL = "INSERT INTO PRODUCTS (CODE, NAME, PRICEBUY, PRICESELL, CATEGORY, TAXCAT, ORDER_ITEM, SP, EMP, LV, BAR, TERASSE, HAPPY_HOUR, "
                + "PRICE_SP, PRICE_EMP, PRICE_LV, PRICE_BAR, PRICE_TERASSE, PRICE_HAPPY, REMOVED, HIDDEN, MENU, PATH, PREPARED, PRINTER, "
                + "MANY_SIZE, DIFFERENT_PRICE, COLOR, TAXEMP, TAXLV, LABEL, PRINTER_LABEL, DISPLAY_KITCHEN, OPTION_FREE, SPECIAL_OPTION, "
                + "NUMBER_LINE, NUMBER_COLUMN, MAX_LINE, ADDITIONAL_SALE, MOMENT_PRODUCT, QUANTITY, REF_WEB, UNIT, EIGHT, EXTRA_UNIT, "
                + "APPLY_DISCOUNT, HAS_DISPLAY_TIME, FIRST_PERIOD, END_PERIOD) VALUES ("
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                + "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, "
                + "?, ?, ?, ?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);

        pst.setString(1, product.getCode());
        pst.setString(2, product.getName());
        pst.setDouble(3, product.getPrice_buy());
        pst.setDouble(4, product.getPrice_sell());
        pst.setInt(5, product.getCategoryid());
        pst.setString(6, product.getTaxcategoryid());
        pst.setInt(7, product.getOrder_item());
        pst.setBoolean(8, product.getSp());
        pst.setBoolean(9, product.getEmp());
        pst.setBoolean(10, product.getLv());
        pst.setBoolean(11, product.getBar());
        pst.setBoolean(12, product.getTerasse());
        pst.setBoolean(13, product.getHappy_hour());
        pst.setDouble(14, product.getPrice_sp());
        pst.setDouble(15, product.getPrice_emp());
        pst.setDouble(16, product.getPrice_lv());
        pst.setDouble(17, product.getPrice_bar());
        pst.setDouble(18, product.getPrice_terasse());
        pst.setDouble(19, product.getPrice_happy_hour());
        pst.setBoolean(20, product.isRemoved());
        pst.setBoolean(21, product.isHidden());
        pst.setBoolean(22, product.isMenu());
        pst.setString(23, product.getPath());
        pst.setBoolean(24, product.isPrepared());
        pst.setInt(25, product.getPrinterID());
        pst.setBoolean(26, product.isMany_size());
        pst.setBoolean(27, product.isDifferent_price());
        pst.setString(28, product.getColor());
        pst.setString(29, product.getTaxemp());
        pst.setString(30, product.getTaxlv());
        pst.setBoolean(31, product.isHasLabel());
        pst.setInt(32, product.getPrinterLabel());
        pst.setInt(33, product.getDisplayKitchen());
        pst.setInt(34, product.getOption_free());
        pst.setBoolean(35, product.isSpecial_option());
        pst.setInt(36, product.getNumber_line());
        pst.setInt(37, product.getNumber_column());
        pst.setInt(38, product.getMax_line());
        pst.setBoolean(39, product.isAdditional_sale());
        pst.setBoolean(40, product.isMoment_product());
        pst.setDouble(41, product.getQuantity());
        pst.setString(42, product.getRef_web());
        pst.setString(43, product.getUnit());
        pst.setDouble(44, product.getWeight());
        pst.setString(45, product.getExtra_unit());
        pst.setBoolean(46, product.isApply_discount());

        pst.setBoolean(47, product.isHas_display_time());
        pst.setInt(48, product.getFirst_period());
        pst.setInt(49, product.getEnd_period());

        // The generated ID is read right after this insert, before any child row is written,
        // because sizes, ingredients and supplements all reference it.
        pst.executeUpdate();
        long idResult = -1;

        stmt = connection.createStatement();
        ResultSet generatedKeys = stmt.executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next())
            idResult = generatedKeys.getLong(1);
        connection.commit();
        generatedKeys.close();
        // Set after the commit. Child inserts below are not committed here and wait for the next
        // commit on the connection.
        product.setId((int) idResult);

        // **** add sizes *** //
        if (product.getListSizes() != null && product.getListSizes().size() > 0) {
            for (ProductSize productSize : product.getListSizes()) {
                productSize.setIdProduct(product.getId());
                addProduct_Size(productSize);
            }
        }
        // **** add ingredient *** //
        if (product.getIngredients() != null && product.getIngredients().size() > 0) {
            // Each ingredient's ID is treated as a SUPPLEMENT_ITEM REF_WEB by addItemIngredient,
            // so the supplement items must already be stored, which persistGlobal ensures by
            // persisting supplements before categories.
            for (SupplementItem ingredient : product.getIngredients())
                addItemIngredient(ingredient, product.getId());
        }

        // **** add supplement *** //
        if (product.getSupplements() != null && product.getSupplements().size() > 0) {
            // As with ingredients, each supplement's ID is resolved as a SUPPLEMENT REF_WEB, so
            // supplements are persisted first.
            for (SupplementProduct supplement : product.getSupplements())
                addItemSupplement(supplement, product.getId());
        }
    }

    public void updateProduct(Product product) throws SQLException {

        // Fifty placeholders. REF_WEB is not updated and, unlike the insert, REMOVED_BY_ADMIN is
        // written, at position 49. Position 42 is UNIT here, so the indexes do not line up with
        // addProduct past 41.
        String SQL = "UPDATE  PRODUCTS SET CODE = ? , NAME = ? , PRICEBUY = ? , PRICESELL = ? , CATEGORY = ? , TAXCAT = ? , ORDER_ITEM = ? , SP = ? , "
                + "EMP = ? , LV = ? , BAR = ? , TERASSE = ? , HAPPY_HOUR = ? , PRICE_SP = ? , PRICE_EMP = ? , PRICE_LV = ? , PRICE_BAR = ? , "
                + "PRICE_TERASSE = ? , PRICE_HAPPY = ? , REMOVED = ? , HIDDEN = ? , MENU = ? , PATH = ? , PREPARED = ? , PRINTER = ? , MANY_SIZE = ? , "
                + "DIFFERENT_PRICE = ? , COLOR = ? , TAXEMP = ? , TAXLV = ? , LABEL = ? , PRINTER_LABEL = ? , DISPLAY_KITCHEN = ? , OPTION_FREE = ? , "
                + "SPECIAL_OPTION = ? , NUMBER_LINE = ? , NUMBER_COLUMN = ? , MAX_LINE = ? , ADDITIONAL_SALE = ? , MOMENT_PRODUCT = ? , QUANTITY = ? , "
                + "UNIT = ? , EIGHT = ? , EXTRA_UNIT = ?, APPLY_DISCOUNT = ?, HAS_DISPLAY_TIME = ?, FIRST_PERIOD = ?, END_PERIOD = ?, REMOVED_BY_ADMIN = ? "
                + "WHERE ID = ?";

        pst = connection.prepareStatement(SQL);

        pst.setString(1, product.getCode());
        pst.setString(2, product.getName());
        pst.setDouble(3, product.getPrice_buy());
        pst.setDouble(4, product.getPrice_sell());
        pst.setInt(5, product.getCategoryid());
        pst.setString(6, product.getTaxcategoryid());
        pst.setInt(7, product.getOrder_item());
        pst.setBoolean(8, product.getSp());
        pst.setBoolean(9, product.getEmp());
        pst.setBoolean(10, product.getLv());
        pst.setBoolean(11, product.getBar());
        pst.setBoolean(12, product.getTerasse());
        pst.setBoolean(13, product.getHappy_hour());
        pst.setDouble(14, product.getPrice_sp());
        pst.setDouble(15, product.getPrice_emp());
        pst.setDouble(16, product.getPrice_lv());
        pst.setDouble(17, product.getPrice_bar());
        pst.setDouble(18, product.getPrice_terasse());
        pst.setDouble(19, product.getPrice_happy_hour());
        pst.setBoolean(20, product.isRemoved());
        pst.setBoolean(21, product.isHidden());
        pst.setBoolean(22, product.isMenu());
        pst.setString(23, product.getPath());
        pst.setBoolean(24, product.isPrepared());
        pst.setInt(25, product.getPrinterID());
        pst.setBoolean(26, product.isMany_size());
        pst.setBoolean(27, product.isDifferent_price());
        pst.setString(28, product.getColor());
        pst.setString(29, product.getTaxemp());
        pst.setString(30, product.getTaxlv());
        pst.setBoolean(31, product.isHasLabel());
        pst.setInt(32, product.getPrinterLabel());
        pst.setInt(33, product.getDisplayKitchen());
        pst.setInt(34, product.getOption_free());
        pst.setBoolean(35, product.isSpecial_option());
        pst.setInt(36, product.getNumber_line());
        pst.setInt(37, product.getNumber_column());
        pst.setInt(38, product.getMax_line());
        pst.setBoolean(39, product.isAdditional_sale());
        pst.setBoolean(40, product.isMoment_product());
        pst.setDouble(41, product.getQuantity());
        pst.setString(42, product.getUnit());
        pst.setDouble(43, product.getWeight());
        pst.setString(44, product.getExtra_unit());
        pst.setBoolean(45, product.isApply_discount());

        pst.setBoolean(46, product.isHas_display_time());
        pst.setInt(47, product.getFirst_period());
        pst.setInt(48, product.getEnd_period());

        pst.setBoolean(49, product.isRemoved_by_admin());
        // The local ID set by persistProduct; the incoming object's own ID is not used as the key.
        pst.setInt(50, product.getId());

        pst.executeUpdate();

        // **** change sizes *** //
        changeSizeOfProduct(product);
        // **** change ingredient *** //
        changeProductIngredient(product);
        // **** change supplement *** //
        changeProductSupplement(product);
    }

    private int getCategory(String ref_web) throws SQLException {
        // Resolves a master reference to a local category ID. It returns -1 when no row matches
        // and the first row's ID if several share the REF_WEB.
        pst = connection.prepareStatement("SELECT ID FROM CATEGORIES WHERE REF_WEB = ? ");
        pst.setString(1, ref_web);
        ResultSet res = pst.executeQuery();
        int idCategory = -1;
        if (res.next())
            idCategory = res.getInt("ID");
        res.close();
        return idCategory;
    }

    private int getProduct(String ref_web) throws SQLException {
        // Same lookup for products. addCarteItem, updateCarte and updateCarteItem also use it to
        // turn an incoming product reference into a local ID.
        pst = connection.prepareStatement("SELECT ID FROM PRODUCTS WHERE REF_WEB = ? ");
        pst.setString(1, ref_web);
        ResultSet res = pst.executeQuery();
        int idProduct = -1;
        if (res.next())
            idProduct = res.getInt("ID");
        res.close();
        return idProduct;
    }
    // ++++++++++++++++++++++++++++ Persist +++++++++++++++++++++++ //

    private void persistCategory(Category category) throws SQLException {
        // An existing row is always updated, even when removed by the admin, so the flag reaches
        // the local table. A category not yet stored is inserted only when not flagged removed by
        // the admin.
        int idCategory = getCategory(category.getRef_web());
        if (idCategory != -1) {
            category.setId(idCategory);
            updateCategory(category);
        } else if (!category.isRemoved_by_admin())
            addCategory(category);
    }

    private void persistProduct(Product product) throws SQLException {
        // Same rule as persistCategory. An admin-removed product that was never stored is not
        // created, so later lookups of its REF_WEB return -1.
        int idProduct = getProduct(product.getRef_web());
        if (idProduct != -1) {
            product.setId(idProduct);
            updateProduct(product);
        } else if (!product.isRemoved_by_admin())
            addProduct(product);
    }
    // ++++++++++++++++++++++++++++ Persist Global data From master to slave +++++++++++++++++++++++ //

    public void persistGlobal(Object infos[], String ip_address) throws SQLException {
        // Expected layout of infos: 0 is the category map, 1 the printer list, 2 the brand (may be
        // null), 3 the supplement list and 4 the carte list. The generic casts are unchecked, so a
        // wrong element type only fails later when an element is used.
        HashMap<Integer, Category> categories = (HashMap<Integer, Category>) infos[0];
        List<Printer> printers = (List<Printer>) infos[1];
        MarqueNFC marque = (MarqueNFC) infos[2];
        List<Supplement> supplements = (List<Supplement>) infos[3];
        List<Carte> cartes = (List<Carte>) infos[4];
        // Tax IDs are assigned next, before anything is written, because the product inserts and
        // updates store TAXCAT, TAXEMP and TAXLV from the objects.
        connection.setAutoCommit(false);
        // assign tax to products
        assignTaxToProduct(categories);
        // persist printer
        printerMoved.clear();
        // Printers go before categories because persistPrinter rewrites each product's printer ID
        // in memory to the local printer ID, and the product rows must be written with those IDs.
        // printerMoved is cleared just before so the one-move guard covers this sync only.
        for (Printer printer : printers)
            persistPrinter(printer, categories);

        // persist supplement from which ingredient is composed
        for (Supplement supplement : supplements)
            persistSupplement(supplement);

        // Categories, and with them products, come after supplements because product ingredient
        // and supplement links look up SUPPLEMENT_ITEM and SUPPLEMENT rows by REF_WEB, which must
        // exist first.
        for (Category category : categories.values())
            persistCategory(category);
        // persist carte

        for (Carte carte : cartes)
            persistCarte(carte);
        // Runs after both categories and cartes. Products need their local IDs, set by
        // persistProduct, and changeCarteMenu resolves carte references through CARTE.REF_WEB,
        // which persistCarte has just filled.
        for (Category category : categories.values()) {
            // ADD CARTE TO PRODUCT
            for (Product product : category.getProducts())
                changeCarteMenu(product);
        }
        // persist marque

        if (marque != null)
            persistMarque(marque);
        // FIRST_START is 1 on the first sync only. After it is set to 0, later syncs skip this
        // block.
        if (checkSync() == 1) {
            // change first start to 0
            stmt = connection.createStatement();
            // Runs only when checkSync reads 1, so the master IP is stored once, together with
            // clearing the flag.
            stmt.executeUpdate("UPDATE APPLICATION SET FIRST_START = 0");
            // persist ip
            persistIpAddress(ip_address);
        }
        // Autocommit is off, so writes done since the last commit inside an add method are
        // committed here, on every sync.
        connection.commit();

        // Console marker that the whole sync finished without an exception.
        System.out.println("++++ end synchro data");
    }

    // ++++++++++++++++++++++++ Assign Tax to product ++++++++++++++++ //
    private void assignTaxToProduct(HashMap<Integer, Category> categories) throws SQLException {

        // Only delegates to assignTax with the same map.
        assignTax(categories);
    }

    public void addProduct_Size(ProductSize productSize) throws SQLException {

        // Not committed here; the row becomes durable at the next commit on the connection,
        // normally the one at the end of persistGlobal.
        String SQL = "INSERT INTO PRODUCTS_SIZE (NAME_SIZE, LABEL_SIZE, PRICE, PRICE_SP, PRICE_EMP, PRICE_LV, PRICE_BAR, PRICE_TERASSE,"
                + " PRICE_HAPPY_HOUR, PRODUCT, REF_WEB) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setString(1, productSize.getName());
        pst.setString(2, productSize.getLabel_size());
        pst.setDouble(3, productSize.getPrice());
        pst.setDouble(4, productSize.getPrice_sp());
        pst.setDouble(5, productSize.getPrice_emp());
        pst.setDouble(6, productSize.getPrice_lv());
        pst.setDouble(7, productSize.getPrice_bar());
        pst.setDouble(8, productSize.getPrice_terasse());
        pst.setDouble(9, productSize.getPrice_happy_hour());
        pst.setInt(10, productSize.getIdProduct());
        pst.setString(11, productSize.getRef_web());

        pst.executeUpdate();

    }

    public void updateProduct_Size(ProductSize productSize) throws SQLException {

        // PRODUCT and REF_WEB are left as they are; only names, labels and the seven prices
        // change, keyed by the local size ID.
        String SQL = "UPDATE PRODUCTS_SIZE SET NAME_SIZE = ?, LABEL_SIZE = ?, PRICE = ?, PRICE_SP = ?, PRICE_EMP = ?, PRICE_LV = ?, PRICE_BAR = ?,"
                + " PRICE_TERASSE = ?, PRICE_HAPPY_HOUR = ? WHERE ID = ?";

        // Generated keys are requested but never read.
        pst = connection.prepareStatement(SQL, Statement.RETURN_GENERATED_KEYS);

        pst.setString(1, productSize.getName());
        pst.setString(2, productSize.getLabel_size());
        pst.setDouble(3, productSize.getPrice());
        pst.setDouble(4, productSize.getPrice_sp());
        pst.setDouble(5, productSize.getPrice_emp());
        pst.setDouble(6, productSize.getPrice_lv());
        pst.setDouble(7, productSize.getPrice_bar());
        pst.setDouble(8, productSize.getPrice_terasse());
        pst.setDouble(9, productSize.getPrice_happy_hour());
        pst.setInt(10, productSize.getId());

        pst.executeUpdate();

    }

    /**
     * Sizes already stored for this product (found by REF_WEB) are updated. New ones are inserted
     * with this product's ID.
     */
    private void changeSizeOfProduct(Product product) throws SQLException {
        // A null or empty list leaves stored sizes as they are. Sizes stored locally but absent
        // from the incoming list are kept, since nothing here deletes.
        if (product.getListSizes() != null && product.getListSizes().size() > 0) {
            // insert sizes
            for (ProductSize productSize : product.getListSizes()) {
                int idProductSize = getProductSize(productSize.getRef_web(), product.getId());
                if (idProductSize != -1) {
                    productSize.setId(idProductSize);
                    updateProduct_Size(productSize);
                } else {
                    // New sizes get this product's local ID as PRODUCT, replacing whatever the
                    // incoming object held.
                    productSize.setIdProduct(product.getId());
                    addProduct_Size(productSize);

                }
            }
        }
    }

    /**
     * Returns -1 when no size of this product has this REF_WEB. Every product has the sizes
     * "junior", "senior" and "mega".
     */
    private int getProductSize(String ref_web, int idProduct) throws SQLException {
        // The match is scoped to the product, so the same REF_WEB under two products gives two
        // separate rows.
        pst = connection.prepareStatement("SELECT ID FROM PRODUCTS_SIZE WHERE REF_WEB = ? AND PRODUCT = ? ");
        pst.setString(1, ref_web);
        pst.setInt(2, idProduct);
        ResultSet res = pst.executeQuery();
        int idProductSize = -1;
        if (res.next())
            idProductSize = res.getInt("ID");
        res.close();
        return idProductSize;
    }

    public int checkSync() throws SQLException {

        // Uses its own local statement rather than the shared fields.
        Statement st = connection.createStatement();
        ResultSet res = st.executeQuery("Select FIRST_START from APPLICATION");
        // Defaults to 1 when APPLICATION has no row, so an empty table is treated as a first
        // start.
        int first_start = 1;
        if (res.next())
            first_start = res.getInt("FIRST_START");
        res.close();
        return first_start;
    }

    public List<Product> getProductCatalogType(int idCategory, String type) throws SQLException {
        String request2 = "";
        // The type picks one of six fixed flag conditions, so only these constants, never the
        // caller's text, are appended to the SQL. Example: "bar" adds "BAR= 1".
        switch (type) {
            case "sp":
                request2 = "SP= 1";
                break;
            case "emp":
                request2 = "EMP= 1";
                break;
            case "lv":
                request2 = "LV= 1";
                break;
            case "bar":
                request2 = "BAR= 1";
                break;
            case "terasse":
                request2 = "TERASSE= 1";
                break;
            case "happy_hour":
                request2 = "HAPPY_HOUR= 1";
                break;
        }
        List<Product> products = new ArrayList<>();

        // Adds the same display-hour window as getCategories on top of the removed, hidden and
        // category filters.
        pst = connection.prepareStatement("select * from PRODUCTS where REMOVED = 0 AND REMOVED_BY_ADMIN = 0 AND HIDDEN = 0 AND CATEGORY = ? " + "AND (HAS_DISPLAY_TIME = 0 OR ( HAS_DISPLAY_TIME = 1 AND strftime('%H','now', 'localtime') between FIRST_PERIOD AND END_PERIOD)) AND "
                + request2);
        pst.setInt(1, idCategory);

        ResultSet rs = pst.executeQuery();

        while (rs.next()) {
            products.add(Product.getProduct(rs));
        }

        rs.close();

        return products;
    }

    private int getPrinter(String ref_web) throws SQLException {
        // Resolves a printer's master reference to a local ID, or -1. This lookup closes its
        // statement after use.
        pst = connection.prepareStatement("SELECT ID FROM PRINTER WHERE REF_WEB = ? ");
        pst.setString(1, ref_web);
        ResultSet res = pst.executeQuery();
        int idPrinter = -1;
        if (res.next())
            idPrinter = res.getInt("ID");
        res.close();
        pst.close();
        System.out.println("idPrinter : " + idPrinter);
        return idPrinter;
    }

    private void updatePrinter(Printer printer, HashMap<Integer, Category> categories) throws SQLException {
        // Console trace of the local ID that persistPrinter has just set.
        System.out.println("id printer : " + printer.getId());
        String SQL = "UPDATE  PRINTER SET NAME = ?, NAME_PRINTER = ?, TYPE = ?, IP = ?, WITH_TICKET = ?, NUMBER_TICKET = ?, TYPE_PRINTER = ?, "
                + "PORT = ?, BAUD_RATE = ?, MODEL = ? WHERE ID = ?";

        pst = connection.prepareStatement(SQL);

        pst.setString(1, printer.getName());
        pst.setString(2, printer.getNamePrinter());
        pst.setString(3, printer.getType());
        pst.setString(4, printer.getIp());
        // The width value goes into the WITH_TICKET column and the number into NUMBER_TICKET, in
        // the same order as addPrinter.
        pst.setInt(5, printer.getWidth());
        pst.setInt(6, printer.getNumber());
        pst.setString(7, printer.getTypePrinter());
        pst.setString(8, printer.getPort());
        pst.setString(9, printer.getBaud_rate());
        pst.setString(10, printer.getModel());
        pst.setInt(11, printer.getId());
        pst.executeUpdate();

        for (Category value : categories.values()) {
            for (Product product : value.getProducts()) {
                // Incoming products name their printer by the master ID, which equals this
                // printer's REF_WEB, so a product whose printer ID equals the parsed REF_WEB is
                // moved to the local ID. printerMoved.add returns false for a product already
                // moved, so a product moved from 3 to local 5 is not moved again when a later
                // printer has REF_WEB 5. A non-numeric REF_WEB throws NumberFormatException.
                if (product.getPrinterID() == Integer.parseInt(printer.getRef_web()) && printerMoved.add(product)) {
                    product.setPrinterID(printer.getId());
                }
            }
        }

    }

    private void addPrinter(Printer printer, HashMap<Integer, Category> categories) throws SQLException {
        // Autocommit stays off after this, and the commit below also covers earlier pending writes
        // on the connection.
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO PRINTER (NAME, TYPE, IP, WITH_TICKET, NUMBER_TICKET, TYPE_PRINTER, REF_WEB, NAME_PRINTER, PORT, BAUD_RATE, MODEL)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);

        pst.setString(1, printer.getName());
        pst.setString(2, printer.getType());
        pst.setString(3, printer.getIp());
        pst.setInt(4, printer.getWidth());
        pst.setInt(5, printer.getNumber());
        pst.setString(6, printer.getTypePrinter());
        // The incoming REF_WEB is stored so the next sync finds this printer through getPrinter
        // and takes the update path.
        pst.setString(7, printer.getRef_web());
        pst.setString(8, printer.getNamePrinter());
        pst.setString(9, printer.getPort());
        pst.setString(10, printer.getBaud_rate());
        pst.setString(11, printer.getModel());

        pst.executeUpdate();
        long idResult = -1;
        stmt = connection.createStatement();
        ResultSet generatedKeys = stmt.executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next())
            idResult = generatedKeys.getLong(1);
        connection.commit();
        generatedKeys.close();
        for (Category value : categories.values()) {
            for (Product product : value.getProducts()) {
                // Here the match is against the incoming printer's own ID rather than its parsed
                // REF_WEB, and matching products take the new local row ID. If last_insert_rowid()
                // gave no row, they would get -1.
                if (product.getPrinterID() == printer.getId() && printerMoved.add(product)) {
                    product.setPrinterID((int) idResult);
                }
            }
        }
    }

    public Printer getPrinterById(int id) throws SQLException {
        // Returns null when no printer has this ID.
        pst = connection.prepareStatement("select * from PRINTER where ID = ?");
        pst.setInt(1, id);

        ResultSet rs = pst.executeQuery();
        Printer printer = null;
        if (rs.next())
            printer = Printer.getPrinter(rs);
        rs.close();
        return printer;
    }

    public Product getProductById(int product_id) throws SQLException {
        // Returns null when no product has this ID.
        pst = connection.prepareStatement("select * from PRODUCTS where ID = ?");

        pst.setInt(1, product_id);
        ResultSet rs = pst.executeQuery();
        Product product = null;
        if (rs.next())
            product = Product.getProduct(rs);

        rs.close();

        return product;
    }

    public List<Product> getProductByIdCarte(int idCarte) throws SQLException {

        // Lists the non-menu, visible, not removed products of a carte in ORDER_ITEM order. PRICE
        // comes from CARTE_ITEM, so the carte's price replaces the product's own, and
        // getProductCarte maps only the selected columns.
        pst = connection.prepareStatement("SELECT P.ID, P.NAME, C.PRICE, P.CATEGORY, P.PREPARED,P.PRINTER, P.LABEL, P.PRINTER_LABEL, "
                + "P.DISPLAY_KITCHEN , P.REF_WEB FROM PRODUCTS P, CARTE_ITEM C WHERE P.ID = C.id_item AND C.id_carte = ? AND P.hidden = 0 AND "
                + "P.removed = 0 AND P.REMOVED_BY_ADMIN = 0 AND P.menu = 0 ORDER BY  P.order_item");

        pst.setInt(1, idCarte);
        ResultSet rs = pst.executeQuery();
        List<Product> products = new ArrayList<>();
        while (rs.next())
            products.add(Product.getProductCarte(rs));
        rs.close();
        return products;

    }

    private void persistPrinter(Printer printer, HashMap<Integer, Category> categories) throws SQLException {
        // Unlike the other persist methods, printers have no removal flag check, so a printer
        // missing locally is always inserted.
        int idPrinter = getPrinter(printer.getRef_web());
        if (idPrinter != -1) {
            printer.setId(idPrinter);
            updatePrinter(printer, categories);
        } else
            addPrinter(printer, categories);
    }

    public MarqueNFC getMarqueNFC() throws SQLException {
        // Reads only the first row; returns null when the table is empty, which persistMarque
        // treats as "insert".
        pst = connection.prepareStatement("select * from MARQUE_NFC ");

        ResultSet rs = pst.executeQuery();
        MarqueNFC marqueNFC = null;
        if (rs.next())
            marqueNFC = MarqueNFC.getMarque(rs);
        rs.close();
        return marqueNFC;
    }

    private void addMarque(MarqueNFC marque) throws SQLException {
        // Not committed here; the final commit in persistGlobal makes it durable.
        String SQL = "INSERT INTO MARQUE_NFC (SIRET, TVAINTRA, CODENAF, COMPANY, ADDRESS1, ZIPCODE, CITY, COUNTRY)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);

        pst.setString(1, marque.getSiret());
        pst.setString(2, marque.getIntraTVA());
        pst.setString(3, marque.getCodeNAF());
        pst.setString(4, marque.getCompany());
        pst.setString(5, marque.getAdresse1());
        pst.setString(6, marque.getZipCode());
        pst.setString(7, marque.getCity());
        pst.setString(8, marque.getCountry());

        pst.executeUpdate();

    }

    private void persistIpAddress(String ip_address) throws SQLException {

        // Always writes to the APPLICATION row with ID 1.
        String SQL = "UPDATE  APPLICATION SET IP_MASTER = ? WHERE ID = ?";
        pst = connection.prepareStatement(SQL);

        pst.setString(1, ip_address);
        pst.setInt(2, 1);
        pst.executeUpdate();
    }

    private void persistMarque(MarqueNFC marque) throws SQLException {
        // Presence of any brand row chooses update, otherwise insert, so at most one row is
        // created through this path.
        if (getMarqueNFC() != null) // update
        {
            updateMarque(marque);
        } else
            addMarque(marque);
    }

    private void updateMarque(MarqueNFC marque) throws SQLException {

        // Targets the row with ID 1, so it relies on the single row that getMarqueNFC found having
        // that ID.
        String SQL = "UPDATE MARQUE_NFC SET SIRET =? , TVAINTRA =? , CODENAF =? , COMPANY =? , ADDRESS1 =? , ZIPCODE =? , CITY =? , COUNTRY  =?  WHERE  ID = ?";
        pst = connection.prepareStatement(SQL);

        pst.setString(1, marque.getSiret());
        pst.setString(2, marque.getIntraTVA());
        pst.setString(3, marque.getCodeNAF());
        pst.setString(4, marque.getCompany());
        pst.setString(5, marque.getAdresse1());
        pst.setString(6, marque.getZipCode());
        pst.setString(7, marque.getCity());
        pst.setString(8, marque.getCountry());
        pst.setInt(9, 1);

        pst.executeUpdate();
    }

    public Taxe getTaxeById(String id) throws SQLException {
        // TAXCATEGORIES IDs are strings, matching the string TAXCAT, TAXEMP and TAXLV values set
        // on products.
        pst = connection.prepareStatement("select * from TAXCATEGORIES where ID = ? ");
        pst.setString(1, id);

        ResultSet rs = pst.executeQuery();
        Taxe taxe = null;

        if (rs.next())
            taxe = Taxe.getTaxe(rs);
        rs.close();
        return taxe;
    }

    public Taxe getTaxeByRate(double rate) throws SQLException {
        // Matches RATE by exact double equality, so the stored rate must equal the product's rate
        // exactly. Returns the first match or null, and closes its statement.
        pst = connection.prepareStatement("select * from TAXCATEGORIES where RATE = ? ");

        pst.setDouble(1, rate);
        ResultSet rs = pst.executeQuery();
        Taxe taxe = null;

        if (rs.next())
            taxe = Taxe.getTaxe(rs);
        rs.close();
        pst.close();
        return taxe;
    }

    // assign tax to product :
    private void assignTax(HashMap<Integer, Category> categories) throws SQLException {
        // For each product, three rates (main, EMP and LV) are each resolved to a tax ID. If a
        // rate has no row, the fallback rate_tax is tried; if that also has none, the product
        // keeps the tax ID it already had. Example: a rate of 0.2 with no such row, while a row
        // with the fallback rate exists, yields that fallback row's ID. Runs two to six queries
        // per product.
        for (Category category : categories.values()) {
            for (Product product : category.getProducts()) {
                Taxe tax = getTaxeByRate(product.getRate_tax());
                if (tax == null)
                    tax = getTaxeByRate(rate_tax);
                if (tax != null) {
                    product.setTaxcategoryid(tax.getId());
                }
                Taxe tax_emp = getTaxeByRate(product.getRate_tax_emp());
                if (tax_emp == null)
                    tax_emp = getTaxeByRate(rate_tax);
                if (tax_emp != null) {
                    product.setTaxemp(tax_emp.getId());
                }

                Taxe tax_lv = getTaxeByRate(product.getRate_tax_lv());
                if (tax_lv == null)
                    tax_lv = getTaxeByRate(rate_tax);
                if (tax_lv != null) {
                    product.setTaxlv(tax_lv.getId());
                }

            }
        }
    }

    private void addSupplementItem(SupplementItem supplementItem) throws SQLException {
        // Commits after each item, so every supplement item is durable as soon as it is inserted.
        // REMOVED_BY_ADMIN is left to the table default.
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO SUPPLEMENT_ITEM (NAME, PRICE, PRICE_JUNIOR, PRICE_SENIOR, PRICE_MEGA, PRICE_SIZE1, "
                + "PRICE_SIZE2, PRICE_SIZE3,ID_SUPPLEMENT,REMOVED,ORDER_ITEM,MANY_SIZE,PATH,REF_WEB)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

        pst = connection.prepareStatement(SQL);

        pst.setString(1, supplementItem.getName());
        pst.setDouble(2, supplementItem.getPrice());
        pst.setDouble(3, supplementItem.getPrice_junior());
        pst.setDouble(4, supplementItem.getPrice_senior());
        pst.setDouble(5, supplementItem.getPrice_mega());
        pst.setDouble(6, supplementItem.getPrice_size1());
        pst.setDouble(7, supplementItem.getPrice_size2());
        pst.setDouble(8, supplementItem.getPrice_size3());
        // Must already hold the local supplement ID; addSupplement and updateSupplement set it
        // before calling.
        pst.setInt(9, supplementItem.getId_supplement());
        pst.setBoolean(10, supplementItem.isRemoved());
        pst.setInt(11, supplementItem.getOrder_item());
        pst.setBoolean(12, supplementItem.isMany_size());
        pst.setString(13, supplementItem.getPath());
        pst.setString(14, supplementItem.getRef_web());
        pst.executeUpdate();
        connection.commit();

    }

    private void addItemIngredient(SupplementItem item, int idproduct) throws SQLException {
        // The incoming item's ID is used as the SUPPLEMENT_ITEM REF_WEB to find the local item,
        // and the link row is written with that local ID. There is no duplicate check; callers
        // only add links not already stored.
        int id_ingredient = getSupplementItem(String.valueOf(item.getId()));
        String SQL = "INSERT INTO ITEM_INGREDIENTS (ID_SUPPLEMENT_ITEM, ID_ITEM) VALUES (?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, id_ingredient);
        pst.setInt(2, idproduct);
        pst.executeUpdate();
    }

    private void addItemSupplement(SupplementProduct supplementProduct, int idProduct) throws SQLException {
        // The incoming supplement's ID is resolved as a SUPPLEMENT REF_WEB, and the FREE_ABLE and
        // SEPARATE flags are stored per product link.
        int id_supplement = getSupplement(String.valueOf(supplementProduct.getId()));
        String SQL = "INSERT INTO ITEM_SUPPLEMENTS (ID_SUPPLEMENT, ID_ITEM, FREE_ABLE, SEPARATE) VALUES (?, ?, ?, ?)";

        pst = connection.prepareStatement(SQL);

        pst.setInt(1, id_supplement);
        pst.setInt(2, idProduct);
        pst.setBoolean(3, supplementProduct.isFree_able());
        pst.setBoolean(4, supplementProduct.isSeparate());

        pst.executeUpdate();

    }

    private int getSupplementItem(String ref_web) throws SQLException {
        // Returns the local ID or -1. It is called with both REF_WEB values and incoming IDs
        // turned into strings.
        pst = connection.prepareStatement("SELECT ID FROM SUPPLEMENT_ITEM WHERE REF_WEB = ? ");
        pst.setString(1, ref_web);
        ResultSet res = pst.executeQuery();
        int idSupplementItem = -1;
        if (res.next())
            idSupplementItem = res.getInt("ID");
        res.close();
        return idSupplementItem;
    }

    private int getSupplement(String ref_web) throws SQLException {
        // Returns the local supplement ID for a master reference, or -1.
        pst = connection.prepareStatement("SELECT ID FROM SUPPLEMENT WHERE REF_WEB = ? ");
        pst.setString(1, ref_web);
        ResultSet res = pst.executeQuery();
        int idSupplement = -1;
        if (res.next())
            idSupplement = res.getInt("ID");
        res.close();
        return idSupplement;
    }

    private int getCarte(String ref_web) throws SQLException {
        // Returns the local carte ID for a master reference, or -1. changeCarteMenu, addCarteMenu
        // and updateCarteMenu all go through it.
        pst = connection.prepareStatement("SELECT ID FROM CARTE WHERE REF_WEB = ? ");
        pst.setString(1, ref_web);
        ResultSet res = pst.executeQuery();
        int idCarte = -1;
        if (res.next())
            idCarte = res.getInt("ID");
        res.close();
        return idCarte;
    }

    public void updateSupplementItem(SupplementItem supplementItem) throws SQLException {

        // REF_WEB is written back with the incoming value and REMOVED_BY_ADMIN is updated, keyed
        // by the local ID that persistSupplementItem set.
        String SQL = "UPDATE  SUPPLEMENT_ITEM SET NAME = ? , PRICE  = ? , PRICE_JUNIOR = ? , PRICE_SENIOR = ? , "
                + "PRICE_MEGA = ? , PRICE_SIZE1 = ? , PRICE_SIZE2  =?, PRICE_SIZE3 = ?,ID_SUPPLEMENT = ?, REMOVED = ?,ORDER_ITEM = ?,MANY_SIZE = ?,PATH = ?,REF_WEB = ?, REMOVED_BY_ADMIN = ?"
                + " WHERE ID = ?";

        pst = connection.prepareStatement(SQL);

        pst.setString(1, supplementItem.getName());
        pst.setDouble(2, supplementItem.getPrice());
        pst.setDouble(3, supplementItem.getPrice_junior());
        pst.setDouble(4, supplementItem.getPrice_senior());
        pst.setDouble(5, supplementItem.getPrice_mega());
        pst.setDouble(6, supplementItem.getPrice_size1());
        pst.setDouble(7, supplementItem.getPrice_size2());
        pst.setDouble(8, supplementItem.getPrice_size3());
        pst.setInt(9, supplementItem.getId_supplement());
        pst.setBoolean(10, supplementItem.isRemoved());
        pst.setInt(11, supplementItem.getOrder_item());
        pst.setBoolean(12, supplementItem.isMany_size());
        pst.setString(13, supplementItem.getPath());
        pst.setString(14, supplementItem.getRef_web());
        pst.setBoolean(15, supplementItem.isRemoved_by_admin());
        pst.setInt(16, supplementItem.getId());
        pst.executeUpdate();
    }

    public void updateSupplement(Supplement supplement) throws SQLException {

        // REF_WEB and REMOVED_BY_ADMIN are written along with the display settings, keyed by the
        // local ID.
        String SQL = "UPDATE  SUPPLEMENT SET NAME = ? , HAS_OPTIONS = ?, IS_BOLD = ? , MIN_OPTIONS = ? , MAX_OPTIONS = ? , IS_INGREDIENT = ? , "
                + "REMOVED = ? , ORDER_SUPPLEMENT = ? ,COLOR = ?,NUMBER_CLICK = ?,PATH = ?,ORDER_NAME = ?,MULTIPLE_CATEGORY = ?,REF_WEB = ?, "
                + "REMOVED_BY_ADMIN = ?" + " WHERE ID = ?";

        pst = connection.prepareStatement(SQL);

        pst.setString(1, supplement.getName());
        pst.setBoolean(2, supplement.getHas_options());

        // IS_BOLD is always written as false, whatever the incoming supplement holds;
        // addSupplement does the same.
        pst.setBoolean(3, false);
        pst.setInt(4, supplement.getMin_options());
        pst.setInt(5, supplement.getMax_options());
        pst.setBoolean(6, supplement.getIs_ingredient());
        pst.setBoolean(7, supplement.isRemoved());
        pst.setInt(8, supplement.getOrderSupplement());
        pst.setString(9, supplement.getColor());
        pst.setInt(10, supplement.getNumber_click());
        pst.setString(11, supplement.getPath());
        pst.setBoolean(12, supplement.isOrder_name());
        pst.setBoolean(13, supplement.isMultiple_category());
        pst.setString(14, supplement.getRef_web());
        pst.setBoolean(15, supplement.isRemoved_by_admin());

        pst.setInt(16, supplement.getId());

        pst.executeUpdate();

        // persist items
        for (SupplementItem item : supplement.getItems()) {
            item.setId_supplement(supplement.getId());
            persistSupplementItem(item);
        }
    }

    private void updateItemSupplement(SupplementProduct supplementProduct, int idProduct) throws SQLException {
        int id_supplement = getSupplement(String.valueOf(supplementProduct.getId()));
        // Only the two flags change; the link is found by local supplement ID and local product
        // ID.
        String SQL = "UPDATE ITEM_SUPPLEMENTS SET free_able = ?, separate = ? WHERE id_supplement = ? AND  id_item = ? ";

        pst = connection.prepareStatement(SQL);

        pst.setBoolean(1, supplementProduct.isFree_able());
        pst.setBoolean(2, supplementProduct.isSeparate());
        pst.setInt(3, id_supplement);
        pst.setInt(4, idProduct);
        pst.executeUpdate();
    }

    private void persistSupplementItem(SupplementItem supplementItem) throws SQLException {
        // Same rule as the other persist methods: existing items are always updated, new ones are
        // skipped when removed by the admin.
        int idSupplementItem = getSupplementItem(supplementItem.getRef_web());
        if (idSupplementItem != -1) {
            supplementItem.setId(idSupplementItem);
            updateSupplementItem(supplementItem);
        } else if (!supplementItem.isRemoved_by_admin())
            addSupplementItem(supplementItem);
    }

    private void changeProductIngredient(Product product) throws SQLException {
        // Two passes over the stored links and the incoming ingredients, matched by local
        // supplement item ID. Example: stored links to 10 and 11 and incoming references resolving
        // to 11 and 12 delete 10, add 12 and leave 11 untouched.
        int found;
        int ingredient_id;
        // Read once, before any deletion, so the second pass still sees the original set; that is
        // harmless because deleted links were not among the incoming ones.
        List<ItemIngredient> itemsIngredient = getItemsIngredients(product.getId());
        for (ItemIngredient itemIngredient : itemsIngredient) {
            found = -1;
            for (SupplementItem ingredient : product.getIngredients()) {
                // Each incoming ingredient is resolved again inside this loop, so the pass costs
                // one lookup per stored link per incoming ingredient.
                if (getSupplementItem(String.valueOf(ingredient.getId())) == itemIngredient.getId_supplement())
                    found = 1;
            }
            if (found == -1)
                deleteItemIngredient(itemIngredient.getId_supplement(), product.getId());
        }

        // Adds only links not already stored, which keeps ITEM_INGREDIENTS free of duplicates for
        // existing ones.
        for (SupplementItem ingredient : product.getIngredients()) {
            ingredient_id = getSupplementItem(String.valueOf(ingredient.getId()));
            found = -1;
            for (ItemIngredient itemIngredient : itemsIngredient) {
                if (ingredient_id == itemIngredient.getId_supplement())
                    found = 1;
            }
            if (found == -1)
                addItemIngredient(ingredient, product.getId());
        }
    }

    private void changeProductSupplement(Product product) throws SQLException {
        // Same two-pass diff as changeProductIngredient, but matched links get their FREE_ABLE and
        // SEPARATE flags updated instead of being left alone.
        int found;
        int option_id;
        // getSupplementProduct skips ingredient supplements and removed or admin-removed ones, so
        // links to those are never compared or deleted here.
        List<SupplementProduct> supplementsProduct = getSupplementProduct(product.getId());
        for (SupplementProduct supplementProduct : supplementsProduct) {
            found = -1;
            for (SupplementProduct option : product.getSupplements()) {
                if (getSupplement(String.valueOf(option.getId())) == supplementProduct.getId())
                    found = 1;
            }
            if (found == -1)
                deleteItemSupplement(supplementProduct.getId(), product.getId());
        }

        for (SupplementProduct option : product.getSupplements()) {
            found = -1;
            option_id = getSupplement(String.valueOf(option.getId()));

            for (SupplementProduct supplementProduct : supplementsProduct) {
                if (option_id == supplementProduct.getId())
                    found = 1;
            }
            if (found == -1)
                addItemSupplement(option, product.getId());
            else
                updateItemSupplement(option, product.getId());
        }
    }

    private void deleteItemSupplement(int idSupplement, int idProduct) throws SQLException {

        // Removes the single product-supplement link given by local IDs.
        String SQL = "DELETE FROM  ITEM_SUPPLEMENTS WHERE id_supplement = ? AND id_item = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, idSupplement);
        pst.setInt(2, idProduct);
        pst.executeUpdate();
    }

    private void deleteItemIngredient(int idSupplementItem, int idProduct) throws SQLException {

        // Removes the single product-ingredient link given by local IDs.
        String SQL = "DELETE FROM ITEM_INGREDIENTS WHERE id_supplement_item = ? AND id_item = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, idSupplementItem);
        pst.setInt(2, idProduct);

        pst.executeUpdate();
    }

    public List<ItemIngredient> getItemsIngredients(int productID) throws SQLException {
        // Returns the raw links of a product, with no filter on the linked item's state.
        pst = connection.prepareStatement("SELECT id_supplement_item, id_item FROM ITEM_INGREDIENTS  WHERE id_item = ?");
        pst.setInt(1, productID);

        ResultSet rs = pst.executeQuery();
        List<ItemIngredient> itemsIngredient = new ArrayList<>();
        while (rs.next())
            itemsIngredient.add(ItemIngredient.getItemIngredient(rs));
        rs.close();
        return itemsIngredient;
    }

    public List<SupplementProduct> getSupplementProduct(int productID) throws SQLException {
        // Joins each product link to its supplement and carries the link's FREE_ABLE and SEPARATE
        // flags. Only active non-ingredient supplements are returned, in ORDER_SUPPLEMENT order.
        pst = connection.prepareStatement("SELECT S.id, S.name,S.has_options, S.min_options, S.max_options,"
                + "S.is_ingredient,S.is_bold,S.color,S.number_click, S.path,S.order_name,I.free_able, I.separate,S.multiple_category "
                + "FROM SUPPLEMENT S , ITEM_SUPPLEMENTS I WHERE S.id = I.id_supplement AND  S.is_ingredient = 0 AND S.removed =0 AND "
                + "S.REMOVED_BY_ADMIN =0 AND I.id_item = ? ORDER BY S.order_supplement");
        pst.setInt(1, productID);

        ResultSet rs = pst.executeQuery();
        List<SupplementProduct> supplementProduct = new ArrayList<>();
        while (rs.next())
            supplementProduct.add(SupplementProduct.getSupplementProduct(rs));
        rs.close();
        return supplementProduct;
    }

    public List<CarteItem> getCarteItems(int idCarte) throws SQLException {
        // Returns stored carte rows with local carte and product IDs, used as the "already stored"
        // side of updateCarte's diff.
        pst = connection.prepareStatement("SELECT id_carte, id_item, price FROM CARTE_ITEM WHERE id_carte = ?");
        pst.setInt(1, idCarte);

        ResultSet rs = pst.executeQuery();
        List<CarteItem> carteItems = new ArrayList<>();
        while (rs.next())
            carteItems.add(CarteItem.getCarteItem(rs));
        rs.close();
        return carteItems;
    }

    public List<CarteMenu> getCarteMenu(int idProduct) throws SQLException {
        // Returns the active cartes linked to a product in carteOrder, each with its link data;
        // changeCarteMenu diffs against this list.
        pst = connection.prepareStatement("SELECT C.id, C.name, C.SIZE_CARTE, M.carteOrder, M.number_carte, C.REF_WEB FROM CARTE C, "
                + "CARTE_MENU M WHERE C.id = M.id_carte AND  C.removed = 0 AND  C.REMOVED_BY_ADMIN = 0 AND M.id_item = ? ORDER "
                + "BY  M.carteOrder");
        pst.setInt(1, idProduct);

        ResultSet rs = pst.executeQuery();
        List<CarteMenu> carteMenus = new ArrayList<>();
        while (rs.next())
            carteMenus.add(CarteMenu.getCarteMenu(rs));
        rs.close();
        return carteMenus;
    }

    private void addSupplement(Supplement supplement) throws SQLException {
        // The commit below also makes the supplement row durable before its items are inserted,
        // and each addSupplementItem then commits its own row.
        connection.setAutoCommit(false);

        String SQL = "INSERT INTO SUPPLEMENT (NAME, HAS_OPTIONS, IS_BOLD , MIN_OPTIONS , MAX_OPTIONS , "
                + "IS_INGREDIENT , REMOVED , ORDER_SUPPLEMENT ,COLOR ,NUMBER_CLICK ,"
                + "PATH ,ORDER_NAME ,MULTIPLE_CATEGORY,REF_WEB ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?,"
                + " ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);

        pst.setString(1, supplement.getName());
        pst.setBoolean(2, supplement.getHas_options());
        pst.setBoolean(3, false);
        pst.setInt(4, supplement.getMin_options());
        pst.setInt(5, supplement.getMax_options());
        pst.setBoolean(6, supplement.getIs_ingredient());
        pst.setBoolean(7, supplement.isRemoved());
        pst.setInt(8, supplement.getOrderSupplement());
        pst.setString(9, supplement.getColor());
        pst.setInt(10, supplement.getNumber_click());
        pst.setString(11, supplement.getPath());
        pst.setBoolean(12, supplement.isOrder_name());
        pst.setBoolean(13, supplement.isMultiple_category());

        pst.setString(14, supplement.getRef_web());
        pst.executeUpdate();
        long idResult = -1;
        stmt = connection.createStatement();
        ResultSet generatedKeys = stmt.executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next())
            idResult = generatedKeys.getLong(1);
        connection.commit();
        generatedKeys.close();
        // Set after the commit so the items below can be linked to the new local row.
        supplement.setId((int) idResult);

        // insert item
        for (SupplementItem item : supplement.getItems()) {
            item.setId_supplement(supplement.getId());
            if (!item.isRemoved_by_admin())
                addSupplementItem(item);
        }
    }

    private void persistSupplement(Supplement supplement) throws SQLException {
        // Existing supplements are updated even when removed by the admin; missing ones are
        // inserted only when not.
        int idSupplement = getSupplement(supplement.getRef_web());
        if (idSupplement != -1) {
            supplement.setId(idSupplement);
            updateSupplement(supplement);
        } else if (!supplement.isRemoved_by_admin())
            addSupplement(supplement);
    }

    // CARTE CRUD
    private void addCarteItem(CarteItem carteItem) throws SQLException {

        // The carte item's ID_ITEM holds a master product reference and is resolved through
        // PRODUCTS.REF_WEB. If the product was never stored, for instance because it was removed
        // by the admin, the item is silently skipped. ID_CARTE must already be the local carte ID.
        int idItem = getProduct(String.valueOf(carteItem.getId_item()));
        if (idItem != -1) {
            String SQL = "INSERT INTO CARTE_ITEM (ID_CARTE, ID_ITEM, PRICE) VALUES (?, ?, ?)";
            pst = connection.prepareStatement(SQL);
            pst.setInt(1, carteItem.getId_carte());
            pst.setInt(2, idItem);
            pst.setDouble(3, carteItem.getPrice());
            pst.executeUpdate();
        }

    }

    private void addCarteMenu(CarteMenu carteMenu, int idProduct) throws SQLException {
        // Resolves the carte reference and writes the local ID, or -1, back into the object.
        // Because of that write, a second call on the same object would look the local ID up as a
        // REF_WEB.
        int idCarte = getCarte(String.valueOf(carteMenu.getId_carte()));
        carteMenu.setId_carte(idCarte);
        if (idCarte != -1) {
            String SQL = "INSERT INTO CARTE_MENU (ID_CARTE, ID_ITEM, carteOrder, number_carte) VALUES (?, ?, ?, ?)";
            pst = connection.prepareStatement(SQL);
            pst.setInt(1, carteMenu.getId_carte());
            pst.setInt(2, idProduct);
            pst.setInt(3, carteMenu.getCarte_order());
            pst.setInt(4, carteMenu.getNumber_carte());
            pst.executeUpdate();
        }

    }

    private void updateCarteMenu(CarteMenu carteMenu, int idProduct) throws SQLException {
        // Same resolve-and-overwrite step as addCarteMenu; when the carte is unknown nothing is
        // written except the -1 on the object.
        int idCarte = getCarte(String.valueOf(carteMenu.getId_carte()));
        carteMenu.setId_carte(idCarte);
        if (idCarte != -1) {
            String SQL = "UPDATE CARTE_MENU SET carteOrder = ?, number_carte = ? WHERE id_carte = ? AND id_item = ? ";

            pst = connection.prepareStatement(SQL);
            pst.setInt(1, carteMenu.getCarte_order());
            pst.setInt(2, carteMenu.getNumber_carte());
            pst.setInt(3, carteMenu.getId_carte());
            pst.setInt(4, idProduct);

            pst.executeUpdate();
        }

    }

    private void updateCarteItem(CarteItem carteItem) throws SQLException {
        // Resolves the product reference as in addCarteItem; only the price changes, keyed by
        // local carte and product IDs.
        int idItem = getProduct(String.valueOf(carteItem.getId_item()));
        if (idItem != -1) {
            String SQL = "UPDATE CARTE_ITEM SET price = ? WHERE id_carte = ? AND id_item = ?";

            pst = connection.prepareStatement(SQL);
            pst.setDouble(1, carteItem.getPrice());
            pst.setInt(2, carteItem.getId_carte());
            pst.setInt(3, idItem);
            pst.executeUpdate();
        }

    }

    private void deleteCarteMenu(int idCarte, int idProduct) throws SQLException {

        // Removes one product-carte link by local IDs.
        String SQL = "DELETE FROM  CARTE_MENU WHERE id_carte = ? AND id_item = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, idCarte);
        pst.setInt(2, idProduct);
        pst.executeUpdate();
    }

    private void deleteCarteItem(int idCarte, int idProduct) throws SQLException {

        // Removes one carte entry by local IDs.
        String SQL = "DELETE FROM CARTE_ITEM WHERE id_carte = ? AND id_item = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, idCarte);
        pst.setInt(2, idProduct);
        pst.executeUpdate();
    }

    private void persistCarte(Carte carte) throws SQLException {

        // Updates whenever the carte exists, so removal flags are written. A missing carte is
        // inserted only when neither removed nor removed by the admin, a stricter rule than for
        // the other entities.
        int idCarte = getCarte(carte.getRef_web());
        if (idCarte != -1) {
            carte.setId(idCarte);
            updateCarte(carte);
        } else if (!carte.isRemoved() && !carte.isRemoved_by_admin())
            addCarte(carte);
    }

    public final void addCarte(Carte carte) throws SQLException {
        String SQL = "INSERT INTO CARTE (NAME, SIZE_CARTE, REMOVED, REF_WEB) VALUES (?,?,?,?)";

        // Autocommit stays off; the carte items below are written after the commit and wait for a
        // later one.
        connection.setAutoCommit(false);
        pst = connection.prepareStatement(SQL);

        pst.setString(1, carte.getName());
        pst.setString(2, carte.getSize_carte());
        pst.setBoolean(3, carte.isRemoved());
        // REF_WEB is filled from the carte's ID, while persistCarte looks cartes up by
        // getRef_web().
        pst.setString(4, String.valueOf(carte.getId()));

        pst.executeUpdate();

        stmt = connection.createStatement();

        ResultSet rs = stmt.executeQuery("SELECT last_insert_rowid()");
        long idCarte = -1;
        if (rs.next())
            idCarte = rs.getLong(1);
        connection.commit();
        rs.close();
        // add carte item

        for (CarteItem carteItem : carte.getCarteItems()) {
            // Each item takes the new local carte ID before insertion, since addCarteItem writes
            // ID_CARTE as given.
            carteItem.setId_carte((int) idCarte);
            addCarteItem(carteItem);

        }// end add carte items

    }

    public final void updateCarte(Carte carte) throws SQLException {

        // Both removal flags are updated, keyed by the local ID persistCarte set.
        String SQL = "UPDATE CARTE SET  NAME = ?, SIZE_CARTE = ?, REMOVED = ?, REMOVED_BY_ADMIN = ? WHERE id = ?";

        pst = connection.prepareStatement(SQL);
        pst.setString(1, carte.getName());
        pst.setString(2, carte.getSize_carte());
        pst.setBoolean(3, carte.isRemoved());
        pst.setBoolean(4, carte.isRemoved_by_admin());
        pst.setInt(5, carte.getId());
        pst.executeUpdate();

        // Local carte ID is copied into every incoming item first, because addCarteItem and
        // updateCarteItem use it as the key.
        for(CarteItem carteItem : carte.getCarteItems())
            carteItem.setId_carte(carte.getId());

        // Stored items hold local product IDs, while incoming items hold product references, so
        // every comparison below resolves the reference first. Example: stored products 4 and 7,
        // incoming references resolving to 7 and 9: 4 is deleted, 7 gets its price updated, 9 is
        // added.
        List<CarteItem> carteItems = getCarteItems(carte.getId());
        int idItem;
        int found;
        // delete carte items
        for (CarteItem carteItem : carteItems) {
            found = -1;
            for (CarteItem item : carte.getCarteItems()) {
                idItem = getProduct(String.valueOf(item.getId_item()));
                if (idItem == carteItem.getId_item())
                    found = 1;
            }

            if (found == -1)
                deleteCarteItem(carteItem.getId_carte() ,  carteItem.getId_item());
        }

        // update or add carte items
        for (CarteItem item : carte.getCarteItems()) {
            // A reference with no local product resolves to -1 and matches nothing, so it reaches
            // addCarteItem, which skips it.
            idItem = getProduct(String.valueOf(item.getId_item()));
            found = -1;
            for (CarteItem carteItem : carteItems) {
                if (idItem == carteItem.getId_item())
                    found = 1;
            }

            if (found == -1)
                addCarteItem(item); // add
            else
                updateCarteItem(item); // update

        }

    }

    private void changeCarteMenu(Product product) throws SQLException {
        // Same two-pass diff on CARTE_MENU: stored links absent from the product's incoming cartes
        // are deleted, matched ones updated, new ones added. The stored side holds local carte IDs
        // and the incoming side holds carte references resolved through getCarte.
        int found;
        int idCarte;
        // getCarteMenu returns only active cartes, so links to removed cartes are left out of the
        // diff.
        List<CarteMenu> carteMenus = getCarteMenu(product.getId());
        for (CarteMenu carteMenu : carteMenus) {
            found = -1;
            for (CarteMenu carte : product.getCartes()) {
                idCarte = getCarte(String.valueOf(carte.getId_carte()));
                if (idCarte == carteMenu.getId_carte())
                    found = 1;
            }
            if (found == -1)
                deleteCarteMenu(carteMenu.getId_carte(), product.getId());
        }

        for (CarteMenu carte : product.getCartes()) {
            found = -1;
            // Resolved here only to test membership; addCarteMenu and updateCarteMenu resolve the
            // same reference again and then overwrite it on the object.
            idCarte = getCarte(String.valueOf(carte.getId_carte()));
            for (CarteMenu carteMenu : carteMenus) {
                if (idCarte == carteMenu.getId_carte())
                    found = 1;
            }
            if (found == -1)
                addCarteMenu(carte, product.getId());
            else
                updateCarteMenu(carte, product.getId());
        }

    }

    public List<SupplementItem> getSupplementItemBySupp(int id_supp) throws SQLException {

        // Returns every item of the supplement, with no removal filter.
        pst = connection.prepareStatement("SELECT * FROM SUPPLEMENT_ITEM WHERE ID_SUPPLEMENT = ? ");
        pst.setInt(1, id_supp);
        ResultSet res = pst.executeQuery();
        List<SupplementItem> supplements = new ArrayList<>();

        while (res.next())
            supplements.add(SupplementItem.getSupplementItemByRs(res));
        res.close();
        return supplements;
    }

    public List<SupplementItem> getIngredientByProduct(int productID) throws SQLException {
        // Returns the product's ingredients through its links, leaving out removed and
        // admin-removed items.
        pst = connection.prepareStatement("SELECT *  FROM SUPPLEMENT_ITEM S, ITEM_INGREDIENTS I WHERE S.ID = "
                + "I.ID_SUPPLEMENT_ITEM and S.REMOVED_BY_ADMIN = 0 AND S.removed = 0 and id_item = ?");
        pst.setInt(1, productID);
        ResultSet res = pst.executeQuery();
        List<SupplementItem> supplements = new ArrayList<>();
        while (res.next())
            supplements.add(SupplementItem.getSupplementItemByRs(res));
        res.close();
        return supplements;
    }

    public Product getProductByRef(String ref) throws SQLException {
        // Returns the first product with this REF_WEB, or null, and closes its statement.
        pst = connection.prepareStatement("select * from PRODUCTS where REF_WEB = ?");
        pst.setString(1, ref);

        ResultSet rs = pst.executeQuery();
        Product product = null;
        if (rs.next())
            product = Product.getProduct(rs);

        rs.close();
        pst.close();
        return product;
    }

    public Carte getCarteByRef(String ref) throws SQLException {
        // Returns the first carte with this REF_WEB, or null, and closes its statement.
        pst = connection.prepareStatement("select * from CARTE where REF_WEB = ?");
        pst.setString(1, ref);
        ResultSet rs = pst.executeQuery();
        Carte carte = null;
        if (rs.next())
            carte = Carte.getCarteRS(rs);
        rs.close();
        pst.close();
        return carte;
    }

    public SupplementItem getSupplementByRef(String ref) throws SQLException {
        // Despite its name, reads SUPPLEMENT_ITEM by REF_WEB and returns the first match or null.
        pst = connection.prepareStatement("SELECT * FROM SUPPLEMENT_ITEM WHERE REF_WEB = ? ");
        pst.setString(1, ref);

        ResultSet res = pst.executeQuery();
        SupplementItem supplement = null;
        if (res.next())
            supplement = SupplementItem.getSupplementItemByRs(res);
        res.close();
        pst.close();
        return supplement;
    }

    public SupplementProduct getSupplementByID(int idSupplement) throws SQLException {
        // The inner join with ITEM_SUPPLEMENTS means a supplement not linked to any product
        // returns null. When several links exist, FREE_ABLE and SEPARATE come from whichever row
        // comes first.
        pst = connection.prepareStatement("SELECT S.id, S.name,S.has_options, S.min_options, S.max_options,"
                + "S.is_ingredient,S.is_bold,S.color,S.number_click, S.path,S.order_name,I.free_able, I.separate,S.multiple_category "
                + "FROM SUPPLEMENT S , ITEM_SUPPLEMENTS I WHERE S.id = I.id_supplement AND  S.is_ingredient = 0 AND S.removed =0 AND "
                + "S.REMOVED_BY_ADMIN =0 AND s.id = ? ");
        pst.setInt(1, idSupplement);

        ResultSet rs = pst.executeQuery();
        SupplementProduct supplementProduct = null;
        if (rs.next())
            supplementProduct = SupplementProduct.getSupplementProduct(rs);
        rs.close();
        pst.close();
        return supplementProduct;
    }

    public Product getProductCarteByID(int idCarte,String ref_product) throws SQLException {

        // Same columns and filters as getProductByIdCarte, narrowed to one product REF_WEB, with
        // the carte's price in place of the product's. Returns null when the product is not on
        // that carte or is filtered out.
        pst = connection.prepareStatement("SELECT P.ID, P.NAME, C.PRICE, P.CATEGORY, P.PREPARED,P.PRINTER, P.LABEL, P.PRINTER_LABEL, "
                + "P.DISPLAY_KITCHEN , P.REF_WEB FROM PRODUCTS P, CARTE_ITEM C WHERE P.ID = C.id_item AND C.id_carte = ? AND P.hidden = 0 AND "
                + "P.removed = 0 AND P.REMOVED_BY_ADMIN = 0 AND P.menu = 0 AND P.REF_WEB = ?");

        pst.setInt(1, idCarte);
        pst.setString(2, ref_product);
        ResultSet rs = pst.executeQuery();
        Product product = null;
        if (rs.next())
            product = Product.getProductCarte(rs);
        rs.close();
        pst.close();
        return product;

    }

}
