/*
 * Models an order ticket that carries its lines, payments and one ticket-wide discount, and
 * getTicket maps a database row onto a new instance. getTotalLines and printDiscount first sum
 * each line as price times unit minus the line's own discount. They then apply the ticket
 * discount, which is read as a percentage when type_discount is "pourcentage" and as a fixed
 * amount otherwise. getTaxes works back from the stored total to recover the discount, takes it
 * off whole lines, and groups what remains by tax.
 */
package com.brivevio.modeles;

import com.brivevio.format.Formats;
import com.brivevio.utils.NumericUtils;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class Ticket {

    public static final int RECEIPT_NORMAL = 0;
    public static final int RECEIPT_REFUND = 1;

    private int id;
    private int ticket_type;
    private String id_user;
    private int id_customer;
    private String status;
    private double total;
    private String type;
    private Date created;
    private String comment;
    private boolean paid;
    private String livreur;
    private String temps_lv;  // temps de livraison
    private String mode_payment;
    private int id_address;
    private String reason_cancel;
    private int numero_order;
    private int id_table;
    /**
     * getLines returns this same list, not a copy, so callers that add to it change every computed
     * amount.
     */
    private List<TicketLine> lines;
    private List<Payment> payments;
    private Table oldTable;
    /**
     * Read through type_discount: a percent (10 means 10%) when that is "pourcentage", otherwise
     * an amount subtracted from the line sum.
     */
    private double discount;
    private String type_discount;
    private int bipper;
    private Date last_update;
    private int couverts;

    /**
     * Kept apart from id_table, so setting one does not update the other.
     */
    private Table table;
    private User user;

    //----------------------------------------------------------------
//                      Constructeurs
//------------------------------------------------------------------
    public Ticket(int id, int ticket_type, String id_user, int id_customer, String status, double total, String type, Date created, String comment, boolean paid, String livreur, String temps_lv, String mode_payment, int id_address, String reason_cancel, int numero_order, int id_table, double discount, String type_discount, int bipper, Date last_update, int couverts) {
        // Copies every argument. table, user and oldTable stay null, and lines and payments start
        // as new empty lists.
        this.id = id;
        this.ticket_type = ticket_type;
        this.id_user = id_user;
        this.status = status;
        this.total = total;
        this.type = type;
        this.created = created;
        this.comment = comment;
        this.paid = paid;
        this.livreur = livreur;
        this.temps_lv = temps_lv;
        this.id_customer = id_customer;
        this.mode_payment = mode_payment;
        this.id_address = id_address;
        this.reason_cancel = reason_cancel;
        this.numero_order = numero_order;
        this.id_table = id_table;
        this.lines = new ArrayList<TicketLine>();
        this.payments = new ArrayList<Payment>();
        this.discount = discount;
        this.type_discount = type_discount;
        this.bipper = bipper;
        this.last_update = last_update;
        this.couverts = couverts;
    }
    
    public Ticket(){
        
        // created is the moment of construction, and a percentage discount of 0 leaves every total
        // unchanged.
        this.created = new Date();
        this.discount = 0.0;
        this.type_discount = "pourcentage";
        this.lines = new ArrayList<TicketLine>();
        this.payments = new ArrayList<Payment>();
        
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getTicket_type() {
        return ticket_type;
    }

    public void setTicket_type(int ticket_type) {
        this.ticket_type = ticket_type;
    }

    public String getId_user() {
        return id_user;
    }

    public void setId_user(String person) {
        this.id_user = person;
    }

    public int getId_customer() {
        return id_customer;
    }

    public void setId_customer(int customer) {
        this.id_customer = customer;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getLivreur() {
        return livreur;
    }

    public void setLivreur(String livreur) {
        this.livreur = livreur;
    }

    public String getTemps_lv() {
        return temps_lv;
    }

    public void setTemps_lv(String temps_lv) {
        this.temps_lv = temps_lv;
    }

    public String getMode_payment() {
        return mode_payment;
    }

    public void setMode_payment(String mode_payment) {
        this.mode_payment = mode_payment;
    }

    public int getId_address() {
        return id_address;
    }

    public void setId_address(int id_address) {
        this.id_address = id_address;
    }

    public String getReason_cancel() {
        return reason_cancel;
    }

    public void setReason_cancel(String reason_cancel) {
        this.reason_cancel = reason_cancel;
    }

    public int getNumero_order() {
        return numero_order;
    }

    public void setNumero_order(int numero_order) {
        this.numero_order = numero_order;
    }

    public int getId_table() {
        return id_table;
    }

    public void setId_table(int id_table) {
        this.id_table = id_table;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getType_discount() {
        return type_discount;
    }

    public void setType_discount(String type_discount) {
        this.type_discount = type_discount;
    }

    public int getBipper() {
        return bipper;
    }

    public void setBipper(int bipper) {
        this.bipper = bipper;
    }

    public Date getLast_update() {
        return last_update;
    }

    public void setLast_update(Date last_update) {
        this.last_update = last_update;
    }

    public int getCouverts() {
        return couverts;
    }

    public void setCouverts(int couverts) {
        this.couverts = couverts;
    }

    public List<TicketLine> getLines() {
        return lines;
    }

    public void setLines(List<TicketLine> lines) {
        this.lines = lines;
    }

    public TicketLine getLine(int index) {
        // List.get throws IndexOutOfBoundsException for an index outside 0..size-1.
        return lines.get(index);
    }

    public void setLine(int index, TicketLine line) {
        // Stamps the line with this ticket's id before storing it, so the stored line refers to
        // this ticket.
        line.setTicket(this.id);
        lines.set(index, line);
    }

    /**
     * Returns the discount as money. For "pourcentage" it is that percent of the net line sum
     * (lines of 50.00 with discount 10 give 5.00); otherwise it is the stored amount.
     */
    public String printDiscount() {
        double discount = 0;
        for (TicketLine l : lines) {

            // This local named discount holds the net line sum and shadows the field, which is
            // reached below as this.discount.
            discount += (l.getPrice() * l.getUnit()) - l.getValDiscount();
        }
        if ("pourcentage".equals(this.type_discount)) {
            return Formats.CURRENCY.formatValue(this.discount * discount / 100);
        } else {
            return Formats.CURRENCY.formatValue(this.discount);
        }
    }

    public String printTotal() {
        // Formats the recomputed line total, which can differ from the stored total that
        // printTotalOrder prints.
        return Formats.CURRENCY.formatValue(this.getTotalLines());
    }

    public String printTotalOrder() {
        return Formats.CURRENCY.formatValue(total);
    }

    /**
     * Net line sum minus the ticket discount. Lines of 50.00 give 45.00 with 10 as a percentage,
     * or 40.00 with 10 as a fixed amount; a fixed discount larger than the lines gives a negative
     * result.
     */
    public double getTotalLines() {
        double total = 0;
        for (TicketLine l : lines) {
            total += (l.getPrice() * l.getUnit()) - l.getValDiscount();
        }
        if ("pourcentage".equals(this.type_discount)) {
            return total - this.discount * total / 100;
        } else {
            return total - this.discount;
        }
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table) {
        this.table = table;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getLinesCount() {
        return lines.size();
    }

    /**
     * Reads the current row of res without moving the cursor. It returns null when CREATED does
     * not parse as yyyy-MM-dd HH:mm:ss, and fields with no column read here, such as customer,
     * address and payment mode, keep the no-arg defaults.
     */
    public static Ticket getTicket(ResultSet res) throws SQLException {

        Ticket ticket;

        try {
            ticket = new Ticket();
            ticket.id = res.getInt("ID");
            ticket.id_user = res.getString("PERSON");
            ticket.status = res.getString("STATUS");
            ticket.total = res.getDouble("TOTAL");
            ticket.type = res.getString("TYPE");
            String dateString = res.getString("CREATED");
            // SimpleDateFormat is not thread-safe, and a local instance per call keeps concurrent
            // calls apart.
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            Date date = formatter.parse(dateString);
            System.out.println("++++++++++++++++ date : " + date.getDate());
            System.out.println("++++++++++++++++ mois : " + date.getMonth());
            System.out.println("++++++++++++++++ year : " + date.getYear());
            // Replaces the construction-time date that the no-arg constructor set.
            ticket.created = date;
            ticket.paid = res.getBoolean("PAID");
            ticket.numero_order = res.getInt("NUMERO_ORDER");
            ticket.id_table = res.getInt("ID_TABLE");
            ticket.discount = res.getDouble("DISCOUNT");
            ticket.type_discount = res.getString("TYPE_DISCOUNT");
            ticket.bipper = res.getInt("BIPPER");
            ticket.couverts = res.getInt("COUVERTS");

            return ticket;
        } catch (ParseException ex) {
            // Only a parse failure becomes null; SQLException from the column reads still
            // propagates to the caller.
            return null;
        }
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    public double getRealTotal() {
        // Line sum before the ticket-level discount, so it is at least the value getTotalLines
        // returns when the discount is positive.
        double total = 0;
        for (TicketLine l : lines) {
            total += (l.getPrice() * l.getUnit()) - l.getValDiscount();
        }
        return total;
    }

    public Table getOldTable() {
        return oldTable;
    }

    public void setOldTable(Table table) {
        this.oldTable = table;
    }

    /**
     * Counts the units of every line that is not next, plus the numbers of its priced supplements;
     * free supplements are skipped. A 2-unit line with one paid supplement numbered 2 and one free
     * supplement gives 4.
     */
    public int getNbrArticles() {
        int nbr = 0;
        for (TicketLine l : lines) {
            if (l.isNext()) {
                continue;
            }
            for (OptionTicket op : l.getListSupplements()) {
                if (op.getPrice().doubleValue() != 0) {
                    nbr += op.getNumberOption();
                }

            }
            nbr += l.getUnit();
        }
        return nbr;
    }

    /**
     * Returns one TaxLine per run of same-named tax. The ticket discount is taken off whole lines
     * from the highest rate down, then each line's remaining TTC is split into HT and tax.
     */
    public List<TaxLine> getTaxes() {
        // je compacte les taxes pour n'avoir que les differentes taux et le mt associes

        List<TaxLine> sumTax;
        sumTax = new ArrayList<TaxLine>();
        //Je trie la liste des lignes en decroissant sur le taux de TVA
        List<TicketLine> listLines = new ArrayList<>(lines);
        // Sorts a copy, so the ticket's own line order is unchanged. Next lines come first, then
        // the others by rate descending, so lines of one rate stay together.
        Collections.sort(listLines, new Comparator<TicketLine>() {
            @Override
            public int compare(final TicketLine l1, final TicketLine l2) {
                if ((l1.isNext()) || (l2.isNext())) {
                    // If either line is next, the next one sorts first, and two next lines compare
                    // equal. Any other pair must have a tax, since getTax().getRate() is called on
                    // both.
                    return Boolean.compare(l2.isNext(), l1.isNext());
                }
                return Double.compare(l2.getTax().getRate(), l1.getTax().getRate());
            }
        });

        // Recovers the discount amount from the stored total, which is already discounted. With 10
        // percent and a total of 90, 10*90/(100-10) gives 10, the discount on the original 100. A
        // fixed discount is used as it is.
        double restReduction = "pourcentage".equals(getType_discount()) ? (getDiscount() * getTotal()) / (100 - getDiscount()) : getDiscount();

        // Sentinel group with an empty id. It is never added to the result; it only holds the
        // place until the first line starts a real group.
        TaxLine thisTax = new TaxLine("", "", 0, 0, 0, 0);
        Double sumHT = 0d;
        Double sumTAX = 0d;
        Double sum = 0d;

        for (TicketLine line : listLines) {
            if (line.isNext()) {
                continue;
            }
            // HT and tax are rounded separately before adding, and the absolute value turns
            // negative amounts into their magnitude.
            double ttc = Math.abs(NumericUtils.round(line.getHt_amount()) + NumericUtils.round(line.getTax_amount()));
            System.out.println("line.getHtAmount()) + NumericUtils.round(line.getTaxAmount()" + line.getHt_amount() + NumericUtils.round(line.getTax_amount()));
            // The remaining discount fits inside this line, so it is taken off here and zeroed,
            // and later lines keep their full amount.
            if (ttc - restReduction >= 0) {
                ttc -= restReduction;
                restReduction = 0;
                sum = ttc;
                // Rate is a fraction: TTC 12.00 at 0.2 gives HT 10.00 and tax 2.00.
                sumHT = ttc / (1 + line.getTax().getRate());
                sumTAX = ttc - sumHT;

                // A line with the same tax name as the open group adds into it, and a new name
                // closes the group. This relies on the rate sort keeping same-named lines
                // adjacent.
                if (line.getTax().getName().equals(thisTax.getName())) {
                    thisTax.setAmount(thisTax.getAmount() + sumTAX);
                    thisTax.setSumHT(thisTax.getSumHT() + sumHT);
                    thisTax.setSumTTC(thisTax.getSumTTC() + sum);
                    System.out.println("++++++++++++++++++++++++++++++++++++++++ thisTax" + thisTax);
                } else {
                    if (!thisTax.getId().equals("")) {
                        sumTax.add(thisTax);
                    }
                    // Starts a new group from this line's figures, after storing the previous
                    // group unless it is the empty-id sentinel.
                    thisTax = new TaxLine(line.getTax().getId(), line.getTax().getName(), sumTAX, line.getTax().getRate(), sumHT, sum);
                }

            } else {

                // A line smaller than the remaining discount absorbs that much of it and adds to
                // no group. With 15 left, a 10.00 line leaves 5 for the next line.
                restReduction -= ttc;
            }
        }

        // Flushes the last open group, because the loop only stores a group when a different name
        // follows.
        if (!thisTax.getId().equals("")) {
            sumTax.add(thisTax);
        }

        return sumTax;

    }

}
