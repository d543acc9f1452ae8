/*
 * Reads and writes restaurant orders in a SQLite database through the connection inherited from
 * DataLogic: tickets, their lines, the ingredient, option and product rows under each line,
 * payments, tables, avoir and ticket-resto records, and the running totals. Saving runs AddTicket
 * first to get the ticket id, then inserts each line, then each line's child rows keyed by the new
 * line id, then the payments. Updating compares the in-memory ticket with what is stored and
 * inserts, updates or deletes rows at each level. Statements go through one shared pst field, and
 * most writers switch off auto-commit and commit right after their own statement, so a method that
 * calls other writers has its work committed piece by piece rather than as one unit. The totals
 * queries all count only tickets with PAID = 1, STATUS 'paid' and CLOSED = 0.
 */
package com.brivevio.dao;

import com.brivevio.modeles.IngredientTicket;
import com.brivevio.modeles.LogPanier;
import com.brivevio.modeles.OptionTicket;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.PaymentLine;
import com.brivevio.modeles.ProductTicket;
import com.brivevio.modeles.Table;
import com.brivevio.modeles.TaxLine;
import com.brivevio.modeles.Taxe;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;
import com.brivevio.modeles.TicketResto;
import com.brivevio.modeles.User;
import com.brivevio.modeles.UserLine;
import com.brivevio.utils.NumericUtils;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatalogicOrders extends DataLogic {
    
    /**
     * Scratch statement shared by the methods below; each call replaces it. Methods iterate their
     * ResultSet through a local variable, not through this field.
     */
    private  PreparedStatement pst;
    /**
     * Used only to run SELECT last_insert_rowid() after an insert on the same connection.
     */
    private  Statement stmt;
    /**
     * Shared column list for ticket queries; callers append a WHERE clause, so it ends with a
     * space. COALESCE turns a missing table link into -1, for which getTableById finds no row
     * unless a table has ID -1, so such a ticket ends up with a null table.
     */
    private String requestTicket = "SELECT ID, PERSON, STATUS, TOTAL, TYPE, CREATED, PAID, NUMERO_ORDER, COALESCE(ID_TABLE, -1) as ID_TABLE, DISCOUNT, TYPE_DISCOUNT, BIPPER, COUVERTS , SENT_TO_CAISSE , REF_SYNCHRO, NUM_TABLE FROM TICKETS ";
    
    
    /**
     * Looks up one tax category by id; returns null when no row matches.
     */
    public Taxe getTaxeById(String id) throws SQLException{
        pst = connection.prepareStatement("select * from TAXCATEGORIES where ID = ? ");
        pst.setString(1, id);
        ResultSet rs = pst.executeQuery();
        Taxe taxe;
        if(rs.next()){
            taxe= Taxe.getTaxe(rs);
        }else{
            rs.close();
            pst.close();
            taxe= null;
        }
        
        return taxe;
    }
    /**
     * Lists tables flagged AVAILABLE = 0, the flag that setTableNoAvailable sets when a pending
     * order takes a table and that setTableAvailable clears.
     */
    public List<Table> getUnavailableTables() throws SQLException{
        List<Table> tables =new ArrayList<Table>();
        pst = connection.prepareStatement("select * from TABLES where AVAILABLE = 0 ");
        ResultSet rs = pst.executeQuery();
        while(rs.next()){
           tables.add( Table.getTable(rs));
        }
        
        
        
        return  tables;
    }
    /**
     * Matches on the NUMBER column, not on ID, so the argument is the table's number; returns null
     * when no table has it, and only the first row is used if several share it.
     */
    public Table getTableByNum(int ID) throws SQLException{
        pst = connection.prepareStatement("select * from TABLES where NUMBER = ? ");
        pst.setInt(1, ID);
        ResultSet rs = pst.executeQuery();
        return rs.next()? Table.getTable(rs):null;
    }
    
    /**
     * Inserts a table with SALLE fixed to 1, reads back its row id and stores it in tableDB, which
     * is then returned. The id comes from last_insert_rowid on the same connection, so no other
     * insert may run on it between the two statements.
     */
    public Table addTable(Table tableDB) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO TABLES (NUMBER, TYPE, PERSONS, POSITIONX, POSITIONY, SALLE) VALUES (?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, tableDB.getNumber());
        pst.setString(2, tableDB.getType());
        pst.setInt(3, tableDB.getNumber_person());
        pst.setInt(4, tableDB.getX());
        pst.setInt(5, tableDB.getY());
        pst.setInt(6, 1);
        pst.executeUpdate();
        
        // SQLite: id of the row just inserted
        long idResult = -1;
        stmt = connection.createStatement();
        ResultSet generatedKeys = stmt.executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next()) {
            idResult = generatedKeys.getLong(1);
        }
        // The long row id is narrowed to int; if the id query returned no row the table keeps -1.
        tableDB.setId((int)idResult);
        connection.commit();
        return tableDB;
    }
    
    /**
     * Reads the counter kept in the single ORDER_NUMBER row with id 1; returns 0 if that row is
     * missing.
     */
    public final int getNumberOrder() throws SQLException {
        int number = 0;
        String SQL = "SELECT ORDERNUMBER from ORDER_NUMBER WHERE id = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, 1 );
        ResultSet rs = pst.executeQuery();
        if(rs.next()){
            number= rs.getInt("ORDERNUMBER");
        }
        rs.close();
        pst.close();
        return number;
    }
    
    /**
     * Overwrites the counter with the given value instead of adding one, so callers pass the
     * number already computed, e.g. getNumberOrder() + 1. Reconnects first if the inherited
     * connection was closed; if row 1 is missing the update matches nothing and raises no error.
     */
    public void incrementNumber(int number) throws SQLException {
        if(connection.isClosed()){
            connect();
        }
        connection.setAutoCommit(false);
        String SQL = "UPDATE ORDER_NUMBER SET ORDERNUMBER = ? WHERE id = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, number );
        pst.setInt(2, 1);
        pst.executeUpdate();
        pst.close();
        connection.commit();
        
        
    }
    
    
    /**
     * Stores an order left open: unpaid, status "pending", ticket type RECEIPT_NORMAL. AddTicket must run first
     * because the table link and every line need the ticket id it assigns. Unlike saveTicket, this
     * also marks the table as occupied.
     */
    public void saveTicketAttente(TicketInfo ticket) throws SQLException{
        // Paid flag, status and type are forced here, so whatever the caller set is overwritten
        // before the insert.
        ticket.setPaid(false);
        ticket.setStatus("pending");
        ticket.setTicket_type(TicketInfo.RECEIPT_NORMAL);
        AddTicket(ticket);
       // Only a pending order marks its table occupied; paidOrder, cancelOrderPending and
       // updateSentTicket are the calls that free it again.
       if(ticket.getTable()!=null){
           affectTable(ticket);
           setTableNoAvailable(ticket.getTable());
       }
        // Each line gets the new ticket id before insertion. A line flagged next is stored as a
        // marker row holding only the ticket id and NEXT_ELEMENT, so its product, price and
        // children are not saved.
        for(TicketLineInfo line : ticket.getLines()){
            line.setTicket(ticket.getId());
            if(line.isNext()){
                addNextLine(ticket);
            }else{
                addLine(line);
            }
            
        }
        
        
        
    }
    
    /**
     * Inserts the ticket header and writes the generated row id back into ticket, which every
     * later insert for lines, table link and payments relies on. TOTAL is taken from getTotalLines
     * and PERSON from the user's id, so ticket.getUser() must not be null.
     */
    public void AddTicket(TicketInfo ticket) throws SQLException {
        connection.setAutoCommit(false);
    
        String SQL = "INSERT INTO TICKETS(TICKETTYPE, PERSON, STATUS, TOTAL, TYPE, PAID, NUMERO_ORDER, DISCOUNT, TYPE_DISCOUNT, BIPPER, COUVERTS, NUM_TABLE) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
    
        pst.setInt(1, ticket.getTicket_type());
        pst.setString(2, ticket.getUser().getId());
        pst.setString(3, ticket.getStatus());
        pst.setDouble(4, ticket.getTotalLines());
        pst.setString(5, ticket.getType());
        pst.setBoolean(6, ticket.isPaid());
        pst.setInt(7, ticket.getNumero_order());
        pst.setDouble(8, ticket.getDiscount());
        pst.setString(9, ticket.getType_discount());
        pst.setInt(10, ticket.getBipper());
        pst.setInt(11, ticket.getCouverts());
        pst.setInt(12, ticket.getNum_table());
    
        pst.executeUpdate();
        // SQLite: id of the row just inserted
        long idResult = -1;
        stmt = connection.createStatement();
        ResultSet generatedKeys = stmt.executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next()) {
            idResult = generatedKeys.getLong(1);
            
        }
        ticket.setId((int)idResult);
        connection.commit();
        
    }
    
    /**
     * Inserts one ticket line, then the ingredient, option and product rows that belong to it. The
     * line's tax must be set, since TAXID is read from it. The children need the line's generated
     * id, so they are inserted only after it is read; each child insert commits on its own, so a
     * failure part-way leaves the line with only some children stored.
     */
    private void addLine(TicketLineInfo line) throws SQLException {
        connection.setAutoCommit(false);
        
        
        String SQL = "INSERT INTO TICKETLINES(TICKET, PRODUCT, UNITS, PRICE, TAXID, MENU, HT_AMOUNT, TAX_AMOUNT, NOTE, DISCOUNT, SIZE_PRODUCT, NAME_SIZE_PRODUCT, LABEL_DISCOUNT, PAID, UNITS_PAID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        
        pst.setInt(1, line.getTicket());
        pst.setInt(2, line.getProduct());
        pst.setDouble(3, line.getUnit());
        pst.setDouble(4, line.getPrice());
        pst.setString(5, line.getTax().getId());
        pst.setBoolean(6, line.isMenu());
        pst.setDouble(7, line.getHt_amount());
        pst.setDouble(8, line.getTax_amount());
        pst.setString(9, line.getNote());
        pst.setDouble(10, line.getDiscount());
        pst.setString(11, line.getSize_product());
        pst.setString(12, line.getName_size_product());
        pst.setString(13, line.getLabel_discount());
        pst.setBoolean(14, line.isPaid());
        pst.setDouble(15, line.getUnit_paid());
        
        
        pst.executeUpdate();
        // SQLite: id of the row just inserted
        long idResult = -1;
        stmt = connection.createStatement();
        ResultSet generatedKeys = stmt.executeQuery("SELECT last_insert_rowid()");
        if (generatedKeys.next()) {
            idResult = generatedKeys.getLong(1);
        }
        connection.commit();
        
        // Each child object is stamped with the new line id before its own insert, so the
        // in-memory line and the stored rows agree afterwards.
        for(IngredientTicket ingredient : line.getListIngredients()){
            ingredient.setIdTicketLine((int)idResult);
            addIngredientTicketDB(ingredient);
        }
        
        for(OptionTicket option : line.getListSupplements()){
            option.setIdTicketLine((int)idResult);
            addOptionTicketDB(option);
        }
        
        for(ProductTicket productT : line.getListProducts()){
            productT.setIdTicketLine((int)idResult);
            addProductTicketDB(productT);
        }
    }
    
    /**
     * Stores one ingredient row for a line. The column is spelled ID_CATE here, and ID_INGREDIENT
     * receives getSupplement; loadIngredientsTicket later joins that column to SUPPLEMENT_ITEM.ID.
     */
    private void addIngredientTicketDB(IngredientTicket ingredientTicket) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO INGREDIENT_TICKET (ID_CATE  , NAME_CARTE , ID_PRODUCT , NAME_PRODUCT , ID_INGREDIENT , NAME_INGREDIENT , ID_TICKETLINE , INDEX_CARTE) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, ingredientTicket.getIdCarte());
        pst.setString(2, ingredientTicket.getNameCarte());
        pst.setInt(3, ingredientTicket.getIdProduct());
        pst.setString(4, ingredientTicket.getNameProduct());
        pst.setInt(5, ingredientTicket.getSupplement());
        pst.setString(6, ingredientTicket.getNameSupplement());
        pst.setInt(7, ingredientTicket.getIdTicketLine());
        pst.setInt(8, ingredientTicket.getIndex_carte());
        
        pst.executeUpdate();
        
        connection.commit();
    }
    
    /**
     * Stores one option row for a line; ID_OPTION receives getSupplement and is joined to
     * SUPPLEMENT_ITEM.ID by loadOptionsTicket.
     */
    private void addOptionTicketDB(OptionTicket optionTicket) throws SQLException {
        connection.setAutoCommit(false);
        
        String SQL = "INSERT INTO OPTIONS_TICKET (ID_CARTE , NAME_CARTE , ID_PRODUCT , NAME_PRODUCT , ID_OPTION   , NAME_OPTION   , ID_TICKETLINE , NUMBER_OPTION  , IS_BOLD, PRICE ,INDEX_CARTE, NUMBER_FREE, SEPARATE, MULTIPLE ,WEIGHT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ? , ? , ? , ? , ? ,? , ?)";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, optionTicket.getIdCarte());
        pst.setString(2, optionTicket.getNameCarte());
        pst.setInt(3, optionTicket.getIdProduct());
        pst.setString(4, optionTicket.getNameProduct());
        pst.setInt(5, optionTicket.getSupplement());
        pst.setString(6, optionTicket.getNameSupplement());
        pst.setInt(7, optionTicket.getIdTicketLine());
        pst.setInt(8, optionTicket.getNumberOption());
        pst.setBoolean(9, optionTicket.getIsBold());
        pst.setDouble(10, optionTicket.getPrice());
        pst.setInt(11, optionTicket.getIndex_carte());
        pst.setInt(12, optionTicket.getNumber_free());
        pst.setBoolean(13, optionTicket.isSeparate());
        pst.setBoolean(14, optionTicket.isMultiple());
        // WEIGHT is always written as SQL NULL, whatever the option holds.
        pst.setString(15, null);
        
        
        pst.executeUpdate();
        
        connection.commit();
    }
    
    /**
     * Inserts a marker line carrying only TICKET and NEXT_ELEMENT = true. It takes the ticket, not
     * the line, and reads no id back, so the in-memory line keeps the id it had.
     */
    private void addNextLine(TicketInfo ticket) throws SQLException {
        
        connection.setAutoCommit(false);
        
        
        String SQL = "INSERT INTO TICKETLINES(TICKET, NEXT_ELEMENT) VALUES (?, ?)";
        pst = connection.prepareStatement(SQL);
        
        pst.setInt(1, ticket.getId());
        pst.setBoolean(2, true);
        
        
        pst.executeUpdate();
        
        connection.commit();
    }
    
    /**
     * Loads orders still open: unpaid, SENT_TO_CAISSE = 0 and not cancelled, newest first. Each
     * ticket then gets its table and user by two further lookups, so n tickets cost 1 + 2n
     * queries. Lines are not loaded; call loadLines with the ticket id for them.
     */
    public List<TicketInfo> loadTicketAttenteTable() throws SQLException {
        List<TicketInfo> tickets = new ArrayList<TicketInfo>();
        pst = connection.prepareStatement(requestTicket +"where PAID = 0 AND SENT_TO_CAISSE = 0 AND STATUS <> 'cancel' ORDER BY CREATED DESC");
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            tickets.add(TicketInfo.getTicket(rs));
        }
        
        // Rows are all collected first and resolved afterwards, so the lookups run only after the
        // list query has been read to its end.
        for(TicketInfo ticket : tickets){
            ticket.setTable(getTableById(ticket.getId_table()));
            ticket.setUser(getUserById(ticket.getId_user()));
        }
        
        return tickets;
    }
    
    /**
     * Loads cancelled tickets with CLOSED = 0, newest first, each with its table and user resolved
     * the same way as in loadTicketAttenteTable.
     */
    public List<TicketInfo> loadTicketCanceled() throws SQLException {
        List<TicketInfo> tickets = new ArrayList<TicketInfo>();
        pst = connection.prepareStatement(requestTicket +"where CLOSED = 0 AND STATUS = 'cancel' ORDER BY CREATED DESC");
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            tickets.add(TicketInfo.getTicket(rs));
        }
        
        for(TicketInfo ticket : tickets){
            ticket.setTable(getTableById(ticket.getId_table()));
            ticket.setUser(getUserById(ticket.getId_user()));
        }
        return tickets;
    }
    
    /**
     * Loads all lines of a ticket with their product name and REF_WEB from PRODUCTS; the inner
     * join leaves out any line whose PRODUCT has no matching product row. For each line four more
     * queries fetch its tax and its ingredient, option and product children, so a ticket of 5
     * lines costs 1 + 20 queries.
     */
    public List<TicketLineInfo> loadLines(int id ) throws SQLException {
        List<TicketLineInfo> lines = new ArrayList<TicketLineInfo>();
        pst = connection.prepareStatement("select T.ID, T.TICKET, T.PRODUCT, T.UNITS, T.PRICE, T.TAXID, T.MENU, T.HT_AMOUNT, T.TAX_AMOUNT, T.NEXT_ELEMENT, T.NOTE, T.DISCOUNT, T.SIZE_PRODUCT, T.NAME_SIZE_PRODUCT, T.LABEL_DISCOUNT, T.PAID, T.UNITS_PAID, P.NAME, P.REF_WEB from TICKETLINES T JOIN PRODUCTS P ON T.PRODUCT  = P.ID where TICKET = ? ");
        pst.setInt(1, id);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            TicketLineInfo line=TicketLineInfo.getLine(rs);
            line.setTax(getTaxeById(rs.getString("TAXID")));
            line.setListIngredients(loadIngredientsTicket(line.getId()));
            line.setListSupplements(loadOptionsTicket(line.getId()));
            line.setListProducts(loadProductTicket(line.getId()));
            lines.add(line);
        }
        return lines;
    }
    
    /**
     * Loads the option rows of one line with the REF_WEB of the matching SUPPLEMENT_ITEM; an
     * option whose ID_OPTION has no supplement row is left out of the result.
     */
    public List<OptionTicket> loadOptionsTicket(int id ) throws SQLException {
        List<OptionTicket> optionTickets = new ArrayList<OptionTicket>();
        pst = connection.prepareStatement("select O.ID, O.ID_CARTE, O.NAME_CARTE, O.ID_PRODUCT, O.NAME_PRODUCT, O.ID_OPTION,O.NAME_OPTION, O.ID_TICKETLINE, O.NUMBER_OPTION, O.IS_BOLD, O.PRICE, O.INDEX_CARTE, O.NUMBER_FREE, O.SEPARATE, O.MULTIPLE , O.WEIGHT, S.REF_WEB from OPTIONS_TICKET O, SUPPLEMENT_ITEM S where O.ID_OPTION =S.ID AND O.ID_TICKETLINE = ? ");
        pst.setInt(1, id);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
           OptionTicket  optionTicket = OptionTicket.getOptionTicket(rs);
      
            optionTickets.add(optionTicket);
        }
        
        return optionTickets;
        
    }
    
    /**
     * Loads the product rows of one line joined to PRODUCTS and CARTE. Both tables have a REF_WEB
     * column, so they are aliased ref_item and ref_carte for ProductTicket.getProductTicket; a row
     * missing either parent is left out.
     */
    public List<ProductTicket> loadProductTicket(int id ) throws SQLException {
        List<ProductTicket> productsTicket = new ArrayList<ProductTicket>();
        pst = connection.prepareStatement("select T.ID, T.ID_CARTE, T.NAME_CARTE,T.ID_PRODUCT, T.NAME_PRODUCT, T.ID_TICKETLINE, T.NUMBER_PRODUCT, T.PRICE, T.INDEX_CARTE, P.REF_WEB as ref_item, C.REF_WEB as ref_carte from PRODUCT_TICKET T , PRODUCTS P , CARTE C where T.ID_CARTE = C.ID AND T.ID_PRODUCT = P.ID AND  T.ID_TICKETLINE = ? ");
        pst.setInt(1, id);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            ProductTicket productTicket = ProductTicket.getProductTicket(rs);
            productsTicket.add(productTicket);
            
        }
        return productsTicket;
        
    }
    
    /**
     * Loads the ingredient rows of one line with the REF_WEB of the matching SUPPLEMENT_ITEM; rows
     * whose ingredient id has no supplement row are dropped.
     */
    public List<IngredientTicket> loadIngredientsTicket(int id ) throws SQLException {
        List<IngredientTicket> ingredientTickets = new ArrayList<IngredientTicket>();
        pst = connection.prepareStatement("select I.ID, I.ID_CATE, I.NAME_CARTE, I.ID_PRODUCT, I.NAME_PRODUCT, I.ID_INGREDIENT, I.NAME_INGREDIENT, I.ID_TICKETLINE, I.INDEX_CARTE, S.REF_WEB from INGREDIENT_TICKET I , SUPPLEMENT_ITEM S where I.ID_INGREDIENT  = S.ID AND ID_TICKETLINE = ? ");
        pst.setInt(1, id);
        
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            IngredientTicket ingredientTicket = IngredientTicket.getIngredientTicket(rs);
            ingredientTickets.add(ingredientTicket);
        }
        return ingredientTickets;
        
    }
    
    /**
     * Returns null when no table has the id, which includes the -1 that requestTicket yields for
     * tickets without a table.
     */
    private Table getTableById(int id_table) throws SQLException {
        pst = connection.prepareStatement("select * from TABLES where ID = ? ");
        pst.setInt(1, id_table);
        ResultSet rs = pst.executeQuery();
        return rs.next()? Table.getTable(rs):null;
    }
    
    
    /**
     * Returns the highest TICKET_AVOIR id and also hands it to TicketAvoir.setLastId. On an empty
     * table max(ID) is NULL, which getInt reads as 0.
     */
    public int getLastAvoirId() throws SQLException {
        int number = 0;
        String SQL = "select max(ID) as last_id from TICKET_AVOIR ";
        pst = connection.prepareStatement(SQL);
        ResultSet rs = pst.executeQuery();
        if(rs.next()){
            number= rs.getInt("last_id");
        }
        
        TicketAvoir.setLastId(number);
        return number;
    }
    
    /**
     * Inserts an avoir record and returns the same object; its id is not read back, so callers
     * needing it can use getLastAvoirId. The amount is stored as its absolute value after
     * NumericUtils.round, so -12.5 and 12.5 end up stored alike.
     */
    public TicketAvoir AddAvoir(TicketAvoir ticketAvoir) throws SQLException {
        
        
        
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO TICKET_AVOIR  ( AMOUNT, USED, EXPIRATION_DATE, BAR_CODE,ORIGIN)  VALUES( ? , ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setDouble(1, NumericUtils.round(Math.abs(ticketAvoir.getAmount())));
        pst.setBoolean(2, ticketAvoir.isUsed());
        // getExpiration_date must not be null; it is converted to a Timestamp keeping its
        // milliseconds.
        pst.setTimestamp(3, new Timestamp(ticketAvoir.getExpiration_date().getTime()));
        pst.setString(4, ticketAvoir.getBar_code());
        pst.setString(5, ticketAvoir.getOrigin());
        
        pst.executeUpdate();
        connection.commit();
        
        return ticketAvoir;
        
    }
    /**
     * Rewrites amount, used flag, expiry and bar code of the record with the object's id; ORIGIN
     * keeps its stored value. As in AddAvoir, the amount is stored as its absolute value.
     */
    public void updateTicketAvoir(TicketAvoir ticketAvoir) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE TICKET_AVOIR SET  AMOUNT = ?, USED = ?, EXPIRATION_DATE =?, BAR_CODE = ? WHERE ID = ? ";
        pst = connection.prepareStatement(SQL);
        
        pst.setDouble(1, NumericUtils.round(Math.abs(ticketAvoir.getAmount())));
        pst.setBoolean(2, ticketAvoir.isUsed());
        pst.setTimestamp(3,new Timestamp(ticketAvoir.getExpiration_date().getTime()));
        pst.setString(4, ticketAvoir.getBar_code());
        pst.setInt(5, ticketAvoir.getId());
        
        pst.executeUpdate();
        
        connection.commit();
        
        
    }
    
    
    
    
    /**
     * Returns the first TICKET_RESTO row whose NUM equals numero, or null.
     */
    public TicketResto getTicketResto(String numero) throws SQLException{
        pst=connection.prepareStatement("select * from TICKET_RESTO where NUM = ? ");
        pst.setString(1, numero);
        ResultSet rs = pst.executeQuery();
        return rs.next()? TicketResto.getTicketResto(rs): null;
        
    }
    
    /**
     * Inserts a ticket-resto record with its amount passed through NumericUtils.round; no id is
     * read back.
     */
    public void addTicketResto(TicketResto tr ) throws SQLException{
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO TICKET_RESTO (NUM, TYPE, AMOUNT, VALIDITY_YEAR) VALUES (?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setString(1, tr.getNum());
        pst.setInt(2, tr.getType());
        pst.setDouble(3, NumericUtils.round(tr.getAmount()));
        pst.setInt(4,tr.getValidity_year());
        pst.executeUpdate();
        connection.commit();
    }
    
    /**
     * Finds the first TICKET_AVOIR row whose BAR_CODE matches with LIKE; a % or _ inside barCode
     * acts as a wildcard, so such a code can match other rows. Returns null when nothing matches.
     */
    public TicketAvoir findTicketAvoirByBarCode(String barCode) throws SQLException{
        pst=connection.prepareStatement("select * from TICKET_AVOIR where BAR_CODE like ? ");
        pst.setString(1, barCode);
        ResultSet rs = pst.executeQuery();
        return rs.next()? TicketAvoir.getTicketAvoir(rs): null;
       
    }
    
    
    
    
    /**
     * Stores an order paid at once: the header is inserted as paid, then each line marked paid and
     * inserted, then each payment. Unlike saveTicketAttente, the table is linked to the ticket but
     * not marked occupied.
     */
    public void saveTicket(TicketInfo ticket) throws SQLException{
     
        ticket.setPaid(true);
        ticket.setStatus("paid");
        ticket.setTicket_type(TicketInfo.RECEIPT_NORMAL);
        AddTicket(ticket);
       if(ticket.getTable()!=null){
           affectTable(ticket);
       }
        for(TicketLineInfo line : ticket.getLines()){
            line.setTicket(ticket.getId());
            if(line.isNext()){
                addNextLine(ticket);
            }else{
                // Marker lines go through addNextLine, which stores no PAID value, so only product
                // lines are flagged paid.
                line.setPaid(true);
                addLine(line);
            }
        }
        
        addPayment(ticket);
        
    }
    
    /**
     * Inserts one PAYMENTS row per payment in list order; an empty list inserts nothing.
     */
    private void addPayment(TicketInfo ticket) throws SQLException {
        for(Payment payment : ticket.getPayments()){
            addPaymentTicket(ticket, payment);
        }
    }
    
    /**
     * TOTAL takes getTotal and TENDERED takes getPaid, both rounded, and AVOIR_ORIGIN takes
     * getOrigin. The ticket must already carry its stored id.
     */
    private void addPaymentTicket(TicketInfo ticket, Payment paymentItem) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO PAYMENTS (TICKET, PAYMENT, TOTAL, TENDERED, AVOIR_ORIGIN) VALUES (?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, ticket.getId());
        pst.setString(2, paymentItem.getNamePayment());
        pst.setDouble(3, NumericUtils.round(paymentItem.getTotal()));
        pst.setDouble(4, NumericUtils.round(paymentItem.getPaid()));
        pst.setString(5, paymentItem.getOrigin());
        pst.executeUpdate();
        connection.commit();
    }
    
    
  
    /**
     * Settles a pending order: marks the header paid, frees its table, marks each line paid and
     * inserts the payments. The helpers it calls commit on the same connection, so the header
     * update becomes durable at the first of those commits; the final commit matters only when
     * there is no table, no line and no payment.
     */
    public void paidOrder(TicketInfo ticket) throws SQLException{
        connection.setAutoCommit(false);
        String SQL = "UPDATE TICKETS SET PAID = 1 , STATUS = 'paid' WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1,ticket.getId());
        
        
        pst.executeUpdate();
        if(ticket.getTable()!=null){
            setTableAvailable(ticket.getTable());
        }
        
        for(TicketLineInfo line : ticket.getLines()){
            // Lines are updated by id, so they must be the stored lines, e.g. as returned by
            // loadLines; a line with id -1 matches no row.
            paidLine(line);
        }
        addPayment(ticket);
        
        
        connection.commit();
        
        
    }
    
    /**
     * Sets PAID = 1 on one line; UNITS_PAID is left as stored.
     */
    private void paidLine(TicketLineInfo line) throws SQLException{
        connection.setAutoCommit(false);
        String SQL = "UPDATE TICKETLINES SET PAID = 1 WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1,line.getId());
        
        
        pst.executeUpdate();
        
        connection.commit();
    }
    
    /**
     * Frees a table by its id, not by its number.
     */
    public void setTableAvailable(Table tableItem) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE TABLES SET AVAILABLE = 1 WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, tableItem.getId());
        pst.executeUpdate();
        connection.commit();
    }
    
    /**
     * Marks a table occupied by its id.
     */
    private void setTableNoAvailable(Table tableItem) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE TABLES SET AVAILABLE = 0 WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, tableItem.getId());
        pst.executeUpdate();
        connection.commit();
    }
    
    /**
     * Saves edits to a stored ticket in three steps: header fields, table occupancy, then lines.
     * For the previous table to be freed, getOldTable must hold the table the ticket had before
     * editing.
     */
    public void updateTicket(TicketInfo ticket) throws SQLException {
        updateOrder(ticket);
        changeTable(ticket);
        updateLines(ticket);
    }
    
    /**
     * Updates total, type, discount, discount type and covers, then NUM_TABLE in a second
     * statement, both under one commit. The table link is rewritten only when a table is set, so
     * clearing the table in memory leaves ID_TABLE as stored.
     */
    private void updateOrder(TicketInfo ticket) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE  TICKETS SET TOTAL = ?, TYPE = ?, DISCOUNT = ?, TYPE_DISCOUNT =?, COUVERTS = ? WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setDouble(1, ticket.getTotalLines());
        pst.setString(2,ticket.getType());
        pst.setDouble(3, ticket.getDiscount());
        pst.setString(4, ticket.getType_discount());
        pst.setInt(5, ticket.getCouverts());
        pst.setInt(6, ticket.getId());
     
        pst.executeUpdate();
        pst = connection.prepareStatement("UPDATE TICKETS SET NUM_TABLE = ? WHERE ID = ?");
        pst.setInt(1, ticket.getNum_table());
        pst.setInt(2, ticket.getId());
        pst.executeUpdate();
        connection.commit();
        if(ticket.getTable()!=null){
            affectTable(ticket);
        }
    }
    
    /**
     * Frees the old table only when old and new tables are both set and their ids differ: moving
     * from table id 3 to id 7 frees 3 and occupies 7. If the new table is null nothing is freed or
     * occupied, and an unchanged table is marked occupied again.
     */
    private void changeTable(TicketInfo ticket ) throws SQLException {
        if(ticket.getOldTable()!=null && ticket.getTable()!=null && ticket.getOldTable().getId() != ticket.getTable().getId()){
            setTableAvailable(ticket.getOldTable());
        }
        if(ticket.getTable()!= null){
            setTableNoAvailable(ticket.getTable());
        }
        
    }
    
    private void updateLines(TicketInfo ticket ) throws SQLException {
        List<TicketLineInfo> oldLines = loadLines(ticket.getId());
        for(TicketLineInfo oldLine : oldLines){
            int found = -1;
            for(TicketLineInfo line : ticket.getLines()){
                if(line.getId()== oldLine.getId()){
                    found = 1;
                }
            }
            if(found == -1){
                addLog(oldLine);
                deleteLine(oldLine.getId());
                
            }
        }
        for(TicketLineInfo line : ticket.getLines()){
            // Marker lines with a real id are skipped, since they carry no fields to update.
            if (line.getId()!=-1 && !line.isNext()){
                updateLine(line);
            }
            if(line.getId()== -1){
                line.setTicket(ticket.getId());
                if(line.isNext()){
                    addNextLine(ticket);
                }else{
                    addLine(line);
                }
            }
            
        }
        
        
    }
    
    /**
     * Removes the line's ingredient, option and product rows before the line itself, so no child
     * row is left pointing to a deleted line id. Those three deletes issue no commit of their own;
     * the commit at the end covers them.
     */
    private void deleteLine(int id) throws SQLException {
        
        deleteIngredientTicketByLine(id);
        deleteOptionTicketByLine(id);
        deleteProductTicketByLine(id);
        
        connection.setAutoCommit(false);
        String SQL = "delete from TICKETLINES WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, id);
        pst.executeUpdate();
        connection.commit();
        
        
    }
    /**
     * Rewrites the editable columns of a stored line; PRODUCT, TAXID, PAID and UNITS_PAID keep
     * their stored values. It then syncs the line's ingredient, option and product rows with the
     * database before the final commit.
     */
    private void updateLine(TicketLineInfo line ) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE TICKETLINES SET UNITS =?, PRICE =?, MENU =?, HT_AMOUNT =?, TAX_AMOUNT =?, NOTE =?, DISCOUNT =?, SIZE_PRODUCT =?, NAME_SIZE_PRODUCT =?, LABEL_DISCOUNT =? WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setDouble(1, line.getUnit());
        pst.setDouble(2, line.getPrice());
        pst.setBoolean(3, line.isMenu());
        pst.setDouble(4, line.getHt_amount());
        pst.setDouble(5, line.getTax_amount());
        pst.setString(6, line.getNote());
        pst.setDouble(7, line.getDiscount());
        pst.setString(8, line.getSize_product());
        pst.setString(9, line.getName_size_product());
        pst.setString(10, line.getLabel_discount());
        pst.setInt(11, line.getId());
        pst.executeUpdate();
        changeIngredient(line);
        changeOption(line);
        changeMenuItem(line);
        connection.commit();
    
    }
    
    
    /**
     * Finds a user by id with LIKE, returning the first match or null.
     */
    private User getUserById(String id_user) throws SQLException{
        pst = connection.prepareStatement("select * from PEOPLE where ID like ? ");
        pst.setString(1, id_user);
        ResultSet rs = pst.executeQuery();
        return rs.next()? User.getUser(rs):null;
    }
    
    
    /**
     * Loads one line by its own id with the same columns and child lookups as loadLines; returns
     * null when no line has that id or when its product has no PRODUCTS row.
     */
    public TicketLineInfo getTicketLineById(int id) throws SQLException{
        pst = connection.prepareStatement("select T.ID, T.TICKET, T.PRODUCT, T.UNITS, T.PRICE, T.TAXID, T.MENU, T.HT_AMOUNT, T.TAX_AMOUNT, T.NEXT_ELEMENT, T.NOTE, T.DISCOUNT, T.SIZE_PRODUCT, T.NAME_SIZE_PRODUCT, T.LABEL_DISCOUNT, T.PAID, T.UNITS_PAID, P.NAME, P.REF_WEB from TICKETLINES T JOIN PRODUCTS P ON T.PRODUCT  = P.ID where T.ID = ? ");
        pst.setInt(1, id);
        ResultSet rs = pst.executeQuery();
        TicketLineInfo line ;
        if(rs.next()){
          line = TicketLineInfo.getLine(rs);
          line.setTax(getTaxeById(rs.getString("TAXID")));
          line.setListIngredients(loadIngredientsTicket(line.getId()));
          line.setListSupplements(loadOptionsTicket(line.getId()));
          line.setListProducts(loadProductTicket(line.getId()));
        }else{
            line=null;
        }
       
        
        return line;
    }
    
    /**
     * Marks the ticket cancelled with the given reason and frees its table; lines and payments
     * stay in place. The ticket then shows up in loadTicketCanceled and no longer in the
     * open-order queries.
     */
    public void cancelOrderPending(TicketInfo ticket, String raison) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE  TICKETS SET STATUS = 'cancel',  reason_cancel = ? WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setString(1, raison);
        pst.setInt(2, ticket.getId());
        
        pst.executeUpdate();
        connection.commit();
        
        if(ticket.getTable()!=null){
            setTableAvailable(ticket.getTable());
        }
        
        
    }
    
    
    
    /**
     * Per tax category, over paid tickets not yet closed: the gross sum of PRICE*UNITS, the summed
     * HT_AMOUNT and the summed TAX_AMOUNT. Two lines at 10.0 x 2 and 5.0 x 1 under one tax give a
     * gross of 25.0. Categories with no such lines produce no row.
     */
    public List<TaxLine> getTaxesClose() throws SQLException{
        List<TaxLine> taxes = new ArrayList<>();
        String sql = "SELECT X.ID, X.NAME, X.RATE, SUM(L.PRICE*L.UNITS), SUM(L.HT_AMOUNT), SUM(L.TAX_AMOUNT) FROM TICKETS T JOIN TICKETLINES L ON T.ID = L.TICKET JOIN TAXCATEGORIES X ON L.TAXID = X.ID WHERE T.PAID = 1 AND  T.STATUS = 'paid' AND T.CLOSED = 0 GROUP BY X.NAME, X.ID, X.RATE";
        
        pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            taxes.add(TaxLine.getTaxe(rs));
        }
        return taxes;
    }
    /**
     * Totals payments of paid, unclosed tickets by payment name in two passes. The first covers
     * every name except 'Avoir', plus 'Avoir' rows with a positive total; the second adds a
     * separate entry for 'Avoir' rows with a negative total. So payments of +20 and -5 under
     * 'Avoir' yield two entries, 20 (count 1) and -5 (count 1); 'Avoir' rows of exactly 0 fall in
     * neither pass.
     */
    public List<PaymentLine> loadPayment() throws SQLException{
        List<PaymentLine> payments = new ArrayList<>();
        String sql = "SELECT P.PAYMENT, SUM(P.TOTAL), COUNT(P.ID) FROM PAYMENTS P JOIN TICKETS T ON P.TICKET = T.ID  WHERE T.PAID = 1 AND  T.STATUS = 'paid' AND T.CLOSED = 0 AND (P.PAYMENT<>'Avoir' OR (P.PAYMENT='Avoir' AND P.TOTAL > 0 ) ) GROUP BY P.PAYMENT";
        
        pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            payments.add(PaymentLine.getPayment(rs));
        }
        
        sql = "SELECT P.PAYMENT, SUM(P.TOTAL), COUNT(P.ID) FROM PAYMENTS P JOIN TICKETS T ON P.TICKET = T.ID  WHERE T.PAID = 1 AND  T.STATUS = 'paid' AND T.CLOSED = 0 AND  P.PAYMENT='Avoir' AND P.TOTAL<0 GROUP BY P.PAYMENT";
        
        pst = connection.prepareStatement(sql);
        rs = pst.executeQuery();
        while (rs.next()) {
            payments.add(PaymentLine.getPayment(rs));
        }
        
        
        return payments;
    }
    
    
    /**
     * Sums TOTAL of paid, unclosed tickets per user; users with no such ticket do not appear.
     */
    public List<UserLine> getCAByUser() throws SQLException{
        List<UserLine> users = new ArrayList<>();
        String sql = "SELECT P.ID, P.NAME, SUM(T.TOTAL) FROM TICKETS T JOIN PEOPLE P ON T.PERSON = P.ID  WHERE T.PAID = 1 AND  T.STATUS = 'paid' AND T.CLOSED = 0 GROUP BY P.ID, P.NAME";
        
        pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            users.add(UserLine.getUser(rs));
        }
        return users;
    }
    /**
     * Counts paid, unclosed tickets; COUNT without GROUP BY returns exactly one row, so the loop
     * reads it once and the result is 0 when nothing matches.
     */
    public int getNbOrder() throws SQLException{
        
        String sql = "SELECT COUNT(DISTINCT T.ID) FROM TICKETS T WHERE T.PAID = 1 AND  T.STATUS = 'paid' AND T.CLOSED = 0 ";
        pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        int number_order =0;
        while (rs.next()) {
            number_order = rs.getInt(1);
        }
        return number_order;
    }
    
    /**
     * Sums TOTAL over paid, unclosed tickets; with no match SUM is NULL, which getDouble reads as
     * 0.0.
     */
    public double getCA() throws SQLException {
        String sql = "SELECT SUM(T.TOTAL) FROM TICKETS T WHERE T.PAID = 1 AND  T.STATUS = 'paid' AND T.CLOSED = 0 ";
        pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        double total = 0.0;
        while (rs.next()) {
            total = rs.getDouble(1);
        }
        return total;
        
    }
    
    /**
     * Counts PAYMENTS rows named 'Ticket Resto' on paid, unclosed tickets, so a ticket paid with
     * two such rows counts twice.
     */
    public int getNbTicketResto() throws SQLException{
        
        String sql = "SELECT  COUNT(P.ID) FROM PAYMENTS P JOIN TICKETS T ON P.TICKET = T.ID WHERE T.PAID = 1 AND  T.STATUS = 'paid' AND T.CLOSED = 0 AND P.PAYMENT='Ticket Resto' ";
        pst = connection.prepareStatement(sql);
        ResultSet rs = pst.executeQuery();
        int number_tr =0;
        while (rs.next()) {
            number_tr = rs.getInt(1);
        }
        return number_tr;
    }
    
    /**
     * Sums the order-level discount of paid, unclosed tickets whose TYPE_DISCOUNT equals
     * typeDiscount exactly as passed; the branch choice ignores case, the SQL comparison does not
     * adjust it. For 'pourcentage' each row adds DISCOUNT*TOTAL/(100-DISCOUNT): DISCOUNT 20 and
     * TOTAL 80 give 20*80/80 = 20, which is 20% of the 100 that becomes 80 after the discount.
     * Otherwise DISCOUNT is summed as an amount. No matching row gives 0.0.
     */
    public final Double getDiscountOrderByType(String typeDiscount) throws SQLException {
        String query;
        if (typeDiscount.equalsIgnoreCase("pourcentage")) {
            query = "select sum (T.DISCOUNT*TOTAL/(100-DISCOUNT)) from TICKETS T where ";
        } else {
            query = "select sum (DISCOUNT) from TICKETS T where ";
        }
        query += "T.PAID = 1   AND T.STATUS = 'paid' AND T.CLOSED = 0 AND TYPE_DISCOUNT = ?  ";
        pst = connection.prepareStatement(query);
        pst.setString(1, typeDiscount);
        ResultSet rs = pst.executeQuery();
        double discount = 0.0;
        while (rs.next()) {
            discount = rs.getDouble(1);
        }
        return discount;
    }

     /**
      * Sums line discounts of paid, unclosed tickets as DISCOUNT percent of PRICE: a line priced
      * 10.0 with DISCOUNT 15 adds 1.5. UNITS is not in the formula, so a line of 3 units still
      * adds 1.5.
      */
     public final Double getDiscountLines() throws SQLException {

        String query = "select sum (L.DISCOUNT*L.PRICE/100) from TICKETLINES L JOIN TICKETS T ON L.TICKET = T.ID WHERE T.PAID = 1 AND T.STATUS = 'paid' AND T.CLOSED = 0";
        pst = connection.prepareStatement(query);
        ResultSet rs = pst.executeQuery();
        double discount = 0.0;
        while (rs.next()) {
            discount = rs.getDouble(1);
        }
        return discount;
    }
    
    /**
     * Copies a removed line's ticket, units, price, product name and discount into LOG_PANIER;
     * updateLines calls it before deleteLine so the record outlives the deleted row.
     */
    private void addLog(TicketLineInfo line) throws SQLException {
        connection.setAutoCommit(false);
        
        String SQL = "INSERT INTO LOG_PANIER(TICKET, UNITS, PRICE, NAME_PRODUCT, DISCOUNT, LABEL_DISCOUNT) VALUES (?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        
        pst.setInt(1, line.getTicket());
        pst.setDouble(2, line.getUnit());
        pst.setDouble(3, line.getPrice());
        pst.setString(4, line.getNameProduct());
        pst.setDouble(5, line.getDiscount());
        pst.setString(6, line.getLabel_discount());
        
        
        pst.executeUpdate();
        connection.commit();
    }
    
    /**
     * Returns logged removals for tickets that are not cancelled, not closed and have
     * SENT_TO_CAISSE = 0; once a ticket leaves that state its entries drop out of the result but
     * remain in LOG_PANIER.
     */
    public List<LogPanier> getLogPanier() throws SQLException{
        List<LogPanier> logs = new ArrayList<>();
        String query ="SELECT L.ID, L.UNITS, L.PRICE, L.NAME_PRODUCT FROM LOG_PANIER L JOIN TICKETS T ON L.TICKET = T.ID WHERE T.STATUS <> 'cancel' AND T.CLOSED = 0 AND T.SENT_TO_CAISSE = 0 ";
        pst = connection.prepareStatement(query);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            logs.add(LogPanier.getLogPanier(rs));
        }
        return logs;
    }
    
    /**
     * Writes the table id and cover count onto the ticket row; ticket.getTable() must be non-null
     * and the ticket must already hold its stored id.
     */
    private void affectTable(TicketInfo ticket) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE TICKETS SET ID_TABLE = ?, COUVERTS = ? WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, ticket.getTable().getId());
        pst.setInt(2, ticket.getCouverts());
        pst.setInt(3, ticket.getId());
        pst.executeUpdate();
        connection.commit();
    }
    
    /**
     * Loads tickets created on the calendar day of dateOrder, taken in the JVM's default time
     * zone, newest first, with table and user resolved per ticket. strftime returns two-digit
     * month and day, so both are zero-padded and Calendar's zero-based month is shifted by one: 5
     * March gives month "03" and day "05".
     */
    public List<TicketInfo> loadTicketToPrint(Date dateOrder) throws SQLException {
        List<TicketInfo> tickets=new ArrayList<TicketInfo>();
        String month;
        String day;
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateOrder);
        if((cal.get(Calendar.MONTH)+1)<10){
            month="0"+String.valueOf(cal.get(Calendar.MONTH)+1);
        }else{
            month=String.valueOf(cal.get(Calendar.MONTH)+1);
        }
        if(cal.get(Calendar.DATE)<10){
            day="0"+String.valueOf(cal.get(Calendar.DATE));
        }else{
            day = String.valueOf(cal.get(Calendar.DATE));
        }
        // Comparing year, month and day as text makes the match ignore the time of day stored in
        // CREATED.
        pst = connection.prepareStatement(requestTicket +"where strftime('%Y',CREATED) = ? AND strftime('%m',CREATED)  = ? AND strftime('%d',CREATED) = ? ORDER BY CREATED DESC");

        pst.setString(1,String.valueOf(cal.get(Calendar.YEAR)));
        pst.setString(2, month);
        pst.setString(3,day );

        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
            tickets.add(TicketInfo.getTicket(rs));
        }
        for(TicketInfo ticket : tickets){
            ticket.setTable(getTableById(ticket.getId_table()));
            ticket.setUser(getUserById(ticket.getId_user()));
        }
        return tickets;
    }
    
    /**
     * Syncs a stored line's ingredient rows with the in-memory list. Rows match when carte id,
     * product id, supplement id and index all agree; the row id is not compared. Listed items with
     * no stored match are inserted under this line, stored rows with no listed match are deleted,
     * and matched rows stay as stored. Each side is scanned fully against the other, so n listed
     * and m stored items cost n*m comparisons.
     */
    private void changeIngredient(TicketLineInfo line ) throws SQLException {
        List<IngredientTicket> ingredientDB = loadIngredientsTicket(line.getId());
        for(IngredientTicket ingredient :line.getListIngredients()){
            int found = -1;
            for(IngredientTicket itemOrder :ingredientDB){
                if(ingredient.getIdCarte()==itemOrder.getIdCarte() && ingredient.getIdProduct()==itemOrder.getIdProduct()  && ingredient.getSupplement()==itemOrder.getSupplement() && ingredient.getIndex_carte()==itemOrder.getIndex_carte()){
                    found =1;
                }
            }
            if (found==-1){
               ingredient.setIdTicketLine(line.getId());
               addIngredientTicketDB(ingredient);
            }
           
        }
        for(IngredientTicket itemOrder : ingredientDB){
            int found =-1;
           for(IngredientTicket ingredient :line.getListIngredients()){
               if(ingredient.getIdCarte()==itemOrder.getIdCarte() && ingredient.getIdProduct()==itemOrder.getIdProduct()  && ingredient.getSupplement()==itemOrder.getSupplement() && ingredient.getIndex_carte()==itemOrder.getIndex_carte()){
                   found =1;
               }
           }
           if(found==-1){
               deleteIngredientTicket(itemOrder.getId());
           }
           
        }
    }
    
    /**
     * Same matching on the same four keys as changeIngredient, but a matched option is also
     * updated through updateOptionTicket. That update targets the in-memory option's own id, so it
     * changes the stored row only when that id is the stored one, e.g. for an option loaded by
     * loadOptionsTicket.
     */
    private void changeOption(TicketLineInfo line ) throws SQLException {
        List<OptionTicket> optionsTicketDB = loadOptionsTicket(line.getId());
        for(OptionTicket supplement : line.getListSupplements()){
            int found = -1;
            for(OptionTicket itemOrder : optionsTicketDB){
                if(supplement.getIdCarte()==itemOrder.getIdCarte() && supplement.getIdProduct()==itemOrder.getIdProduct()  && supplement.getSupplement()==itemOrder.getSupplement()&& supplement.getIndex_carte()==itemOrder.getIndex_carte()){
                    found =1;
                }
            }
            if (found==-1){
                supplement.setIdTicketLine(line.getId());
                addOptionTicketDB(supplement);
            }else{
                updateOptionTicket(supplement);
            }
            
        }
        for(OptionTicket itemOrder : optionsTicketDB){
            int found =-1;
            for(OptionTicket supplement :line.getListSupplements()){
                if(supplement.getIdCarte()==itemOrder.getIdCarte() && supplement.getIdProduct()==itemOrder.getIdProduct()  && supplement.getSupplement()==itemOrder.getSupplement()&& supplement.getIndex_carte()==itemOrder.getIndex_carte()){
                    found =1;
                }
            }
            if(found==-1){
               deleteOptionTicket(itemOrder.getId());
            }
            
        }
     
    }
    
    /**
     * Deletes one ingredient row; it issues no commit and relies on the commit at the end of
     * updateLine.
     */
    private void deleteIngredientTicket(int idIngredientTicket) throws SQLException {
        
        String SQL = "DELETE FROM INGREDIENT_TICKET WHERE ID = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, idIngredientTicket);
        pst.executeUpdate();
    }
    
    /**
     * Deletes every ingredient row of a line; deleteLine runs it before removing the line row.
     */
    private void deleteIngredientTicketByLine(int id_line) throws SQLException {
        String SQL = "DELETE FROM INGREDIENT_TICKET WHERE ID_TICKETLINE = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, id_line);
        pst.executeUpdate();
    }
    
    private void deleteOptionTicket(int idOptionTicket) throws SQLException {
        
        String SQL = "DELETE FROM OPTIONS_TICKET WHERE ID = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, idOptionTicket);
        pst.executeUpdate();
    }
    
    private void deleteOptionTicketByLine(int id_line) throws SQLException {
        String SQL = "DELETE FROM OPTIONS_TICKET WHERE ID_TICKETLINE = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, id_line);
        pst.executeUpdate();
    }
    
    /**
     * Updates only the count, price and free count of an option row; the match keys and other
     * columns keep their stored values. No commit here; updateLine commits.
     */
    private  void updateOptionTicket(OptionTicket optionTicket) throws SQLException{
        String SQL = "UPDATE OPTIONS_TICKET SET NUMBER_OPTION = ?, PRICE = ?, NUMBER_FREE= ? WHERE ID = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, optionTicket.getNumberOption());
        pst.setDouble(2, optionTicket.getPrice());
        pst.setInt(3, optionTicket.getNumber_free());
        pst.setInt(4,  optionTicket.getId());
        pst.executeUpdate();
    }

    private void deleteProductTicket(int idProductTicket) throws SQLException {

        String SQL = "DELETE FROM PRODUCT_TICKET WHERE ID = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, idProductTicket);
        pst.executeUpdate();
    }

    private void deleteProductTicketByLine(int id_line) throws SQLException {
        String SQL = "DELETE FROM PRODUCT_TICKET WHERE ID_TICKETLINE = ? ";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, id_line);
        pst.executeUpdate();
    }
    /**
     * Syncs a stored line's product rows like changeIngredient, matching on carte id, product id
     * and index only; matched products are neither updated nor deleted, so a changed count or
     * price on one is not written back.
     */
    private void changeMenuItem(TicketLineInfo line ) throws SQLException {
        List<ProductTicket> productTicketDB = loadProductTicket(line.getId());
        for(ProductTicket producticket : line.getListProducts()){
            int found = -1;
            for(ProductTicket itemOrder : productTicketDB){
                if(producticket.getId_carte()==itemOrder.getId_carte() && producticket.getId_product()==itemOrder.getId_product()  && producticket.getIndex_carte()==itemOrder.getIndex_carte()){
                    found =1;
                }
            }
            if (found==-1){
                producticket.setIdTicketLine(line.getId());
                addProductTicketDB(producticket);
            }
            
        }
        for(ProductTicket itemOrder : productTicketDB){
            int found =-1;
            for(ProductTicket productT :line.getListProducts()){
                if(productT.getId_carte()==itemOrder.getId_carte() && productT.getId_product()==itemOrder.getId_product()   && productT.getIndex_carte()==itemOrder.getIndex_carte()){
                    found =1;
                }
            }
            if(found==-1){
                deleteProductTicket(itemOrder.getId());
            }
            
        }
    }
    
    
    /**
     * Stores one product row for a line; the line id must already be set on productTicket.
     */
    private void addProductTicketDB(ProductTicket productTicket) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "INSERT INTO PRODUCT_TICKET (ID_CARTE, NAME_CARTE , ID_PRODUCT , NAME_PRODUCT , ID_TICKETLINE , NUMBER_PRODUCT  , PRICE , INDEX_CARTE  ) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
        pst = connection.prepareStatement(SQL);
        pst.setInt(1, productTicket.getId_carte());
        pst.setString(2, productTicket.getName_carte());
        pst.setInt(3, productTicket.getId_product());
        pst.setString(4, productTicket.getName_product());
        pst.setInt(5, productTicket.getIdTicketLine());
        pst.setInt(6, productTicket.getNumber_product());
        pst.setDouble(7, productTicket.getPrice_product());
        pst.setInt(8, productTicket.getIndex_carte());
        pst.executeUpdate();
        connection.commit();
    }
  
    /**
     * Empties a whole table; the name is concatenated into the SQL text, and its one caller,
     * deleteOrders, passes fixed names.
     */
    private void deleteTable(String tableName) throws SQLException{
        String SQL = "DELETE FROM " +tableName;
        connection.setAutoCommit(false);
        pst  = connection.prepareStatement(SQL);
        pst.executeUpdate();
        connection.commit();
    }
    /**
     * Wipes all order data: payments and line children first, then lines, then tickets, each
     * committed separately. LOG_PANIER, TABLES, TICKET_AVOIR, TICKET_RESTO and ORDER_NUMBER are
     * not cleared, and table availability flags keep their values.
     */
    public void deleteOrders() throws SQLException{
        deleteTable("PAYMENTS");
        deleteTable("INGREDIENT_TICKET");
        deleteTable("OPTIONS_TICKET");
        deleteTable("PRODUCT_TICKET");
        deleteTable("TICKETLINES");
        deleteTable("TICKETS");
    }
    
    /**
     * Flags the ticket SENT_TO_CAISSE, stores the reference later used by getTicketByRefSynchro
     * and verifyOrders, and frees its table, which drops the order from loadTicketAttenteTable and
     * getOccupiedTables.
     */
    public void updateSentTicket(TicketInfo ticket, String ref_sync) throws SQLException {
        connection.setAutoCommit(false);
        String SQL = "UPDATE  TICKETS SET SENT_TO_CAISSE = ?, REF_SYNCHRO = ? WHERE ID = ?";
        pst = connection.prepareStatement(SQL);
        pst.setBoolean(1,true);
        pst.setString(2,ref_sync);
        pst.setInt(3, ticket.getId());

        pst.executeUpdate();
        connection.commit();
        if(ticket.getTable()!=null){
            setTableAvailable(ticket.getTable());
        }
    }

    /**
     * Applies states reported back for sent orders: each order's status becomes "paid" or "cancel"
     * from its paid flag, and the local ticket with the same REF_SYNCHRO, if any, is updated.
     * Orders with no local match are skipped; each order costs one lookup and, when matched, one
     * table lookup and one update.
     */
    public void verifyOrders(List<TicketInfo> orders) throws SQLException{
        for(TicketInfo ticket: orders){
            ticket.setStatus(ticket.isPaid() ? "paid" : "cancel");
            TicketInfo localTicket=getTicketByRefSynchro(ticket.getRef_synchro());
            if(localTicket!=null){
                ticket.setTable(getTableById(localTicket.getId_table()));
                verifyOrder(ticket);
            }

        }

    }

    /**
     * Writes paid flag, status and cancel reason onto every row whose REF_SYNCHRO equals the
     * ticket's reference.
     */
    private void verifyOrder(TicketInfo ticket) throws SQLException{
        connection.setAutoCommit(false);
        String SQL = "UPDATE TICKETS SET PAID = ? , STATUS = ?,  reason_cancel = ? WHERE REF_SYNCHRO = ?";
        pst = connection.prepareStatement(SQL);
        pst.setBoolean(1, ticket.isPaid());
        pst.setString(2, ticket.getStatus());
        pst.setString(3, ticket.getReason_cancel());
        pst.setString(4, ticket.getRef_synchro());
        pst.executeUpdate();
        pst.close();
        connection.commit();
    }
    
    /**
     * Returns the first ticket with the given reference, with its table resolved but without user
     * or lines, or null when no ticket has it.
     */
    public TicketInfo getTicketByRefSynchro(String ref_synchro) throws SQLException{
        TicketInfo ticket = null;
        pst = connection.prepareStatement(requestTicket +"where REF_SYNCHRO = ?");
        pst.setString(1,ref_synchro);
        ResultSet rs = pst.executeQuery();
        if (rs.next()) {
            ticket= TicketInfo.getTicket(rs);
            ticket.setTable(getTableById(ticket.getId_table()));
        }
        rs.close();
        pst.close();
        return ticket;
    }

    public List<Integer> getOccupiedTables() throws SQLException {
        List<Integer> occupiedTables = new ArrayList<>();
        // Returns table numbers, not table ids, for open orders; a cancelled order frees its table.
        // NUM_TABLE 0 is treated as "no table". A number appears once per open order on it, so it
        // can occur more than once.
        String query = "select T.NUM_TABLE from TICKETS T where  T.PAID = 0 AND SENT_TO_CAISSE = 0 AND T.STATUS <> 'cancel' AND T.NUM_TABLE <> 0";
        pst = connection.prepareStatement(query);
        ResultSet rs = pst.executeQuery();
        while (rs.next()) {
           occupiedTables.add(rs.getInt(1));
        }
        return occupiedTables;
    }
    
}
