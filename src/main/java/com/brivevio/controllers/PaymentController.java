/*
 * Runs a checkout screen that takes one or more tenders against a ticket's total and hands the
 * recorded payments back to the main or order-tracking view. init creates the database helper and
 * credit-note map and lays out the payment-mode panes; load then sets the total, the balance and
 * an empty payment list. A mode button sets typePayment, and the keypad or a fixed-amount button
 * feeds addPayment. Each add or delete recomputes the balance and swaps the bottom pane between
 * the balance label and the validate button. Valider or close navigates back, and getPaymentToSave
 * reshapes the list for storage.
 */
package com.brivevio.controllers;

import com.brivevio.components.HBoxCellPayment;
import com.brivevio.dao.DatalogicOrders;
import com.brivevio.format.Formats;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketResto;
import com.brivevio.pro_caisse.MainApp;
import com.brivevio.services.AvoirService;
import com.brivevio.utils.Utils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class PaymentController {

    private Scene scene;
    private Stage stage;
    /**
     * Set true once the tenders reach or exceed the total, and false while a balance remains; it
     * is only written within this class.
     */
    private boolean accepted;
    /**
     * Chooses where validPayment and close navigate: the main till view when true, the
     * order-tracking view otherwise.
     */
    private boolean is_main;
    private ScheduledExecutorService scheduler;
    private ScheduledFuture scheduledFuture;
    @FXML
    GridPane body_pane;
    @FXML
    Button payButton;
    /**
     * Three-slot array built in load and refilled by getResult with the payments, the validation
     * flag and the credit-note map, in that order.
     */
    private Object[] result;
    /**
     * Ticket total taken from getTotalLines in load; deletePayment redistributes coverage against
     * it, and its Ticket Resto check compares against it.
     */
    private double m_dTotal;
    /**
     * False until Valider runs, so any result read before validation carries false in slot 1.
     */
    private boolean validpayment;
    private MainController parentPane;
    @FXML
    GridPane left_pane;
    @FXML
    GridPane parentPayment_pane;
    @FXML
    FlowPane payment_pane;
    @FXML
    GridPane right_payment_pane;
    @FXML
    GridPane second_pane;
    @FXML
    GridPane valid_pane;
    @FXML
    Label totalRest_label;
    @FXML
    Label totalIn_label;
    /**
     * Mode key set by the select methods ("cash", "cb", "ticketresto", "free", "cheque") and
     * switched on in addPayment; any other non-null value makes addPayment record nothing.
     */
    private String typePayment;
    @FXML
    GridPane scroll_payments;
    @FXML
    GridPane keyboard_coins_pane;
    private ListView listPayment;
    private ObservableList observableList;
    private List<HBoxCellPayment> m_listItems;
    /**
     * Tenders in the order they were added, recreated empty by load; each entry's total is the
     * share of the bill it covers, while paid is what was handed over.
     */
    private List<Payment> m_aPayment;
    @FXML
    Button btn_Valider;
    @FXML
    Button btn_cash;
    @FXML
    Button btn_free;
    @FXML
    Button btn_cb;
    @FXML
    Button btn_tr;
    @FXML
    Button btn_cheque;
    @FXML
    ListView listView;
    @FXML
    Button btn_5;
    @FXML
    Button btn_10;
    @FXML
    Button btn_20;
    @FXML
    Button btn_50;
    @FXML
    Button btn_100;
    @FXML
    Button btn_200;
    @FXML
    Label label_price;
    @FXML
    Label label_reste;
    @FXML
    GridPane typePayment_pane;
    private List<GridPane> listModePayments;
    @FXML
    GridPane pane_cb;
    @FXML
    GridPane pane_cash;
    @FXML
    GridPane pane_free;
    @FXML
    GridPane pane_tr;
    @FXML
    GridPane pane_cheque;
    @FXML
    Label label_Total;
    @FXML
    GridPane total_pane;
    /**
     * Screen width read in init and split across the payment-mode panes.
     */
    private double widthPanePayment;
    @FXML
    TextField montant_text;
    @FXML
    Button cancelButton;
    @FXML
    Button finishButton;
    @FXML
    Button btn_print_kitchen;
    private TicketInfo ticket;
    private DatalogicOrders dlOrder;
    /**
     * Credit notes keyed by payment index; deletePayment drops the entry of a removed credit-note
     * payment, and getPaymentToSave marks every entry left as used.
     */
    private HashMap<Integer, TicketAvoir> ticketAvoirs;
    private AvoirService avoirService;
    private String cancelType = null;
    /**
     * Pre-incremented for each recorded payment, so the first gets 1; load does not reset it, so
     * indexes keep rising across tickets handled by the same controller.
     */
    private int index = 0;
    /**
     * Balance still owed, rounded to cents after each add; it goes negative on overpayment, e.g.
     * 12.50 owed then a 20 cash tender gives -7.50.
     */
    private double remaining;

    /**
     * Gives the five mode panes equal widths and lays them out left to right in row 0 of
     * typePayment_pane. With five panes the size check always applies, and 20% of the width equals
     * width / 5, e.g. 1920 px gives 384 px each.
     */
    private void loadPaneModePayment() {
        listModePayments = new ArrayList<>();
        listModePayments.add(pane_cash);
        listModePayments.add(pane_cb);
        listModePayments.add(pane_tr);
        listModePayments.add(pane_free);
        listModePayments.add(pane_cheque);
        int size = listModePayments.size();
        double w = widthPanePayment / size;
        if (size <= 5) {
            w = widthPanePayment * 0.2;
        }
        for (GridPane paneMode : listModePayments) {
            paneMode.setPrefWidth(w);
        }
        int i = 0;
        // Cleared first so a repeated call lays the panes out afresh instead of adding onto
        // existing children.
        typePayment_pane.getChildren().clear();
        for (GridPane paneMode : listModePayments) {
            typePayment_pane.add(paneMode, i, 0);
            i++;
        }

    }

    /**
     * Builds the list to store: every cash entry is merged into one, and each overpaid Ticket
     * Resto or credit-note entry is raised to what it paid, with the excess either taken off the
     * cash share or recorded as a negative Avoir. The argument is mutated, because its cash
     * entries are removed. The merged cash entry is appended last, and only when its total is
     * positive.
     */
    public List<Payment> getPaymentToSave(List<Payment> m_aPayment) {
        List<Payment> paymentToSave = new ArrayList<>();
        List<Payment> paymentToRm = new ArrayList<>();

        // Merge all cash payments into a single one
        Payment p = new Payment();
        p.setNamePayment("Espece");
        for (Payment payment : m_aPayment) {
            if (payment.getNamePayment().equals("Espece")) {
                p.setTotal(p.getTotal() + payment.getTotal());
                p.setPaid(p.getPaid() + payment.getPaid());
                paymentToRm.add(payment);
            }
        }
        m_aPayment.removeAll(paymentToRm);
        for (Payment payment : m_aPayment) {
            if (payment.getNamePayment().equals("Ticket Resto") || payment.getNamePayment().equalsIgnoreCase("avoir")) {
                if (payment.getPaid() > payment.getTotal()) {
                    // Overpayment is taken from the cash total or saved as a negative credit note
                    double total = payment.getTotal();
                    double diff = payment.getPaid() - total;
                    // Example: bill 30, cash paid 20 covering 20, voucher paid 15 covering 10;
                    // diff is 5, so the voucher's total becomes 15. Cash paid 20 exceeds 5, so the
                    // cash total drops to 15 and the stored totals still sum to 30.
                    payment.setTotal(payment.getPaid());

                    if (p.getPaid() > diff) {
                        p.setTotal(p.getTotal() - diff);
                    } else {
                        // When the merged cash paid does not exceed the excess, the excess is
                        // stored as its own Avoir line with negative total and paid. That line is
                        // tagged with the source payment's name and placed ahead of the payment
                        // itself.
                        paymentToSave.add(new Payment("Avoir", -diff, -diff, payment.getNamePayment()));
                    }
                    paymentToSave.add(payment);
                } else {
                    paymentToSave.add(payment);
                }
            } else {
                paymentToSave.add(payment);
            }
        }
        if (p.getTotal() > 0) {
            paymentToSave.add(p);
        }
        // Each remaining credit note is flagged used and written back; a failing update is logged
        // and the loop goes on, so the returned list does not depend on the writes succeeding.
        for (Map.Entry<Integer, TicketAvoir> entry : ticketAvoirs.entrySet()) {
            Integer key = entry.getKey();
            TicketAvoir value = entry.getValue();
            value.setUsed(true);
            try {
                dlOrder.updateTicketAvoir(value);
            } catch (SQLException ex) {
                Logger.getLogger(PaymentController.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return paymentToSave;
    }

    /**
     * True when the overpayment exceeds what the last tender paid, meaning the bill would still be
     * covered without it; e.g. total 30 with tenders paying 20 and 25 leaves 15 over, below 25, so
     * false.
     */
    private boolean deletable() {
        double rem = totalPayment() - m_dTotal;
        boolean del = false;
        if (rem > m_aPayment.get(m_aPayment.size() - 1).getPaid()) {
            del = true;
        }
        return del;
    }

    /**
     * Sums what was handed over (paid), not the covered totals, so any change due is included.
     */
    private double totalPayment() {
        double totalPayment = 0;
        for (Payment payment : m_aPayment) {
            totalPayment += payment.getPaid();
        }
        return totalPayment;
    }

    public void printKitchen(TicketInfo newTicket) {

    }

    /**
     * Sets up per-screen state: a new DatalogicOrders, an AvoirService over it and an empty
     * credit-note map. The pane is sized to 90% of the screen height less 100 px, e.g. 1080 px
     * gives 882 px. Without auto-finish, second_pane becomes the only child of parentPayment_pane.
     * Must run before deletePayment, insertTR or getPaymentToSave, which use dlOrder or
     * ticketAvoirs.
     */
    public void init(MainController parentPane, boolean bAutoFinish, boolean bTemporary, boolean is_main) {
        this.parentPane = parentPane;
        dlOrder = new DatalogicOrders();
        avoirService = new AvoirService(dlOrder);
        ticketAvoirs = new HashMap<>();
        this.validpayment = false;
        this.is_main = is_main;
        if (!bAutoFinish) {
            double fheight = (Utils.getSize().getHeight() - 100) * 0.9;
            second_pane.setPrefHeight(fheight);
            parentPayment_pane.getChildren().clear();
            parentPayment_pane.add(second_pane, 0, 0);
        } else {
            double fheight = (Utils.getSize().getHeight() - 100) * 0.9;
            second_pane.setPrefHeight(fheight);
        }
        widthPanePayment = Utils.getSize().getWidth();
        loadPaneModePayment();
    }

    /**
     * Returns to the view the screen was opened from and passes it the result array, so the
     * receiving controller gets the payments, the validation flag and the credit notes.
     */
    private void validPayment() {
        if (is_main) {
            parentPane.loadView(parentPane.getVIEW_MAIN(), true);
            parentPane.getVIEW_CAISSE().loadAfterPayment(this.getResult());
        } else {
            parentPane.loadView(parentPane.getRootSuiviOrder(), false);
            parentPane.getSuiviController().loadAfterPayment(getResult());
        }
    }

    public void Valider() {
        // Set before navigating so the result handed over by validPayment carries true in slot 1.
        validpayment = true;
        validPayment();
    }

    /**
     * Navigates back the same way as validPayment but passes no result.
     */
    public void close() {
        if (is_main) {
            parentPane.loadView(parentPane.getVIEW_MAIN(), true);
        } else {
            parentPane.loadView(parentPane.getRootSuiviOrder(), false);
        }
    }

    /**
     * Marks cash as the active mode: typePayment gets the key addPayment expects, and the style
     * classes are swapped so only the cash button wears btn_payment_selected. The amount label is
     * emptied so the cashier types the tendered sum.
     */
    public void selectCash() {
        this.typePayment = "cash";

        if (btn_cash.getStyleClass().contains("btn_payment")) {
            btn_cash.getStyleClass().remove("btn_payment");
        }
        if (!btn_cash.getStyleClass().contains("btn_payment_selected")) {
            btn_cash.getStyleClass().add("btn_payment_selected");
        }

        if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().add("btn_payment");
        }
        if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().add("btn_payment");
        }

        if (btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().add("btn_payment");
        }
        if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().add("btn_payment");
        }

        label_price.setText("");

    }

    /**
     * Same switch as selectCash, for card. The amount label is instead prefilled with the
     * remaining balance, so a card payment of exactly the balance needs no typing before addTotal.
     */
    public void selectCB() {
        this.typePayment = "cb";
        label_price.setText(Formats.DOUBLE.formatValue(remaining));
        if (btn_cash.getStyleClass().contains("btn_payment_selected")) {
            btn_cash.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cash.getStyleClass().contains("btn_payment")) {
            btn_cash.getStyleClass().add("btn_payment");
        }
        if (btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().remove("btn_payment");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().add("btn_payment_selected");
        }

        if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().add("btn_payment");
        }

        if (btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().add("btn_payment");
        }
        if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().add("btn_payment");
        }
    }

    /**
     * Same switch, for meal vouchers; insertTR calls it before addPayment so that a scanned
     * voucher is recorded under "Ticket Resto".
     */
    public void selectTR() {
        this.typePayment = "ticketresto";

        if (btn_cash.getStyleClass().contains("btn_payment_selected")) {
            btn_cash.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cash.getStyleClass().contains("btn_payment")) {
            btn_cash.getStyleClass().add("btn_payment");
        }

        if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().add("btn_payment");
        }

        if (btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().remove("btn_payment");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().add("btn_payment_selected");
        }

        if (btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().add("btn_payment");
        }
        if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().add("btn_payment");
        }

        label_price.setText("");
    }

    /**
     * Same switch, for the "free" mode, which addPayment records under the name "Avoir".
     */
    public void selectFree() {
        this.typePayment = "free";

        if (btn_cash.getStyleClass().contains("btn_payment_selected")) {
            btn_cash.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cash.getStyleClass().contains("btn_payment")) {
            btn_cash.getStyleClass().add("btn_payment");
        }

        if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().add("btn_payment");
        }

        if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().add("btn_payment");
        }

        if (btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().remove("btn_payment");
        }
        if (!btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().add("btn_payment_selected");
        }

        if (btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().add("btn_payment");
        }
        label_price.setText("");
    }

    /**
     * Same switch, for cheques, prefilling the balance like selectCB.
     */
    public void selectCheque() {
        this.typePayment = "cheque";

        if (btn_cash.getStyleClass().contains("btn_payment_selected")) {
            btn_cash.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cash.getStyleClass().contains("btn_payment")) {
            btn_cash.getStyleClass().add("btn_payment");
        }

        if (btn_cb.getStyleClass().contains("btn_payment_selected")) {
            btn_cb.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_cb.getStyleClass().contains("btn_payment")) {
            btn_cb.getStyleClass().add("btn_payment");
        }

        if (btn_tr.getStyleClass().contains("btn_payment_selected")) {
            btn_tr.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_tr.getStyleClass().contains("btn_payment")) {
            btn_tr.getStyleClass().add("btn_payment");
        }

        if (btn_free.getStyleClass().contains("btn_payment_selected")) {
            btn_free.getStyleClass().remove("btn_payment_selected");
        }
        if (!btn_free.getStyleClass().contains("btn_payment")) {
            btn_free.getStyleClass().add("btn_payment");
        }

        if (btn_cheque.getStyleClass().contains("btn_payment")) {
            btn_cheque.getStyleClass().remove("btn_payment");
        }
        if (!btn_cheque.getStyleClass().contains("btn_payment_selected")) {
            btn_cheque.getStyleClass().add("btn_payment_selected");
        }
        label_price.setText(Formats.DOUBLE.formatValue(remaining));

    }
    // Keyboard: 0 to 9

    public void select0() {
        // Digits are appended to the label text, which addTotal later parses as the amount.
        label_price.setText(label_price.getText() + "0");
    }

    public void select1() {
        label_price.setText(label_price.getText() + "1");
    }

    public void select2() {
        label_price.setText(label_price.getText() + "2");
    }

    public void select3() {
        label_price.setText(label_price.getText() + "3");
    }

    public void select4() {
        label_price.setText(label_price.getText() + "4");
    }

    public void select5() {
        label_price.setText(label_price.getText() + "5");
    }

    public void select6() {
        label_price.setText(label_price.getText() + "6");
    }

    public void select7() {
        label_price.setText(label_price.getText() + "7");
    }

    public void select8() {
        label_price.setText(label_price.getText() + "8");
    }

    public void select9() {
        label_price.setText(label_price.getText() + "9");
    }

    /**
     * A point is accepted only after at least one character, and only once.
     */
    public void selectPoint() {
        if (label_price.getText().length() >= 1 && !label_price.getText().contains(".")) {
            label_price.setText(label_price.getText() + ".");
        }
    }

    /**
     * Drops the last character; an empty label is left as is.
     */
    public void selectBack() {
        if (label_price.getText().length() >= 1) {
            label_price.setText(label_price.getText().substring(0, label_price.getText().length() - 1));
        }
    }

    /**
     * Records one tender of payTot under the current mode, but only while a balance remains, so
     * taps after the bill is covered are ignored. A tender at least equal to the balance covers
     * just the balance (total) while keeping what was handed over (paid); a smaller one covers
     * itself. The list is then redrawn, remaining drops by the full tender, and the bottom pane
     * shows either the balance or the validate button.
     */
    public void addPayment(double payTot) {
        if (remaining > 0) {
            Payment p = null;
            switch (this.typePayment) {

                case "cash":

                    // Example: remaining 12.50 and a 20 note give total 12.50 and paid 20.
                    // Remaining then becomes -7.50, and the button reads "A rendre" with 7.50.
                    if (payTot - remaining >= 0) {
                        p = new Payment("Espece", remaining, payTot);
                    } else {
                        p = new Payment("Espece", payTot, payTot);
                    }
                    p.setIndex(++index);
                    break;

                case "ticketresto":
                    if (payTot - remaining >= 0) {
                        p = new Payment("Ticket Resto", remaining, payTot);
                    } else {
                        p = new Payment("Ticket Resto", payTot, payTot);
                    }
                    p.setIndex(++index);
                    break;
                case "free":
                    if (payTot - remaining >= 0) {
                        p = new Payment("Avoir", remaining, payTot);
                    } else {
                        p = new Payment("Avoir", payTot, payTot);
                    }
                    p.setIndex(++index);
                    break;
                case "cheque":
                    if (payTot - remaining >= 0) {
                        p = new Payment("cheque", remaining, payTot);
                    } else {
                        p = new Payment("cheque", payTot, payTot);
                    }
                    p.setIndex(++index);
                    break;
                case "cb":
                    if (payTot - remaining >= 0) {
                        p = new Payment("CB", remaining, payTot);
                    } else {
                        p = new Payment("CB", payTot, payTot);
                    }
                    p.setIndex(++index);
                    break;
                default:
                    break;
            }
            if (p != null) {
                m_aPayment.add(p);
            }
            loadPayment();
            label_price.setText("");
            remaining = remaining - payTot;
            // Rounded to cents because repeated double subtraction leaves residues, as 0.1 + 0.2
            // gives 0.30000000000000004, which would keep the balance from reaching exactly zero.
            remaining = round(remaining, 2);
            if (remaining > 0) {
                total_pane.getChildren().clear();
                total_pane.add(label_reste, 0, 0);
                label_reste.setText("Reste \u00e0 payer : " + Formats.CURRENCY.formatValue(remaining));
                accepted = false;
            } else if (remaining < 0) {
                int printAvoir = -1;
                double totalCash = 0;
                // Cash actually handed over is the pool that can absorb a voucher or credit-note
                // excess, as in the cash merge of getPaymentToSave.
                for (Payment payment : m_aPayment) {
                    if (payment.getNamePayment().equals("Espece")) {
                        totalCash += payment.getPaid();
                    }
                }
                // A credit note is printed when the cash paid cannot cover the overpayment
                for (Payment payment : m_aPayment) {
                    if (payment.getNamePayment().equals("Ticket Resto")) {
                        if (payment.getPaid() > payment.getTotal()) {
                            double diffAvoir = payment.getPaid() - payment.getTotal();
                            // E.g. a bill of 8 paid by a 10 voucher alone: the voucher covers 8
                            // and paid 10, and the excess of 2 exceeds the 0 in cash, so the
                            // button offers a credit note of 2.
                            if (totalCash < diffAvoir) {
                                printAvoir = 1;
                            }
                        }
                    }
                    if (payment.getNamePayment().equalsIgnoreCase("avoir")) {
                        if (payment.getPaid() > payment.getTotal()) {
                            double diffAvoir = payment.getPaid() - payment.getTotal();
                            if (totalCash < diffAvoir) {
                                printAvoir = 1;
                            }
                        }
                    }
                }

                total_pane.getChildren().clear();
                total_pane.add(valid_pane, 0, 0);
                if (printAvoir == 1) {
                    btn_Valider.setText("Imprimer Avoir : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
                } else {
                    btn_Valider.setText("A rendre : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
                }

                accepted = true;

            } else {
                // The balance is exactly zero after rounding, so nothing is returned and the
                // button just finishes.
                total_pane.getChildren().clear();
                total_pane.add(valid_pane, 0, 0);
                btn_Valider.setText("Terminer");
                accepted = true;
            }
        }
    }

    /**
     * Rounds half up at the given number of decimals by scaling, applying Math.round and scaling
     * back. E.g. 7.4999 at 2 places gives 7.5, and -0.125 gives -0.12 because Math.round takes
     * halves toward positive infinity. Negative places are refused.
     */
    public static double round(double value, int places) {
        if (places < 0) {
            throw new IllegalArgumentException();
        }

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

    /**
     * Returns the live list, so changes made by the caller alter this screen's state.
     */
    public List<Payment> getSelectedPayments() {

        return m_aPayment;
    }

    /**
     * Rebuilds the payment list view from scratch: createList swaps in a new ListView, and each
     * payment gets a row 30 px narrower than the list, whose button deletes that exact payment
     * object.
     */
    public void loadPayment() {
        this.createList();
        double widthList = listPayment.getPrefWidth() - 30;
        for (Payment payment : m_aPayment) {
            HBoxCellPayment hBoxPayment = new HBoxCellPayment(payment, widthList);
            hBoxPayment.getButton().setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent t) {
                    deletePayment(payment);
                }
            });
            m_listItems.add(hBoxPayment);
        }
        observableList.setAll(m_listItems);
        listPayment.setItems(observableList);
    }

    /**
     * Removes a tender and puts its paid amount back on the balance, then recomputes coverage and
     * the bottom pane as addPayment does. Unlike addPayment, it runs whatever the balance, and
     * remaining is not rounded here.
     */
    public void deletePayment(Payment payment) {
        remaining = remaining + payment.getPaid();
        m_aPayment.remove(payment);
        // The payments left take over what the removed one covered, in the order they were made,
        // each covering at most what it paid, as addPayment would have recorded them.
        double owed = m_dTotal;
        for (Payment other : m_aPayment) {
            // Example: bill 30 with cash paid 20 covering 20 and card paid 15 covering 10.
            // Deleting the cash moves remaining from -5 to 15, and the card now covers min(15, 30)
            // = 15.
            other.setTotal(Math.min(other.getPaid(), Math.max(owed, 0)));
            owed -= other.getPaid();
        }
        // Only a credit-note payment loses its map entry, looked up by the payment's index, so
        // that note is not marked used by getPaymentToSave.
        if (ticketAvoirs.get(payment.getIndex()) != null) {
            if (payment.getNamePayment().equalsIgnoreCase("avoir")) {
                ticketAvoirs.remove(Integer.valueOf(payment.getIndex()));
            }
        }
        loadPayment();
        label_price.setText("");
        if (round(remaining, 2) == round(m_dTotal, 2)) {
        }
        if (remaining > 0) {
            total_pane.getChildren().clear();
            total_pane.add(label_reste, 0, 0);
            label_reste.setText("Reste \u00e0 payer : " + Formats.CURRENCY.formatValue(remaining));
            accepted = false;
        } else if (remaining < 0) {
            int printAvoir = -1;
            // Here a credit note is offered when a Ticket Resto or credit-note entry alone paid at
            // least the whole bill.
            for (Payment payment2 : m_aPayment) {
                if ("Ticket Resto".equals(payment2.getNamePayment()) || "avoir".equalsIgnoreCase(payment2.getNamePayment())) {
                    if (payment2.getPaid() >= m_dTotal) {
                        printAvoir = 1;
                    }
                }
            }
            total_pane.getChildren().clear();
            total_pane.add(valid_pane, 0, 0);
            if (printAvoir == 1) {
                btn_Valider.setText("Imprimer Avoir : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
            } else {
                btn_Valider.setText("A rendre : " + Formats.CURRENCY.formatValue(Math.abs(remaining)));
            }

            accepted = true;

        } else {
            total_pane.getChildren().clear();
            total_pane.add(valid_pane, 0, 0);
            btn_Valider.setText("Terminer");
            accepted = true;
        }
    }

    public void add5() {
        // Fixed-amount buttons tender banknote values under whatever mode is currently selected.
        this.addPayment(5);
    }

    public void add10() {
        this.addPayment(10);
    }

    public void add20() {
        this.addPayment(20);
    }

    public void add50() {
        this.addPayment(50);
    }

    public void add100() {
        this.addPayment(100);
    }

    public void add200() {
        this.addPayment(200);
    }

    /**
     * Parses the typed amount and accepts a comma as the decimal separator, so "12,5" becomes
     * 12.5; an empty label does nothing.
     */
    public void addTotal() {
        if (!label_price.getText().isEmpty()) {
            String pr = label_price.getText().replace(',', '.');
            double payTot = Double.parseDouble(pr);
            this.addPayment(payTot);
        }

    }

    /**
     * Refills and returns the same array on each call; the array is created in load, so load must
     * run first.
     */
    public Object[] getResult() {
        result[0] = m_aPayment;
        result[1] = validpayment;
        result[2] = ticketAvoirs;
        return result;
    }

    /**
     * Takes the meal voucher whose code is typed in montant_text as a Ticket Resto payment of the
     * amount the code carries. A code already taken, or one too short to parse, is refused.
     */
    public void insertTR() {
        try {
            if (dlOrder.getTicketResto(montant_text.getText()) != null) {
                Utils.showPopupMessage("Ticket restaurant d\u00e9j\u00e0 utilis\u00e9.", MainApp.stageMain, Utils.COLOR_RED);
            } else {
                TicketResto ticketResto = TicketResto.parse(montant_text.getText());
                // The voucher is stored before it is tendered, so the lookup above refuses the
                // same code on a later scan.
                dlOrder.addTicketResto(ticketResto);
                selectTR();
                addPayment(ticketResto.getAmount());
            }
        } catch (SQLException | IndexOutOfBoundsException | NumberFormatException ex) {
            Utils.showPopupMessage("Code ticket restaurant invalide.", MainApp.stageMain, Utils.COLOR_RED);
        }
        // Cleared on success and after every caught error alike.
        montant_text.setText("");
    }

    /**
     * Creates a new ListView sized to scroll_payments and makes it the only child there, and
     * resets the row list and observable list that loadPayment fills.
     */
    private void createList() {
        listPayment = new ListView<>();
        listPayment.getStyleClass().add("list-view-basket");
        observableList = FXCollections.observableArrayList();
        m_listItems = new ArrayList<>();
        listPayment.setPrefHeight(scroll_payments.getPrefHeight());
        listPayment.setPrefWidth(scroll_payments.getPrefWidth());
        scroll_payments.getChildren().clear();
        scroll_payments.add(listPayment, 0, 0);
    }

    /**
     * Starts a checkout for a ticket: the total comes from its lines, remaining starts at that
     * total, and the result array and payment list are recreated. Cash is then preselected and the
     * empty list is drawn.
     */
    public void load(double paymentSupp, TicketInfo ticket) {

        this.ticket = ticket;
        m_dTotal = this.ticket.getTotalLines();
        label_Total.setText("TOTAL " + Formats.CURRENCY.formatValue(m_dTotal));
        remaining = m_dTotal;
        result = new Object[3];
        total_pane.getChildren().clear();
        total_pane.add(label_reste, 0, 0);
        this.selectCash();
        m_aPayment = new ArrayList<Payment>();
        label_reste.setText("Reste \u00e0 payer : " + Formats.CURRENCY.formatValue(remaining));
        this.loadPayment();
    }
}
