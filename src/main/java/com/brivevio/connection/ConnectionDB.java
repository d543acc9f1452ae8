/*
 * Opens one SQLite connection for the application and makes sure its schema exists and matches the
 * version the code expects. getConnection is the entry point. connect lazily loads a
 * platform-specific JDBC driver and opens the database file in the platform's private storage.
 * existDatabase then picks between building the full schema with seed rows in initialise and
 * upgrading an existing one. An upgrade reads DATABASE_VERSION from the APPLICATION row with ID 1,
 * runs each bundled upgrade-N.sql script above that version in ascending order, and then writes
 * the current version back. Every query method here uses the one static connection field, so
 * connect or initConnection must have run first.
 */
package com.brivevio.connection;

import com.gluonhq.charm.down.Platform;
import com.gluonhq.charm.down.common.PlatformFactory;
import com.brivevio.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * All fields are static, so instances hold no state of their own; calling getConnection on any
 * instance affects every caller that reads the shared connection.
 */
public class ConnectionDB {
    /**
     * File name of the SQLite database, which initConnection resolves inside the platform's
     * private storage directory.
     */
    private static final String DB_NAME = "tabletto-db.db";
    /**
     * Classpath folder holding the upgrade scripts. The leading slash makes Class.getResource
     * search from the classpath root rather than from this class's package.
     */
    private static final String FILE_UPGRADE = "/scripts/";
    /**
     * Shared by every method here and readable from other classes. It stays null until
     * initConnection succeeds, and this class never resets it.
     */
    public static Connection connection;
    private static boolean hasData = false;

