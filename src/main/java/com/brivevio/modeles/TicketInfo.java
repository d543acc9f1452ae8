/*
 * Holds one order (ticket) with its lines, payments, table and discount, and derives money figures
 * from the lines. getTicket turns a result row into a ticket but fills only scalar fields, so
 * lines and payments start as empty lists that callers fill through setLines, setLine or the
 * returned lists. getTotalLines, printDiscount and getRealTotal all start from the same per-line
 * sum of price times units minus line discount, then apply the ticket discount according to
 * type_discount. getTaxes works instead from each line's stored HT and tax amounts. It spreads the
 * ticket discount across lines and builds one TaxLine per run of consecutive lines with the same
 * tax name. clone copies the lines one by one, so a copy's lines can be edited without touching
 * the original's.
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

public class TicketInfo implements Cloneable {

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
    private boolean sent_to_caisse;
    private String livreur;
    private String temps_lv;
    private String mode_payment;
    private int id_address;
    private String reason_cancel;
    private int numero_order;
    private int id_table;
    private Table table;
    private Table oldTable;
    /**
     * Read as a percentage only when type_discount equals "pourcentage" exactly; any other value,
     * null included, makes it a fixed amount subtracted as is.
     */
    private double discount;
    private String type_discount;
    private int bipper;
    private Date last_update;
    private int couverts;
    /**
     * Created empty by both constructors; setLines stores the caller's list reference rather than
     * a copy, so later changes to that list show here.
     */
    private List<TicketLineInfo> lines;
    private List<Payment> payments;
    private User user;
    private String ref_synchro;
    private String numero_order_local;
    private int num_table;
    private int numero_shared_order;
    /**
     * Neither constructor sets this, so it stays null until setOldLines is called.
     */
    private List<TicketLineInfo> oldLines;

    /**
     * Copies every argument as given; num_table, numero_shared_order, numero_order_local, table,
     * oldTable, user and oldLines keep their defaults, and lines and payments start empty.
     */
    public TicketInfo(int id, int ticket_type, String id_user, int id_customer, String status, double total, String type, Date created, String comment, boolean paid, String livreur, String temps_lv, String mode_payment, int id_address, String reason_cancel, int numero_order, int id_table, double discount, String type_discount, int bipper, Date last_update, int couverts, String ref_synchro, boolean sent_to_caisse) {
        super();
        this.ref_synchro = ref_synchro;
        this.sent_to_caisse = sent_to_caisse;
        this.id = id;
        this.ticket_type = ticket_type;
        this.id_user = id_user;
        this.id_customer = id_customer;
        this.status = status;
        this.total = total;
        this.type = type;
        this.created = created;
        this.comment = comment;
        this.paid = paid;
        this.livreur = livreur;
        this.temps_lv = temps_lv;
        this.mode_payment = mode_payment;
        this.id_address = id_address;
        this.reason_cancel = reason_cancel;
        this.numero_order = numero_order;
        this.id_table = id_table;
        this.discount = discount;
        this.type_discount = type_discount;
        this.bipper = bipper;
        this.last_update = last_update;
        this.couverts = couverts;
        this.lines = new ArrayList<>();
        this.payments = new ArrayList<>();
    }

    /**
     * Starts a new ticket stamped with the current time, with a zero discount in percentage mode,
     * so getTotalLines equals the line sum until a discount is set.
     */
    public TicketInfo() {
        super();
        created = new Date();
        discount = 0;
        type_discount = "pourcentage";
        lines = new ArrayList<>();
        payments = new ArrayList<>();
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

    public void setId_user(String id_user) {
        this.id_user = id_user;
    }

    public int getId_customer() {
        return id_customer;
    }

    public void setId_customer(int id_customer) {
        this.id_customer = id_customer;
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

    public List<TicketLineInfo> getLines() {
        return lines;
    }

    public void setLines(List<TicketLineInfo> lines) {
        this.lines = lines;
    }

    public TicketLineInfo getLine(int i) {
        return lines.get(i);
    }

    /**
     * Stamps the ticket's current id on the line before storing it, so a later setId does not
     * reach lines already stored; an index outside the list throws IndexOutOfBoundsException.
     */
    public void setLine(int i, TicketLineInfo oLine) {
        oLine.setTicket(id);
        lines.set(i, oLine);
    }

    /**
     * Returns the ticket discount as money. In percentage mode it is that percentage of the line
     * sum after line discounts: lines worth 50 with a discount of 10 give 5, formatted by
     * Formats.CURRENCY. In any other mode it is the discount value itself.
     */
    public String printDiscount() {
        double sum = 0.0;
        for (TicketLineInfo l : lines) {
            sum += l.getPrice() * l.getUnit() - l.getValDiscount();
        }

        if ("pourcentage".equals(type_discount)) {
            return Formats.CURRENCY.formatValue((discount * sum) / 100);
        } else {
            return Formats.CURRENCY.formatValue(discount);
        }
    }

    /**
     * Formats the total recomputed from the lines, unlike printTotalOrder.
     */
    public String printTotal() {
        return Formats.CURRENCY.formatValue(getTotalLines());
    }

    /**
     * Formats the stored total field as read from the row or set by callers; it is not recomputed
     * from the lines.
     */
    public String printTotalOrder() {
        return Formats.CURRENCY.formatValue(total);
    }

    /**
     * A line sum of 50 with a discount of 10 gives 50 - 5 = 45 in percentage mode and 40 in fixed
     * mode. Nothing clamps the result, so a fixed discount larger than the sum yields a negative
     * value.
     */
    public double getTotalLines() {
        double sum = 0.0;
        for (TicketLineInfo l : lines) {
            sum += l.getPrice() * l.getUnit() - l.getValDiscount();
        }

        if ("pourcentage".equals(type_discount)) {
            sum -= (discount * sum)  / 100;
        } else {
            sum -= discount;
        }
        return sum;
    }

    public String getRef_synchro() {
        return ref_synchro;
    }

    public void setRef_synchro(String ref_synchro) {
        this.ref_synchro = ref_synchro;
    }

    public boolean isSent_to_caisse() {
        return sent_to_caisse;
    }

    public void setSent_to_caisse(boolean sent_to_caisse) {
        this.sent_to_caisse = sent_to_caisse;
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

    /**
     * Counts every line, next lines included, unlike getNbrArticles.
     */
    public int getLinesCount() {
        return lines.size();
    }

    /**
     * Builds a ticket from the current row of r without moving the cursor. CREATED is read as text
     * in yyyy-MM-dd HH:mm:ss form, and a mismatch makes the method return null rather than throw,
     * while SQL errors still propagate. Customer, comment, address and similar columns are not
     * read, so those fields keep their defaults, and lines and payments stay empty.
     */
    public static TicketInfo getTicket(ResultSet r) throws SQLException {
        TicketInfo ticket = null;

        try {
            ticket = new TicketInfo();
            ticket.setId(r.getInt("ID"));
            ticket.setId_user(r.getString("PERSON"));
            ticket.setStatus(r.getString("STATUS"));
            ticket.setTotal(r.getDouble("TOTAL"));
            ticket.setType(r.getString("TYPE"));
            String dateStr = r.getString("CREATED");
            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = formatter.parse(dateStr);
            ticket.setCreated(date);
            ticket.setPaid(r.getBoolean("PAID"));
            ticket.setNumero_order(r.getInt("NUMERO_ORDER"));
            ticket.setId_table(r.getInt("ID_TABLE"));
            ticket.setDiscount(r.getDouble("DISCOUNT"));
            ticket.setType_discount(r.getString("TYPE_DISCOUNT"));
            ticket.setBipper(r.getInt("BIPPER"));
            ticket.setCouverts(r.getInt("COUVERTS"));
            ticket.setSent_to_caisse(r.getBoolean("SENT_TO_CAISSE"));
            ticket.setRef_synchro(r.getString("REF_SYNCHRO"));
            ticket.setNum_table(r.getInt("NUM_TABLE"));
        } catch (ParseException ex) {
            ticket = null;
        }
        return ticket;
    }

    public List<Payment> getPayments() {
        return payments;
    }

    public void setPayments(List<Payment> payments) {
        this.payments = payments;
    }

    /**
     * Line sum before the ticket-level discount, which is getTotalLines without its last step:
     * with a 10 percent discount this gives 50 where getTotalLines gives 45.
     */
    public double getRealTotal() {
        double sum = 0.0;
        for (TicketLineInfo l : lines) {
            sum += l.getPrice() * l.getUnit() - l.getValDiscount();
        }
        return sum;
    }

    public Table getOldTable() {
        return oldTable;
    }

    public void setOldTable(Table oldTable) {
        this.oldTable = oldTable;
    }

    /**
     * Counts items for the receipt. Next lines are skipped. Every other line adds its units plus
     * the option count of each supplement with a nonzero price, so free supplements are not
     * counted.
     */
    public int getNbrArticles() {
        int i = 0;
        for (TicketLineInfo m_aLine : lines) {
            if (m_aLine.isNext()) {
                continue;
            }
            for (OptionTicket supplement : m_aLine.getListSupplements()) {
                if (supplement.getPrice() != 0) {
                    i += supplement.getNumberOption();
                }
            }
            // The compound assignment casts back to int, so the fraction is dropped: with i at 2
            // and a unit of 0.5, i stays 2.
            i += m_aLine.getUnit();
        }
        return i;
    }

    /**
     * Builds the tax breakdown from each line's stored HT and tax amounts rather than from price
     * times units, taking the ticket discount off line by line; next lines are ignored.
     */
    public List<TaxLine> getTaxes() {
        List<TaxLine> taxes = new ArrayList<>();

        // Sorts a copy, so lines keeps its order. Next lines come first, then higher rates, so
        // lines of one rate stay together.
        List<TicketLineInfo> orderedLines = new ArrayList<>(lines);
        Collections.sort(orderedLines, new Comparator<TicketLineInfo>() {
            public int compare(TicketLineInfo l1, TicketLineInfo l2) {
                if (l1.isNext() || l2.isNext()) {
                    return Boolean.compare(l2.isNext(), l1.isNext());
                }
                return Double.compare(l2.getTax().getRate(), l1.getTax().getRate());
            }
        });

        // Turns the ticket discount into an amount. In percentage mode, total is treated as
        // already discounted, so the removed amount is discount*total/(100-discount): a total of
        // 90 after 10 percent gives 10*90/90 = 10. In fixed mode the discount is used directly.
        double restReduction = ("pourcentage".equals(getType_discount())) ? (getDiscount() * getTotal()) / (100 - getDiscount()) : getDiscount();

        // Placeholder with an empty id, so the checks before each add skip it while no line has
        // been grouped yet.
        TaxLine taxOfPreviousLine = new TaxLine("", "", 0.0, 0.0, 0.0, 0.0);
        Double sum = 0.0;
        Double sumHT = 0.0;
        Double sumTAX = 0.0;
        for (TicketLineInfo l : orderedLines) {
            if (!l.isNext()) {
                // The absolute value makes a line with negative amounts count as positive.
                double ttc = Math.abs(NumericUtils.round(l.getHt_amount()) + NumericUtils.round(l.getTax_amount()));
                // The reduction comes off the first line that can absorb what remains of it; a
                // line smaller than that is consumed whole and adds nothing to any TaxLine. With a
                // reduction of 3 on lines of 2 and 12, the first leaves 1 to take and the second
                // becomes 11.
                if (ttc - restReduction >= 0) {
                    ttc = ttc - restReduction;
                    restReduction = 0;
                    sum = ttc;
                    // Splits the gross back into net and tax, using the rate as a fraction: 9 at
                    // rate 0.2 gives 7.5 net and 1.5 tax.
                    sumHT = ttc / (1 + l.getTax().getRate());
                    sumTAX = ttc - sumHT;
                    // A line whose tax name matches the running TaxLine is added into it, and the
                    // sort places equal rates next to each other. A second line of 6 at rate 0.2
                    // would bring the entry above to 12.5 net, 2.5 tax and 15 gross.
                    if (l.getTax().getName().equals(taxOfPreviousLine.getName())) {
                        taxOfPreviousLine.setAmount(taxOfPreviousLine.getAmount() + sumTAX);
                        taxOfPreviousLine.setSumHT(taxOfPreviousLine.getSumHT() + sumHT);
                        taxOfPreviousLine.setSumTTC(taxOfPreviousLine.getSumTTC() + sum);
                    } else {
                        // When the name changes, the finished entry is emitted and a new one is
                        // started from this line.
                        if (!taxOfPreviousLine.getId().equals("")) {
                            taxes.add(taxOfPreviousLine);
                        }
                        taxOfPreviousLine = new TaxLine(l.getTax().getId(), l.getTax().getName(), sumTAX, l.getTax().getRate(), sumHT, sum);
                    }
                } else {
                    restReduction -= ttc;
                }
            }
        }
        // Emits the last open entry, which the loop itself never adds.
        if (!taxOfPreviousLine.getId().equals("")) {
            taxes.add(taxOfPreviousLine);
        }
        return taxes;
    }

    public String getNumero_order_local() {
        return numero_order_local;
    }

    public void setNumero_order_local(String numero_order_local) {
        this.numero_order_local = numero_order_local;
    }

    public List<TicketLineInfo> getOldLines() {
        return oldLines;
    }

    public void setOldLines(List<TicketLineInfo> oldLines) {
        this.oldLines = oldLines;
    }

    /**
     * Object.clone makes a shallow copy, then lines is replaced by a new list of cloned lines.
     * payments, oldLines, table, oldTable, user and both dates stay shared with the original, so
     * changes made through them show in both.
     */
    @Override
    public Object clone() {
        TicketInfo o = null;
        try {
            o = (TicketInfo) super.clone();
            if (lines != null) {
                o.lines = new ArrayList<>();
                for (int i = 0; i < lines.size(); i++) {
                    o.lines.add((TicketLineInfo) lines.get(i).clone());
                }
            } else {
                o.lines = null;
            }
        } catch (CloneNotSupportedException e) {
            // This should not happen, we're Cloneable.
        }
        return o;
    }

    /**
     * Prefers the number of the attached Table and falls back to num_table, as read from
     * NUM_TABLE, only when no Table is set.
     */
    public int getNumTable() {
        return (table != null) ? table.getNumber() : num_table;
    }

    public int getNum_table() {
        return num_table;
    }

    public void setNum_table(int num_table) {
        this.num_table = num_table;
    }

    public int getNumero_shared_order() {
        return numero_shared_order;
    }

    public void setNumero_shared_order(int numero_shared_order) {
        this.numero_shared_order = numero_shared_order;
    }

}