    /**
     * Runs at start-up: it builds the schema on a fresh database, or else brings an older schema
     * up to Utils.DB_VERSION. IOException and SQLException are logged or printed and not rethrown,
     * so the caller cannot tell from this method whether the database is ready.
     */
    public void getConnection() {
        try {
            connection = connect();
            // The presence of the APPLICATION table marks an existing database; see existDatabase.
            if (!existDatabase()) {
                initialise();
            } else {
                String db_version = getDBVersion();
                // A null version means the APPLICATION table exists but has no row with ID 1, or
                // that row's version column is NULL; in either case no upgrade is attempted.
                if (db_version != null) {
                    // Both versions are whole numbers stored as strings. A non-numeric value makes
                    // parseInt throw NumberFormatException, which neither catch below handles, so
                    // it propagates to the caller.
                    Integer iDBVersion = Integer.parseInt(db_version);
                    Integer cAppVersion = Integer.parseInt(Utils.DB_VERSION);
                    // Upgrades run only when the stored version is older than Utils.DB_VERSION; an
                    // equal or newer stored version leaves the schema untouched.
                    if (iDBVersion < cAppVersion && iDBVersion != null) {
                        // Collect the upgrade scripts between the stored and the current database version
                        Map<String, String> array_scripts = new LinkedHashMap<>();
                        // Example: stored version 3 and Utils.DB_VERSION 5 make x run over 4 and
                        // 5, giving /scripts/upgrade-4.sql and /scripts/upgrade-5.sql. The stored
                        // version itself is skipped because its changes are already in the
                        // database.
                        for (int x = iDBVersion + 1; x <= cAppVersion; x++) {
                            String sVersion = String.valueOf(x);
                            String sScript = FILE_UPGRADE + "upgrade-" + sVersion + ".sql";
                            // A version with no bundled script is skipped, so the script numbering
                            // may have gaps. Inserting into the LinkedHashMap keeps the ascending
                            // order of x for the loop below.
                            if (ConnectionDB.class.getResource(sScript) != null) {
                                array_scripts.put(sVersion, sScript);
                            }
                        }
                        // When no script exists in the range, the stored version is left as it is,
                        // so the same range is searched again on the next start.
                        if (array_scripts.size() > 0) {
                            for (Map.Entry<String, String> entry : array_scripts.entrySet()) {
                                // The map key, the version number, is not needed here; only the
                                // script path is passed on.
                                String sScript = entry.getValue();
                                // Scripts run oldest first because later ones may build on tables
                                // or columns made by earlier ones. An SQLException ends the loop
                                // and skips updateVersion, so the stored version stays unchanged
                                // while any statements already executed remain applied.
                                upgradeDB(sScript);
                            }
                            // Writes Utils.DB_VERSION rather than the number of the last script
                            // run, so the stored version jumps straight to the app's version even
                            // when the top numbers had no script.
                            updateVersion();
                        }
                    }
                }
            }
        } catch (IOException ex) {
            // Reached when reading an upgrade script fails.
            Logger.getLogger(ConnectionDB.class.getName()).log(Level.SEVERE, null, ex);
        } catch (SQLException e){
            // SQL failures from any step, whether schema creation, seeding or an upgrade script,
            // end up here and the method returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Creates the whole schema, then inserts the rows a fresh install starts with: roles,
     * permissions, a maintenance user, one SALLES row, the first ORDER_NUMBER, a CAISSE row with
     * OUVERTE 1, three tax rates and the APPLICATION version row. It is called only when
     * existDatabase found no APPLICATION table.
     */
    private void initialise() throws SQLException {
        Statement st = connection.createStatement();
        // Role and permission IDs are text keys supplied by the inserting code rather than
        // generated numbers, as the seed rows '0' to '5' below show.
        String  requestRole = "CREATE TABLE IF NOT EXISTS ROLES (" +
                " ID VARCHAR(256) NOT NULL PRIMARY KEY," +
                " NAME VARCHAR(1024) NOT NULL);";

        String  sqlPermission = "CREATE TABLE IF NOT EXISTS PERMISSIONS (" +
                " ID VARCHAR(256) NOT NULL PRIMARY KEY," +
                " NAME VARCHAR(1024) NOT NULL);";

        // Each PEOPLE row points at a ROLES row through ROLE. HIDDEN, REMOVED and DISABLED are 0/1
        // flags that default to 0, and REMOVEDAT stays NULL until it is set.
        String  sqlPeople = "CREATE TABLE IF NOT EXISTS PEOPLE (" +
                " ID VARCHAR(256) NOT NULL PRIMARY KEY," +
                " NAME VARCHAR(1024) NOT NULL," +
                " APPPASSWORD VARCHAR(1024)," +
                " ROLE VARCHAR(256) NOT NULL," +
                " HIDDEN SMALLINT DEFAULT 0 NOT NULL," +
                " REMOVED SMALLINT DEFAULT 0 NOT NULL," +
                " DISABLED SMALLINT DEFAULT 0 NOT NULL," +
                " REMOVEDAT TIMESTAMP DEFAULT NULL," +
                " CONSTRAINT PEOPLE_FK_1 FOREIGN KEY (ROLE) REFERENCES ROLES(ID));";

        // The composite primary key lets each permission appear at most once per user. Both
        // foreign keys are declared ON DELETE CASCADE, so a link row goes with the user or
        // permission it joins.
        String sqlUserPermission = "CREATE TABLE IF NOT EXISTS USER_PERMISSION("+
                "  IDUSER VARCHAR(256) NOT NULL,"+
                "  IDPERMISSION VARCHAR(256) NOT NULL,"+
                "  PRIMARY KEY (IDUSER, IDPERMISSION),"+
                "  CONSTRAINT USER_FK_1 FOREIGN KEY (IDUSER) REFERENCES PEOPLE(ID) ON DELETE CASCADE,"+
                "  CONSTRAINT PERMISSIONS_FK_2 FOREIGN KEY (IDPERMISSION) REFERENCES PERMISSIONS(ID) ON DELETE CASCADE);";

        // Unlike the text-keyed tables above, CATEGORIES gets its ID from SQLite's AUTOINCREMENT,
        // which never reuses the ID of a deleted row.
        String  requestCategories = "CREATE TABLE IF NOT EXISTS CATEGORIES (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " NAME VARCHAR(1024) NOT NULL," +
                " ORDER_CATEGORY INTEGER DEFAULT NULL," +
                " REMOVED SMALLINT DEFAULT 0 NOT NULL," +
                " HIDDEN SMALLINT DEFAULT 0 NOT NULL," +
                " PATH varchar(255) DEFAULT NULL," +
                " COLOR varchar(255) DEFAULT NULL," +
                " REF_WEB VARCHAR(255) DEFAULT NULL," +
                " APPLY_DISCOUNT SMALLINT DEFAULT 0 NOT NULL," +
                " HAS_DISPLAY_TIME SMALLINT DEFAULT 0 NOT NULL," +
                " FIRST_PERIOD INTEGER DEFAULT 0," +
                " END_PERIOD INTEGER DEFAULT 0," +
                " REMOVED_BY_ADMIN SMALLINT DEFAULT 0 NOT NULL" +
                ");";

        // RATE holds a fraction, not a percentage: the seeded "20%" row stores 0.2.
        String requestTaxes = "CREATE TABLE IF NOT EXISTS TAXCATEGORIES ("+
                "  ID VARCHAR(256) NOT NULL PRIMARY KEY,"+
                "  NAME VARCHAR(1024) NOT NULL,"+
                "  RATE DOUBLE PRECISION DEFAULT 0 NOT NULL);";

        String  requestPrinter = "CREATE TABLE IF NOT EXISTS PRINTER (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " NAME VARCHAR(255) DEFAULT NULL," +
                " NAME_PRINTER VARCHAR(255) DEFAULT NULL," +
                " TYPE varchar(255) DEFAULT NULL," +
                " IP VARCHAR(255) DEFAULT NULL," +
                " WITH_TICKET INTEGER DEFAULT 0 NOT NULL," +
                " NUMBER_TICKET INTEGER DEFAULT 1," +
                " TYPE_PRINTER varchar(255) DEFAULT NULL," +
                " PORT varchar(255) DEFAULT NULL," +
                " BAUD_RATE varchar(255) DEFAULT NULL," +
                " REF_WEB VARCHAR(255) DEFAULT NULL," +
                " MODEL VARCHAR(255) DEFAULT NULL" +
                ");";

        // CATEGORY is an INTEGER matching the generated ID of CATEGORIES, while TAXCAT, TAXEMP and
        // TAXLV are text matching the IDs of TAXCATEGORIES; only TAXCAT is mandatory. Each flag
        // column such as SP or BAR pairs with a PRICE_ column of the same suffix.
        String   requestProduct = "CREATE TABLE IF NOT EXISTS PRODUCTS (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " CODE VARCHAR(255) DEFAULT NULL," +
                " CODETYPE VARCHAR(1024)," +
                " NAME VARCHAR(1024) NOT NULL," +
                " DESCRIPTION VARCHAR(255) DEFAULT NULL," +
                " PRICEBUY DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRICESELL DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " CATEGORY INTEGER NOT NULL," +
                " TAXCAT VARCHAR(256) NOT NULL," +
                " ORDER_ITEM INTEGER NOT NULL DEFAULT 0," +
                " PRICE_TYPE VARCHAR(256) NOT NULL DEFAULT 'per_piece'," +
                " SP SMALLINT DEFAULT 0 NOT NULL," +
                " EMP SMALLINT DEFAULT 0 NOT NULL," +
                " LV SMALLINT DEFAULT 0 NOT NULL," +
                " BAR SMALLINT DEFAULT 0 NOT NULL," +
                " TERASSE SMALLINT DEFAULT 0 NOT NULL," +
                " HAPPY_HOUR SMALLINT DEFAULT 0 NOT NULL," +
                " PRICE_SP DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRICE_EMP DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRICE_LV DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRICE_BAR DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRICE_TERASSE DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRICE_HAPPY DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " REMOVED SMALLINT DEFAULT 0 NOT NULL," +
                " HIDDEN SMALLINT DEFAULT 0 NOT NULL," +
                " MENU SMALLINT DEFAULT 0 NOT NULL," +
                " PATH varchar(255) DEFAULT NULL," +
                " PREPARED SMALLINT DEFAULT 0 NOT NULL," +
                " PRINTER INTEGER DEFAULT NULL," +
                " MANY_SIZE SMALLINT DEFAULT 0 NOT NULL," +
                " DIFFERENT_PRICE SMALLINT DEFAULT 0 NOT NULL," +
                " COLOR varchar(255) DEFAULT NULL," +
                " TAXEMP VARCHAR(256) DEFAULT NULL," +
                " TAXLV VARCHAR(256) DEFAULT NULL," +
                " LABEL SMALLINT DEFAULT 0 NOT NULL," +
                " PRINTER_LABEL INTEGER DEFAULT NULL," +
                " DISPLAY_KITCHEN INTEGER DEFAULT NULL," +
                " OPTION_FREE INTEGER DEFAULT 0," +
                " SPECIAL_OPTION SMALLINT DEFAULT 0 NOT NULL," +
                " NUMBER_LINE INTEGER NOT NULL DEFAULT 0," +
                " NUMBER_COLUMN INTEGER NOT NULL DEFAULT 0," +
                " MAX_LINE INTEGER NOT NULL DEFAULT 0," +
                " ADDITIONAL_SALE SMALLINT DEFAULT 0 NOT NULL," +
                " MOMENT_PRODUCT SMALLINT DEFAULT 0 NOT NULL," +
                " QUANTITY DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " REF_WEB VARCHAR(255) DEFAULT NULL," +
                " UNIT varchar(255)  default 'piece'," +
                " EIGHT DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " EXTRA_UNIT varchar(255) default null," +
                " APPLY_DISCOUNT SMALLINT DEFAULT 0 NOT NULL," +
                " HAS_DISPLAY_TIME SMALLINT DEFAULT 0 NOT NULL," +
                " FIRST_PERIOD INTEGER DEFAULT 0," +
                " END_PERIOD INTEGER DEFAULT 0," +
                " REMOVED_BY_ADMIN SMALLINT DEFAULT 0 NOT NULL," +
                " CONSTRAINT PRODUCTS_FK_1 FOREIGN KEY (CATEGORY) REFERENCES CATEGORIES(ID)," +
                " CONSTRAINT PRODUCTS_TAXCAT_FK FOREIGN KEY (TAXCAT) REFERENCES TAXCATEGORIES(ID)," +
                " CONSTRAINT PRODUCTS_TAXEMP_FK FOREIGN KEY (TAXEMP) REFERENCES TAXCATEGORIES(ID)," +
                " CONSTRAINT PRODUCTS_TAXLV_FK FOREIGN KEY (TAXLV) REFERENCES TAXCATEGORIES(ID)" +
                ");";

        String requestCarte = "CREATE TABLE IF NOT EXISTS CARTE ("+
                "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "  NAME varchar(255) NOT NULL,"+
                "  SIZE_CARTE varchar(255) DEFAULT NULL,"+
                "  REMOVED SMALLINT DEFAULT 0 NOT NULL,"+
                "  REF_WEB VARCHAR(255) DEFAULT NULL,"+
                "  REMOVED_BY_ADMIN SMALLINT DEFAULT 0 NOT NULL"+
                ");";


        // The composite key lets a product appear once per carte, with its own PRICE. The
        // lowercase carte reference resolves to CARTE because SQLite matches table names without
        // regard to case.
        String requestCarteItem = "CREATE TABLE IF NOT EXISTS CARTE_ITEM ("+
                "  ID_CARTE INTEGER NOT NULL,"+
                "  ID_ITEM INTEGER NOT NULL,"+
                "  PRICE DOUBLE PRECISION DEFAULT 0 NOT NULL,"+
                "  PRIMARY KEY (ID_CARTE, ID_ITEM),"+
                "  CONSTRAINT CARTE_FK_1 FOREIGN KEY (ID_CARTE) REFERENCES carte(ID),"+
                "  CONSTRAINT PRODUCT_FK_2 FOREIGN KEY (ID_ITEM) REFERENCES PRODUCTS(ID));";


        // Same key shape as CARTE_ITEM, plus carteOrder and number_carte, which default to 0 and
        // 1.
        String requestCarteMenu = "CREATE TABLE IF NOT EXISTS CARTE_MENU (" +
                " ID_CARTE INTEGER NOT NULL," +
                " ID_ITEM INTEGER NOT NULL," +
                " carteOrder INTEGER DEFAULT 0 NOT NULL," +
                " number_carte INTEGER NOT NULL DEFAULT 1," +
                " PRIMARY KEY (ID_CARTE, ID_ITEM)," +
                " CONSTRAINT CARTEM_FK_1 FOREIGN KEY (ID_CARTE) REFERENCES carte(id)," +
                " CONSTRAINT PRODUCT_FK_2M FOREIGN KEY (ID_ITEM) REFERENCES PRODUCTS(ID));";

        String requestSupplement = "CREATE TABLE IF NOT EXISTS SUPPLEMENT ("+
                "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "  NAME varchar(255) NOT NULL,"+
                "  HAS_OPTIONS SMALLINT DEFAULT 0 NOT NULL,"+
                "  IS_BOLD SMALLINT DEFAULT 0 NOT NULL,"+
                "  MIN_OPTIONS INTEGER DEFAULT NULL,"+
                "  MAX_OPTIONS INTEGER DEFAULT NULL,"+
                "  IS_INGREDIENT SMALLINT DEFAULT 0 NOT NULL,"+
                "  REMOVED SMALLINT DEFAULT 0 NOT NULL,"+
                "  ORDER_SUPPLEMENT INTEGER NOT NULL DEFAULT 0,"+
                "  COLOR varchar(255) DEFAULT NULL,"+
                "  NUMBER_CLICK INTEGER NOT NULL DEFAULT 1,"+
                "  PATH varchar(255) DEFAULT NULL,"+
                "  ORDER_NAME SMALLINT DEFAULT 0 NOT NULL,"+
                "  DEFAULT_CATEGORY SMALLINT DEFAULT 0 NOT NULL,"+
                "  MULTIPLE_CATEGORY SMALLINT DEFAULT 0 NOT NULL,"+
                "  REF_WEB VARCHAR(255) DEFAULT NULL,"+
                "  REMOVED_BY_ADMIN SMALLINT DEFAULT 0 NOT NULL" +
                ");";

        // PRICE and the size-specific price columns default to NULL rather than 0, so an unset
        // price stays distinguishable from a zero price.
        String requestSupplementItem = "CREATE TABLE IF NOT EXISTS SUPPLEMENT_ITEM ("+
                "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "  NAME varchar(255) NOT NULL,"+
                "  PRICE DOUBLE PRECISION DEFAULT NULL,"+
                "  PRICE_JUNIOR DOUBLE PRECISION DEFAULT NULL,"+
                "  PRICE_SENIOR DOUBLE PRECISION DEFAULT NULL,"+
                "  PRICE_MEGA DOUBLE PRECISION DEFAULT NULL,"+
                "  PRICE_SIZE1 DOUBLE PRECISION DEFAULT NULL,"+
                "  PRICE_SIZE2 DOUBLE PRECISION DEFAULT NULL,"+
                "  PRICE_SIZE3 DOUBLE PRECISION DEFAULT NULL,"+
                "  ID_SUPPLEMENT INTEGER NOT NULL,"+
                "  REMOVED SMALLINT DEFAULT 0 NOT NULL,"+
                "  ORDER_ITEM INTEGER NOT NULL DEFAULT 0,"+
                "  MANY_SIZE SMALLINT DEFAULT 0 NOT NULL,"+
                "  PATH varchar(255) DEFAULT NULL,"+
                "  REF_WEB VARCHAR(255) DEFAULT NULL,"+
                "  REMOVED_BY_ADMIN SMALLINT DEFAULT 0 NOT NULL," +
                "  CONSTRAINT SUPPLEMENT_FK_1SI FOREIGN KEY (ID_SUPPLEMENT) REFERENCES supplement(ID));";

        // Links a supplement item to a product; the composite key allows each pair only once.
        String requestItemIngredients = "CREATE TABLE IF NOT EXISTS ITEM_INGREDIENTS ("+
                "  ID_SUPPLEMENT_ITEM INTEGER NOT NULL,"+
                "  ID_ITEM INTEGER NOT NULL,"+
                "  PRIMARY KEY (ID_SUPPLEMENT_ITEM, ID_ITEM),"+
                "  CONSTRAINT supplement_item_FK_1 FOREIGN KEY (ID_SUPPLEMENT_ITEM) REFERENCES supplement_item(ID),"+
                "  CONSTRAINT PRODUCT_FK_2I FOREIGN KEY (ID_ITEM) REFERENCES PRODUCTS(ID));";

        // Each product-supplement link starts with FREE_ABLE 1 and SEPARATE 0 unless the insert
        // gives other values.
        String requestItem_supplements = "CREATE TABLE IF NOT EXISTS ITEM_SUPPLEMENTS ("+
                "  ID_SUPPLEMENT INTEGER NOT NULL,"+
                "  ID_ITEM INTEGER NOT NULL,"+
                "  FREE_ABLE SMALLINT DEFAULT 1 NOT NULL,"+
                "  SEPARATE SMALLINT DEFAULT 0 NOT NULL,"+
                "  PRIMARY KEY (ID_SUPPLEMENT, ID_ITEM),"+
                "  CONSTRAINT supplement_FK_1IS FOREIGN KEY (ID_SUPPLEMENT) REFERENCES supplement(ID),"+
                "  CONSTRAINT PRODUCT_FK_2S FOREIGN KEY (ID_ITEM) REFERENCES PRODUCTS(ID));";

        String requestSalle = "CREATE TABLE IF NOT EXISTS SALLES (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " NAME varchar(255) NOT NULL" +
                ");";

        // Each TABLES row belongs to exactly one SALLES row, and AVAILABLE starts at 1.
        String   requestTable = "CREATE TABLE IF NOT EXISTS TABLES (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " NUMBER INTEGER," +
                " TYPE varchar(255) NOT NULL," +
                " PERSONS INTEGER," +
                " POSITIONX INTEGER," +
                " POSITIONY INTEGER," +
                " AVAILABLE SMALLINT DEFAULT 1 NOT NULL," +
                " SALLE INTEGER NOT NULL," +
                " CONSTRAINT SALLES_FK FOREIGN KEY (salle) REFERENCES SALLES(ID)" +
                ");";

        // SQLite fills CREATED with the insertion time when no value is given. ID_TABLE is
        // declared ON DELETE SET NULL, so a ticket outlives the table row it referred to.
        String  requestTicket = "CREATE TABLE IF NOT EXISTS TICKETS (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " TICKETTYPE INTEGER DEFAULT 0 NOT NULL," +
                " PERSON VARCHAR(256) NOT NULL," +
                " CUSTOMER INTEGER," +
                " STATUS varchar(255) DEFAULT NULL," +
                " TOTAL DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " TYPE VARCHAR(256) DEFAULT NULL," +
                " CREATED TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                " COMMENT VARCHAR(1024)," +
                " PAID SMALLINT DEFAULT 0 NOT NULL," +
                " LIVREUR varchar(256) DEFAULT NULL," +
                " TEMPS_LV varchar(255) DEFAULT NULL," +
                " MODE_PAYMENT varchar(255) DEFAULT NULL," +
                " ADDRESS INTEGER DEFAULT NULL," +
                " REASON_CANCEL VARCHAR(1024)," +
                " NUMERO_ORDER INTEGER DEFAULT 0," +
                " ID_TABLE INTEGER DEFAULT NULL," +
                " DISCOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " TYPE_DISCOUNT VARCHAR(255) DEFAULT NULL," +
                " BIPPER INTEGER DEFAULT 0," +
                " TRANSFERED_DATE TIMESTAMP DEFAULT NULL," +
                " TRANSFERED SMALLINT DEFAULT 0 NOT NULL," +
                " OLD_USER VARCHAR(256) DEFAULT NULL," +
                " OPERATION_USER VARCHAR(256) DEFAULT NULL," +
                " CLOSED SMALLINT DEFAULT 0 NOT NULL," +
                " INVOICE INTEGER  default NULL," +
                " CANCELED_TICKET_ID INTEGER  default NULL," +
                " CANCELED_TICKET_NUM  INTEGER  default NULL," +
                " IS_SYNC_KEENIO SMALLINT DEFAULT 0 NOT NULL," +
                " DETACH_SYNC_KEENIO SMALLINT DEFAULT 0 NOT NULL," +
                " LAST_UPDATE  TIMESTAMP  default null," +
                " COUVERTS INTEGER DEFAULT 0," +
                " SOURCE_ORDER VARCHAR(255)DEFAULT NULL," +
                " NAME_CUSTOMER VARCHAR(255)DEFAULT NULL," +
                " SENT_TO_CAISSE SMALLINT DEFAULT 0 NOT NULL," +
                " REF_SYNCHRO VARCHAR(255)DEFAULT NULL," +
                " NUM_TABLE INTEGER DEFAULT 0," +
                " CONSTRAINT TICKETS_FK_2 FOREIGN KEY (PERSON) REFERENCES PEOPLE(ID)," +
                " CONSTRAINT TICKETS_CUSTOMERS_FK FOREIGN KEY (CUSTOMER) REFERENCES CUSTOMERS(ID)," +
                " CONSTRAINT TICKETS_livreurs_FK FOREIGN KEY (LIVREUR) REFERENCES PEOPLE(ID)," +
                " CONSTRAINT TICKETS_addresses_FK FOREIGN KEY (ADDRESS) REFERENCES adresseClient(id)," +
                " CONSTRAINT TICKETS_table_FK FOREIGN KEY (ID_TABLE) REFERENCES TABLES(ID) ON DELETE SET NULL" +
                ");";

        // Each line belongs to one ticket. PRODUCT may be NULL, so a line need not refer to a
        // PRODUCTS row.
        String requestLines = "CREATE TABLE  IF NOT EXISTS TICKETLINES ("+
                "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "  TICKET INTEGER NOT NULL,"+
                "  PRODUCT INTEGER DEFAULT NULL,"+
                "  UNITS DOUBLE PRECISION DEFAULT 0 NOT NULL,"+
                "  PRICE DOUBLE PRECISION DEFAULT 0 NOT NULL,"+
                "  TAXID VARCHAR(256) DEFAULT NULL,"+
                "  MENU SMALLINT DEFAULT 0 NOT NULL,"+
                "  HT_AMOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL,"+
                "  TAX_AMOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL,"+
                "  NEXT_ELEMENT SMALLINT DEFAULT 0 NOT NULL,"+
                "  NOTE VARCHAR(1024) DEFAULT NULL,"+
                "  DISCOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL,"+
                "  SIZE_PRODUCT VARCHAR(255) DEFAULT NULL,"+
                "  NAME_SIZE_PRODUCT VARCHAR(255) DEFAULT NULL,"+
                "  LABEL_DISCOUNT VARCHAR(255) DEFAULT NULL,"+
                "  PAID SMALLINT DEFAULT 0 NOT NULL,"+
                "  UNITS_PAID DOUBLE PRECISION DEFAULT 0 NOT NULL,"+
                "  CONSTRAINT TICKETLINES_FK_TICKET FOREIGN KEY (TICKET) REFERENCES TICKETS(ID),"+
                "  CONSTRAINT TICKETLINES_FK_2 FOREIGN KEY (PRODUCT) REFERENCES PRODUCTS(ID),"+
                "  CONSTRAINT TICKETLINES_FK_3 FOREIGN KEY (TAXID) REFERENCES TAXCATEGORIES(ID));";

        // Each payment references its ticket. TOTAL has no default, so every insert must supply
        // it.
        String  requestPayment = "CREATE TABLE IF NOT EXISTS PAYMENTS (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " TICKET INTEGER NOT NULL," +
                " PAYMENT VARCHAR(1024) NOT NULL," +
                " TOTAL DOUBLE PRECISION NOT NULL," +
                " TRANSID VARCHAR(1024)," +
                " NOTES VARCHAR(256)," +
                " TENDERED DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " CARDNAME VARCHAR(256)," +
                " AVOIR_ORIGIN VARCHAR(255) DEFAULT  NULL," +
                " CONSTRAINT PAYMENTS_FK_RECEIPT FOREIGN KEY (TICKET) REFERENCES TICKETS(ID)" +
                ");";

        // INGREDIENT_TICKET, OPTIONS_TICKET and PRODUCT_TICKET store names alongside IDs. Each
        // declares ON DELETE CASCADE on ID_TICKETLINE, so its rows follow the ticket line they
        // detail.
        String requestIngredientTicket = "CREATE TABLE IF NOT EXISTS INGREDIENT_TICKET ("+
                "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "  ID_CATE INTEGER NOT NULL,"+
                "  NAME_CARTE varchar(255) DEFAULT NULL,"+
                "  ID_PRODUCT INTEGER NOT NULL,"+
                "  NAME_PRODUCT varchar(255) DEFAULT NULL,"+
                "  ID_INGREDIENT INTEGER NOT NULL,"+
                "  NAME_INGREDIENT varchar(255) DEFAULT NULL,"+
                "  ID_TICKETLINE INTEGER NOT NULL,"+
                "  INDEX_CARTE INTEGER NOT NULL DEFAULT 1,"+
                "  CONSTRAINT ing_ticket_FK FOREIGN KEY (ID_TICKETLINE) REFERENCES TICKETLINES(ID) ON DELETE CASCADE"+
                ");";
        String  requestOptionTicket = "CREATE TABLE IF NOT EXISTS OPTIONS_TICKET ("+
                "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "  ID_CARTE  INTEGER NOT NULL,"+
                "  NAME_CARTE  varchar(255) DEFAULT NULL,"+
                "  ID_PRODUCT  INTEGER NOT NULL,"+
                "  NAME_PRODUCT  varchar(255) DEFAULT NULL,"+
                "  ID_OPTION  INTEGER NOT NULL,"+
                "  NAME_OPTION  varchar(255) DEFAULT NULL,"+
                "  ID_TICKETLINE  INTEGER NOT NULL,"+
                "  NUMBER_OPTION  INTEGER NOT NULL DEFAULT 1,"+
                "  IS_BOLD SMALLINT DEFAULT 0 NOT NULL,"+
                "  PRICE DOUBLE PRECISION DEFAULT 0,"+
                "  INDEX_CARTE INTEGER NOT NULL DEFAULT 1,"+
                "  NUMBER_FREE INTEGER NOT NULL DEFAULT 0," +
                "  SEPARATE SMALLINT DEFAULT 0 NOT NULL,"+
                "  MULTIPLE SMALLINT DEFAULT 0 NOT NULL,"+
                "  WEIGHT  varchar(255) DEFAULT NULL,"+
                "  CONSTRAINT option_ticket_FK FOREIGN KEY (ID_TICKETLINE) REFERENCES TICKETLINES(ID) ON DELETE CASCADE"+
                ");";
        String  requestProductTicket = "CREATE TABLE IF NOT EXISTS PRODUCT_TICKET ("+
                "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "  ID_CARTE  INTEGER NOT NULL,"+
                "  NAME_CARTE  varchar(255) DEFAULT NULL,"+
                "  ID_PRODUCT  INTEGER NOT NULL,"+
                "  NAME_PRODUCT  varchar(255) DEFAULT NULL,"+
                "  ID_TICKETLINE  INTEGER NOT NULL,"+
                "  NUMBER_PRODUCT INTEGER NOT NULL DEFAULT 1,"+
                "  PRICE DOUBLE PRECISION DEFAULT 0,"+
                "  INDEX_CARTE INTEGER NOT NULL DEFAULT 1,"+
                "  CONSTRAINT product_ticket_FK FOREIGN KEY (ID_TICKETLINE) REFERENCES TICKETLINES(ID) ON DELETE CASCADE"+
                ");";
        String  requestTicketResto = "CREATE TABLE IF NOT EXISTS TICKET_RESTO(" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " NUM VARCHAR(256) DEFAULT NULL," +
                " TYPE INTEGER," +
                " AMOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " VALIDITY_YEAR INTEGER," +
                " DATE_CREATED TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP" +
                ");";

        String  requestProductSize = "CREATE TABLE IF NOT EXISTS PRODUCTS_SIZE (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " NAME_SIZE VARCHAR(255) DEFAULT  NULL," +
                " LABEL_SIZE VARCHAR(255) DEFAULT  NULL," +
                " PRICE DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRICE_SP DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRICE_EMP DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRICE_LV DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRICE_BAR DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRICE_TERASSE DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRICE_HAPPY_HOUR DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " PRODUCT INTEGER NOT NULL," +
                " REF_WEB VARCHAR(255) DEFAULT NULL," +
                " CONSTRAINT PRODUCT_SIZE_FK1 FOREIGN KEY (PRODUCT) REFERENCES PRODUCTS(ID)" +
                ");";

        String  requestTicketAvoir = "CREATE TABLE IF NOT EXISTS TICKET_AVOIR (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " AMOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " USED SMALLINT DEFAULT 0 NOT NULL," +
                " EXPIRATION_DATE timestamp," +
                " BAR_CODE VARCHAR(255) DEFAULT  NULL," +
                " ORIGIN VARCHAR(255) DEFAULT  NULL" +
                ");";

        // Holds the row that getDBVersion, updateVersion and checkSync read or write by ID 1.
        // initialise inserts its only row, which gets ID 1 because it is the first row of an
        // AUTOINCREMENT table.
        String  requestApplication = "CREATE TABLE IF NOT EXISTS APPLICATION (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " DATABASE_VERSION VARCHAR(255) DEFAULT  NULL," +
                " APP_VERSION VARCHAR(255) DEFAULT  NULL," +
                " FIRST_START INTEGER," +
                " IP_MASTER VARCHAR(255) DEFAULT  NULL" +
                ");";

        // Created without IF NOT EXISTS, unlike the other tables; it is seeded below with
        // ORDERNUMBER 1.
        String  requestOrder = "CREATE TABLE ORDER_NUMBER (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " ORDERNUMBER INTEGER" +
                ");";

        String  requestMarque ="CREATE TABLE IF NOT EXISTS MARQUE_NFC (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " SIRET VARCHAR(256) DEFAULT NULL," +
                " TVAINTRA VARCHAR(256) DEFAULT NULL," +
                " CODENAF VARCHAR(256) DEFAULT NULL," +
                " COMPANY VARCHAR(256) DEFAULT NULL," +
                " ADDRESS1 VARCHAR(256) DEFAULT NULL," +
                " ADDRESS2 VARCHAR(256) DEFAULT NULL," +
                " ZIPCODE VARCHAR(256) DEFAULT NULL," +
                " CITY VARCHAR(256) DEFAULT NULL," +
                " COUNTRY VARCHAR(256) DEFAULT NULL" +
                ");";

        // DATE_OPEN defaults to the insertion time and DATE_CLOSE to NULL.
        String requestCaisse = "CREATE TABLE IF NOT EXISTS CAISSE (" +
                " ID INTEGER PRIMARY KEY AUTOINCREMENT," +
                " FOND_CAISSE DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                " OUVERTE SMALLINT DEFAULT 0 NOT NULL," +
                " DATE_OPEN TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                " DATE_CLOSE TIMESTAMP DEFAULT NULL" +
                ");";

        // Same definition as the one in upgrade, so both paths give LOG_PANIER the same shape.
        String requestLogPanier = "CREATE TABLE IF NOT EXISTS LOG_PANIER ("+
                "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "  TICKET INTEGER NOT NULL,"+
                "   UNITS DOUBLE PRECISION DEFAULT 0 NOT NULL,"+
                "   PRICE DOUBLE PRECISION DEFAULT 0 NOT NULL,"+
                "   NAME_PRODUCT VARCHAR(256) DEFAULT NULL,"+
                "   DATE_DELETE TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "   DISCOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                "   LABEL_DISCOUNT VARCHAR(255) DEFAULT NULL,"+
                "  CONSTRAINT LOG_FK_TICKET FOREIGN KEY (TICKET) REFERENCES TICKETS(ID)"+
                ");";

        // Tables are created parents first, for example ROLES before PEOPLE and PRODUCTS before
        // CARTE_ITEM. No transaction is opened here, so a failing statement stops the rest while
        // the tables already created remain.
        st.execute(requestRole);
        st.execute(sqlPermission);
        st.execute(sqlPeople);
        st.execute(sqlUserPermission);
        st.execute(requestCategories);
        st.execute(requestTaxes);
        st.execute(requestPrinter);
        st.execute(requestProduct);
        st.execute(requestCarte);
        st.execute(requestCarteItem);
        st.execute(requestCarteMenu);
        st.execute(requestSupplement);
        st.execute(requestSupplementItem);
        st.execute(requestItemIngredients);
        st.execute(requestItem_supplements);
        st.execute(requestSalle);
        st.execute(requestTable);
        st.execute(requestTicket);
        st.execute(requestLines);
        st.execute(requestPayment);
        st.execute(requestIngredientTicket);
        st.execute(requestOptionTicket);
        st.execute(requestProductTicket);
        st.execute(requestTicketResto);
        st.execute(requestProductSize);
        st.execute(requestTicketAvoir);
        // APPLICATION is created before any seed row is inserted. If a later statement fails, the
        // next start finds the marker table but no version row, so neither initialise nor the
        // upgrades run.
        st.execute(requestApplication);
        st.execute(requestOrder);
        st.execute(requestMarque);
        st.execute(requestCaisse);
        st.execute(requestLogPanier);


        // Roles are inserted before the maintenance user, whose ROLE '0' refers to them.
        st.executeUpdate("INSERT INTO ROLES(ID, NAME) VALUES('0', 'Maintenance')");
        st.executeUpdate("INSERT INTO ROLES(ID, NAME) VALUES('1', 'Manager')");
        st.executeUpdate("INSERT INTO ROLES(ID, NAME) VALUES('2', 'Caissier')");
        st.executeUpdate("INSERT INTO ROLES(ID, NAME) VALUES('3', 'livreur')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('0', 'Ouverture terroir caisse')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('1', 'Deverrouillage caisse')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('2', 'Ajouter promotion')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('3', 'Annulation commande')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('4', 'Transferer commande')");
        st.executeUpdate("INSERT INTO PERMISSIONS(ID, NAME) VALUES('5', 'Encaisser commande')");

        // The seeded user has no APPPASSWORD, so the column stays NULL.
        st.executeUpdate("INSERT INTO PEOPLE(ID, NAME, APPPASSWORD, ROLE) VALUES ('0', 'User Maintenance', null, '0')");

        st.executeUpdate("INSERT INTO SALLES(NAME) VALUES('salle1')");

        st.executeUpdate("INSERT INTO ORDER_NUMBER(ORDERNUMBER) VALUES(1)");

        st.executeUpdate("INSERT INTO CAISSE(OUVERTE) VALUES(1)");

        // One prepared INSERT is reused for the three tax rows. NAME is the label and RATE the
        // fraction, for example "5.5%" with 0.055.
        String requestInsertTax = "INSERT INTO TAXCATEGORIES(ID, NAME, RATE) VALUES(?,?,?);";
        PreparedStatement pre = connection.prepareStatement(requestInsertTax);
        pre.setString(1, "001");
        pre.setString(2, "5.5%");
        pre.setDouble(3, 0.055);
        pre.execute();

        pre = connection.prepareStatement(requestInsertTax);
        pre.setString(1, "002");
        pre.setString(2, "10%");
        pre.setDouble(3, 0.1);
        pre.execute();

        pre = connection.prepareStatement(requestInsertTax);
        pre.setString(1, "003");
        pre.setString(2, "20%");
        pre.setDouble(3, 0.2);
        pre.execute();

        // The APPLICATION row records Utils.DB_VERSION, so a freshly built schema already counts
        // as current and no upgrade scripts run for it. FIRST_START starts at 1, which checkSync
        // then reports.
        String requestInsert = "INSERT INTO APPLICATION(DATABASE_VERSION, APP_VERSION, FIRST_START) VALUES(?,?,?);";
        pre = connection.prepareStatement(requestInsert);
        pre.setString(1, Utils.DB_VERSION);
        pre.setString(2, "1");
        pre.setInt(3, 1);
        pre.execute();


    }

    /**
     * Looks the table up in sqlite_master, SQLite's catalogue of schema objects. The name
     * comparison is case-sensitive, which matches the uppercase name used in initialise.
     */
    private boolean existDatabase() throws SQLException {
        Statement st = connection.createStatement();

        ResultSet res = st.executeQuery("Select name from sqlite_master WHERE type= 'table' AND name = 'APPLICATION' ");
        boolean exists;
        // Any row means the table exists; a table name can occur only once, so there is at most
        // one row.
        if (res.next()) {
            exists = true;
        } else {
            res.close();
            exists = false;
        }
        // Closing the statement also releases its ResultSet.
        st.close();
        return exists;
    }

    /**
     * Returns FIRST_START from the first APPLICATION row, or 1 when the table has no rows.
     */
    public int checkSync() throws SQLException {
        Statement st = connection.createStatement();
        ResultSet res = st.executeQuery("Select FIRST_START from APPLICATION");
        int first_start = 1;
        if (res.next()) {
            first_start = res.getInt("FIRST_START");
        }

        return first_start;
    }

    /**
     * Reads the version from the row with ID 1, the row initialise inserts. Because ID is the
     * primary key the loop sees at most one row. Returns null when that row is missing or its
     * version column is NULL.
     */
    private String getDBVersion() throws SQLException {
        String select = "SELECT DATABASE_VERSION FROM APPLICATION WHERE ID = ? ";
        PreparedStatement pst = connection.prepareStatement(select);
        pst.setInt(1, 1);
        ResultSet rs = pst.executeQuery();
        String db_version = null;
        while (rs.next()) {
            db_version = rs.getString(1);
        }
        return db_version;
    }

    /**
     * Creates LOG_PANIER when absent, then sets the stored version on row ID 1 to the literal "2",
     * independent of Utils.DB_VERSION.
     */
    private void upgrade() throws SQLException {
        Statement st = connection.createStatement();
        String requestLogPanier = "CREATE TABLE IF NOT EXISTS LOG_PANIER ("+
                "  ID INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "  TICKET INTEGER NOT NULL,"+
                "   UNITS DOUBLE PRECISION DEFAULT 0 NOT NULL,"+
                "   PRICE DOUBLE PRECISION DEFAULT 0 NOT NULL,"+
                "   NAME_PRODUCT VARCHAR(256) DEFAULT NULL,"+
                "   DATE_DELETE TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP," +
                "   DISCOUNT DOUBLE PRECISION DEFAULT 0 NOT NULL," +
                "   LABEL_DISCOUNT VARCHAR(255) DEFAULT NULL,"+
                "  CONSTRAINT LOG_FK_TICKET FOREIGN KEY (TICKET) REFERENCES TICKETS(ID)"+
                ");";
        st.execute(requestLogPanier);

            PreparedStatement pre = connection.prepareStatement("UPDATE  APPLICATION SET DATABASE_VERSION = ? WHERE ID =? ");
            pre.setString(1,"2");
            pre.setInt(2,1);
            pre.execute();

    }

    /**
     * Executes one bundled SQL script on the shared connection. getConnection passes only paths it
     * has already found with getResource.
     */
    private void upgradeDB(String sScript) throws IOException, SQLException {
        StringBuffer sSentence = new StringBuffer();
        BufferedReader br = new BufferedReader(getReader(sScript));
        String sLine;
        // Each line keeps its line break, so a statement may span several lines and a "--"
        // comment ends with its line.
        while ((sLine = br.readLine()) != null) {
            sSentence.append(sLine).append('\n');
        }
        // Closing the BufferedReader also closes the wrapped reader and the resource stream.
        br.close();
        // Each statement of the script is separated by a semicolon
        String[] inst = sSentence.toString().split(";");

        Statement st = connection.createStatement();

        // Splitting is purely textual, so a semicolon inside a quoted value or a comment also cuts
        // a statement in two. Pieces that are empty or only whitespace, such as the text after the
        // final semicolon, are skipped.
        for( int i = 0; i < inst.length; i++ ) {
            if(!inst[i].trim().equals("")) {
                // Each piece runs as its own update. The first SQLException propagates to
                // getConnection, and the remaining pieces and scripts are not executed.
                st.executeUpdate(inst[i]);
            }
        }
        st.close();
    }

    /**
     * Opens a bundled resource as UTF-8 text, or returns null when the resource does not exist.
     */
    private Reader getReader(String sScript) {
        InputStream in = ConnectionDB.class.getResourceAsStream(sScript);
        if (in != null) {
            try {
                return new InputStreamReader(in, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                Logger.getLogger(ConnectionDB.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }

    /**
     * Writes Utils.DB_VERSION into the row with ID 1. getConnection calls it only after every
     * selected upgrade script has run without error.
     */
    private void updateVersion() throws SQLException {
        PreparedStatement pre = connection.prepareStatement("UPDATE  APPLICATION SET DATABASE_VERSION = ? WHERE ID =? ");
        pre.setString(1, Utils.DB_VERSION);
        pre.setInt(2,1);
        pre.execute();
    }

    /**
     * Loads the JDBC driver class for the running platform and opens the database file. Any
     * failure is printed and leaves connection unchanged, so it stays null on a first failed
     * attempt.
     */
    public static void initConnection(){
        try {
            // The checks run in this order, so the ARM test applies only when none of the Gluon
            // platform checks matched. Class.forName loads the driver class, whose static
            // initialiser registers it with DriverManager.
            if (Platform.isAndroid()) {
                Class.forName("org.sqldroid.SQLDroidDriver");
            } else if(Platform.isIOS()) {
                Class.forName("SQLite.JDBCDriver");
            } else if (Platform.isDesktop()) {
                System.out.println("+++++++++++++ JDBC1");
                // Desktop uses the same driver class as the ARM fallback below.
                Class.forName("org.sqlite.JDBC");
            } else if(System.getProperty("os.arch").toUpperCase().contains("ARM")) {
                Class.forName("org.sqlite.JDBC");
            }
            String dbUrl = "jdbc:sqlite:";
            // getPrivateStorage returns the app's private directory. For a directory /data/app the
            // URL becomes jdbc:sqlite:/data/app/tabletto-db.db. An IOException thrown there
            // reaches the last catch.
            File dir = PlatformFactory.getPlatform().getPrivateStorage();
            File db = new File(dir, DB_NAME);
            dbUrl += db.getAbsolutePath();
            // SQLite creates the file when it does not exist yet. On a first start this yields an
            // empty database, which existDatabase then reports as missing.
            connection = DriverManager.getConnection(dbUrl);
        }catch (SQLException e){
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the shared connection on first use and returns the same object on later calls. Returns
     * null when initConnection failed.
     */
    public static Connection connect() {
        if(connection == null){
            initConnection();
        }
        return connection;
    }

}
