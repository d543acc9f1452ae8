/*
 * Builds ESC/POS tickets for kitchen printers and the cash-register printer, then hands each
 * finished ticket to printTicket. printTicket chooses a USB, network or serial ActionPrint from
 * the printer's type. Each public print method first stores the target width in the static
 * TICKET_WIDTH and AVAILABLE_WIDTH fields. The padding, truncation and framing helpers read those
 * fields, so the width must be set before any helper runs, and the last call's width stays in
 * place for every instance. Kitchen tickets walk the order lines once per printer and keep only
 * the lines routed to that printer, placing course separators between them. The receipt and the
 * closing report add a header, a tax table and payment or sales summaries.
 */
package com.brivevio.printer;

import com.brivevio.format.Formats;
import com.brivevio.modeles.Entete;
import com.brivevio.modeles.IngredientTicket;
import com.brivevio.modeles.LogPanier;
import com.brivevio.modeles.OptionTicket;
import com.brivevio.modeles.Payment;
import com.brivevio.modeles.PaymentLine;
import com.brivevio.modeles.Printer;
import com.brivevio.modeles.ProductTicket;
import com.brivevio.modeles.TaxLine;
import com.brivevio.modeles.TicketInfo;
import com.brivevio.modeles.TicketLineInfo;
import com.brivevio.modeles.UserLine;
import com.brivevio.pro_caisse.MainApp;
import com.brivevio.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class PrinterHelper {

    /**
     * Passed to EscPosTicket.addNewLine with two texts, placing the first at the left edge and the
     * second at the right edge of the same row.
     */
    public static final int ALIGN_LEFT_RIGHT = 3;
    /**
     * Alignment codes handed to EscPosTicket; only the value is used here, and the ticket class
     * decides how each code is rendered.
     */
    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;
    /**
     * Shared formatters. Of these, only dateFormatterFull (day/month/year, then hour:minute) and
     * dateFormatter (day/month/year) are read in the code below.
     */
    private static final SimpleDateFormat dateFormatterYearLess = new SimpleDateFormat("dd/MM");
    private static final SimpleDateFormat HoraireFormatter = new SimpleDateFormat("HH'h'mm");
    private static final SimpleDateFormat dateFormatterFull = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
    private static final SimpleDateFormat dateFormatterFullFacture = new SimpleDateFormat("dd/MM/yyyy à HH'h'mm'm'ss's'");
    private static final SimpleDateFormat dateMonthFormatter = new SimpleDateFormat("MMMM yyyy");
    private static final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd/MM/yyyy");
    public static final int LOGO_WIDTH = 256;
    public static final int LOGO_HEIGHT = 256;
    /**
     * Maximum length that formatMax keeps. Every print method sets it to the same value as
     * TICKET_WIDTH.
     */
    public static int AVAILABLE_WIDTH;
    /**
     * Set to 40 by init. It fixes the length of LINE_OF_DASHES and LINE_OF_STARS, independent of
     * the width of any real printer.
     */
    public static int KITCHEN_TICKET_WIDTH;
    public static int numKitchenTickets;
    public static String LINE_OF_DASHES;
    public static String LINE_OF_STARS;

    public static Map ticketStatus = new HashMap();

    public static String barIP;

    /**
     * Column count of the ticket being built. Because it is static, each print call overwrites it,
     * and every helper below pads, centres or wraps against it.
     */
    public static int TICKET_WIDTH;

    /**
     * Each new instance reruns init, so the static kitchen defaults are reset every time a helper
     * is created.
     */
    public PrinterHelper() {
        init();
    }

    /**
     * new char[n] is filled with '\0', so replacing "\0" turns the array into n copies of the
     * wanted character. With KITCHEN_TICKET_WIDTH at 40, that gives 40 dashes and 40 '#'.
     */
    public void init() {
        KITCHEN_TICKET_WIDTH = 40;
        LINE_OF_DASHES = new String(new char[KITCHEN_TICKET_WIDTH]).replace("\0", "-");
        LINE_OF_STARS = new String(new char[KITCHEN_TICKET_WIDTH]).replace("\0", "#");
        barIP = "192.168.1.120";
        numKitchenTickets = 1;
        EscPosTicket.init(null, null);
    }

    /**
     * Incremented by appendProduct, appendLog, appendItem, appendSupplement, getName_Item and
     * getName_product once per row they print, and read back through getNombreLignesInCommande.
     */
    private int nombreLignesInCommande = 0;
    int z = 0;

    /**
     * Prints one kitchen ticket per printer, numbered "Ticket j/n" by the printer's position in
     * the list. For each printer it keeps only the non-separator lines whose printer id matches.
     * Each kept line gets its name, its details and its note wrapped to the width. Separator
     * entries (isNext) carry a course label in getNextRetourn. Those containing "Faire" are
     * printed next to the product they follow, and those without it trigger the table/type block.
     * This method changes the printer id of some separators in the caller's productToprint list.
     */
    public void printKitchenTickets(TicketInfo order, List<Printer> printers, List<TicketLineInfo> productToprint, String name_tabletto) {

        int numPrinters = printers.size();
        int j = 1;
        boolean isBlocPrinted = false;
        // Computed once because the shared order number, when present, replaces the order number
        // on every ticket.
        String num_order = getNumOrder(order);
        for (Printer pr : printers) {

            isBlocPrinted = false;
            // Set before the ticket is built, because formatMax, addBloc and the note padding
            // below all read these statics.
            TICKET_WIDTH = pr.getWidth();
            AVAILABLE_WIDTH = pr.getWidth();
            EscPosTicket t = new EscPosTicket(pr.getWidth(), pr.getWidth());
            t.setTextSize(1, 2);
            if (name_tabletto != null) {
                t.addNewLine(ALIGN_CENTER, name_tabletto);
                t.blankLine(1);
            }
            t.addNewLine(ALIGN_CENTER, String.format("Ticket %d/%d", j, numPrinters));
            t.addNewLine(ALIGN_CENTER, "Commande " + num_order);
            if (order.getCouverts() != 0) {
                t.addNewLine(ALIGN_CENTER, "Couverts " + order.getCouverts());
            }
            t.blankLine(1);

            // Position in productToprint, kept by hand so that neighbouring separators at index-1
            // and index+1 can be inspected.
            int index = 0;

            for (TicketLineInfo line : productToprint) {

                // A separator entry never prints as a product; it is only looked at from its
                // neighbours or handled in the else branch.
                if (!line.isNext()) {
                    boolean menu_in_category = false;
                    t.setTextSize(1, 2);

                    if (line.getId_printer() == pr.getId()) {
                        menu_in_category = true;
                    }
                    if (menu_in_category) {
                        if (index > 1 && productToprint.get(index - 1).isNext() && productToprint.get(index - 1).getNextRetourn().contains("Faire") && productToprint.get(index - 1).getId_printer() != pr.getId()) {
                            t.blankLine(1);
                            t.addNewLine(ALIGN_CENTER, productToprint.get(index - 1).getNextRetourn());
                            t.blankLine(1);
                        }

                        // Name row first. Reversed text is then switched off before the details
                        // and the note, which stay in normal print.
                        addNameProduit(t, line);
                        t.setReversedText(false);
                        t.blankLine(1);
                        printDetailLine(t, line, pr);

                        // Wraps the note word by word. Words are joined with a leading space while
                        // the chunk stays within TICKET_WIDTH, and each full chunk is padded with
                        // spaces to the width. Example, width 10 and note "aaa bbbb cc": " aaa"
                        // and then " aaa bbbb" (9) fit. Adding "cc" would make 12, so " aaa bbbb"
                        // plus 1 space is printed and "cc" starts the next chunk. checkBloc is 0
                        // on every path, so the last chunk is always printed after the loop.
                        if (line.getNote() != null) {
                            String[] tabNote = line.getNote().split(" ");
                            String stringNote = "";
                            int checkBloc = 0;
                            for (int i = 0; i < tabNote.length; i++) {

                                String check = stringNote + " " + tabNote[i];
                                if (check.length() <= TICKET_WIDTH) {
                                    stringNote = stringNote + " " + tabNote[i];
                                    checkBloc = 0;
                                } else {
                                    // formatMax only matters when a single word is longer than the
                                    // width. That word becomes a chunk on its own, and on the next
                                    // overflow it is cut to AVAILABLE_WIDTH.
                                    String str = formatMax(stringNote);
                                    t.align(ALIGN_LEFT, str);
                                    if (str.length() < TICKET_WIDTH) {

                                        int numSpace = TICKET_WIDTH - str.length();
                                        for (int h = 0; h < numSpace; h++) {
                                            t.append(" ");
                                        }
                                    }
                                    t.blankLine(1);

                                    stringNote = tabNote[i];
                                    // the word starts the next chunk, still to print
                                    checkBloc = 0;
                                }
                            }

                            if (checkBloc == 0) {

                                String str = formatMax(stringNote);
                                t.align(ALIGN_LEFT, str);
                                if (str.length() < TICKET_WIDTH) {
                                    int numSpace = TICKET_WIDTH - str.length();
                                    for (int h = 0; h < numSpace; h++) {
                                        t.append(" ");
                                    }
                                }
                                t.blankLine(1);

                            }

                        }

                        if (index < productToprint.size() - 1 && productToprint.get(index + 1).isNext() && productToprint.get(index + 1).getNextRetourn().contains("Faire")) {
                            t.blankLine(1);
                            t.addNewLine(ALIGN_CENTER, productToprint.get(index + 1).getNextRetourn());
                            t.blankLine(1);
                            productToprint.get(index + 1).setId_printer(pr.getId());
                        }
                    }

                } else {
                    // A separator without "Faire" prints the table/type block, at most once per
                    // ticket. It then prints the getNextRetourn text of the entry that follows the
                    // separator, not the separator's own text.
                    if (!productToprint.get(index).getNextRetourn().contains("Faire") && !isBlocPrinted) {
                        isBlocPrinted = true;
                        // A table number of 0 means there is no table, and addBloc then draws only
                        // the type row.
                        if (order.getNumTable() != 0) {
                            addBloc(t, order.getType(), order.getNumTable());

                        } else {
                            addBloc(t, order.getType(), 0);
                        }
                        t.blankLine(1);
                        t.addNewLine(ALIGN_CENTER, productToprint.get(index + 1).getNextRetourn());
                        t.blankLine(1);

                    }
                }

                index++;
            }

            // If no plain separator was met, the block is drawn here, so every kitchen ticket
            // carries the table/type frame.
            if (!isBlocPrinted) {

                if (order.getNumTable() != 0) {
                    addBloc(t, order.getType(), order.getNumTable());

                } else {
                    addBloc(t, order.getType(), 0);
                }

            }

            t.blankLine(1);
            t.setTextSize(1, 2);
            // Footer timestamp in day/month/year - hour:minute form, taken at print time, not at
            // order time.
            t.addNewLine(ALIGN_CENTER, PrinterHelper.dateFormatterFull.format(new Date()));
            t.blankLine(5);

            t.cut();
            // Each copy is sent as a separate print job built from the same EscPosTicket. The
            // cancellation ticket instead concatenates its copies into one job.
            for (int h = 0; h < pr.getNumber(); h++) {
                printTicket(t, "Commande n°" + String.valueOf(order.getNumero_order()),
                        "L'impression du ticket cuisine a échoué.", pr);
            }
            j++;

        }
    }

    /**
     * Prints the details of a line, but only on the printer the line is routed to. Ingredients and
     * options whose product id is -1 belong to the line itself and come first. Then each
     * sub-product is printed by name, followed by the ingredients and options whose product id and
     * carte id both match it. Ingredients appear as centred "--- SANS name ---" rows. Options
     * appear as "+ name" rows, uppercase and bold when getIsBold is set.
     */
    private void printDetailLine(EscPosTicket t, TicketLineInfo line, Printer pr) {
        if (line.getId_printer() == pr.getId()) {

            for (IngredientTicket ingredient : line.getListIngredients()) {
                if (ingredient.getIdProduct() == -1) {

                    String str = formatMax("  --- SANS " + ingredient.getNameSupplement() + " ---");
                    t.addNewLine(ALIGN_CENTER, str);
                }
            }

            for (OptionTicket option : line.getListSupplements()) {

                if (option.getIdProduct() == -1) {
                    String sup_name = "";
                    // A count above 1 is shown before the name. Example: 2 of an option named "X"
                    // gives "  + 2 X", while 1 gives "  + X".
                    if (option.getNumberOption() > 1) {
                        sup_name = formatMax("  + " + option.getNumberOption() + " " + option.getNameSupplement());

                    } else {
                        sup_name = formatMax("  + " + option.getNameSupplement());

                    }
                    // The weight suffix is added after formatMax, so it is not cut even when the
                    // option text already fills AVAILABLE_WIDTH.
                    sup_name = sup_name + loadWeightOption(option);
                    if (option.getIsBold()) {

                        t.setBoldText(true);
                        t.addNewLine(sup_name.toUpperCase());
                        t.setBoldText(false);
                    } else {
                        t.addNewLine(sup_name);
                    }

                }

            }

            for (ProductTicket product : line.getListProducts()) {

                t.addNewLine(ALIGN_LEFT, product.getName_product());
                for (IngredientTicket ingredient : line.getListIngredients()) {
                    if (ingredient.getIdProduct() == product.getId_product() && ingredient.getIdCarte() == product.getId_carte()) {

                        String str = formatMax("  --- SANS " + ingredient.getNameSupplement() + " ---");
                        t.addNewLine(ALIGN_CENTER, str);
                    }

                }

                for (OptionTicket option : line.getListSupplements()) {

                    if (option.getIdProduct() == product.getId_product() && option.getIdCarte() == product.getId_carte()) {
                        String sup_name = "";
                        if (option.getNumberOption() > 1) {
                            sup_name = formatMax("  + " + option.getNumberOption() + " " + option.getNameSupplement());

                        } else {
                            sup_name = formatMax("  + " + option.getNameSupplement());

                        }
                        sup_name = sup_name + loadWeightOption(option);
                        if (option.getIsBold()) {

                            t.setBoldText(true);
                            t.addNewLine(sup_name.toUpperCase());
                            t.setBoldText(false);
                        } else {
                            t.addNewLine(sup_name);
                        }
                    }

                }

            }
        }

    }

    /**
     * Prints a "Reclame plat" call ticket on every printer. The header has "Ticket j/n" at the
     * left and the order type at the right. The order number is printed at double size, and the
     * table and bipper rows appear only when those numbers are non-zero. Each copy, up to
     * pr.getNumber(), is a separate print job.
     */
    public void printPlat(TicketInfo order, List<Printer> printers) {

        int numPrinters = printers.size();
        int j = 1;
        String num_order = getNumOrder(order);

        for (Printer pr : printers) {
            TICKET_WIDTH = pr.getWidth();
            AVAILABLE_WIDTH = pr.getWidth();

            EscPosTicket t = new EscPosTicket(pr.getWidth(), pr.getWidth());
            t.setTextSize(1, 2);
            String s = String.format("Ticket %d/%d", j, numPrinters);
            t.addNewLine(ALIGN_LEFT_RIGHT, s, order.getType());
            // Width and height are both doubled for the order number, and the size is set back to
            // 1x2 before the timestamp.
            t.setTextSize(2, 2);
            t.addNewLine("Commande " + num_order);
            if (order.getNumTable() != 0) {
                String str = "Table N° " + order.getNumTable();
                t.addNewLine(ALIGN_CENTER, str);
            }
            if (order.getBipper() != 0) {
                String str = "Bipper° " + order.getBipper();
                t.addNewLine(ALIGN_CENTER, str);
            }
            t.blankLine(2);
            t.addNewLine("Reclame plat");

            t.blankLine(4);
            t.setTextSize(1, 2);
            t.addNewLine(ALIGN_RIGHT, PrinterHelper.dateFormatterFull.format(new Date()));
            t.blankLine(4);

            t.cut();
            for (int h = 0; h < pr.getNumber(); h++) {
                printTicket(t, "Commande n°" + String.valueOf(order.getNumero_order()),
                        "L'impression du ticket cuisine a échoué.", pr);
            }
            j++;
        }
    }

    /**
     * Same layout as printPlat, with "Reclame dessert" as the request line. Each printer gets its
     * own width and pr.getNumber() separate jobs.
     */
    public void printDessert(TicketInfo order, List<Printer> printers) {

        int numPrinters = printers.size();
        int j = 1;
        String num_order = getNumOrder(order);

        for (Printer pr : printers) {
            TICKET_WIDTH = pr.getWidth();
            AVAILABLE_WIDTH = pr.getWidth();

            EscPosTicket t = new EscPosTicket(pr.getWidth(), pr.getWidth());
            t.setTextSize(1, 2);
            String s = String.format("Ticket %d/%d", j, numPrinters);
            t.addNewLine(ALIGN_LEFT_RIGHT, s, order.getType());

            t.setTextSize(2, 2);
            t.addNewLine("Commande " + num_order);
            if (order.getNumTable() != 0) {
                String str = "Table N° " + order.getNumTable();
                t.addNewLine(ALIGN_CENTER, str);
            }
            if (order.getBipper() != 0) {
                String str = "Bipper° " + order.getBipper();
                t.addNewLine(ALIGN_CENTER, str);
            }
            t.blankLine(2);
            t.addNewLine("Reclame dessert");

            t.blankLine(4);
            t.setTextSize(1, 2);
            t.addNewLine(ALIGN_RIGHT, PrinterHelper.dateFormatterFull.format(new Date()));
            t.blankLine(4);

            t.cut();
            for (int h = 0; h < pr.getNumber(); h++) {
                printTicket(t, "Commande n°" + String.valueOf(order.getNumero_order()),
                        "L'impression du ticket cuisine a échoué.", pr);
            }
            j++;
        }
    }

    /**
     * Formats the text, pads it with spaces up to TICKET_WIDTH and ends it with a newline. Longer
     * text is kept whole and not cut. Example, width 48 and "Total 12" (8 characters): 40 spaces
     * are added before the '\n'.
     */
    public static void appendLine(StringBuilder sb, String format,
                                  Object... args) {

        String str = String.format(format, args);
        sb.append(str);

        if (str.length() < TICKET_WIDTH) {
            int numSpace = TICKET_WIDTH - str.length();
            for (int i = 0; i < numSpace; i++) {
                sb.append(' ');
            }
        }

        sb.append('\n');

    }

    /**
     * Same steps as appendLine: format, pad to TICKET_WIDTH with spaces, then newline.
     */
    public static void appendLine2(StringBuilder sb, String format,
                                   Object... args) {

        String str = String.format(format, args);
        sb.append(str);
        if (str.length() < TICKET_WIDTH) {
            int numSpace = TICKET_WIDTH - str.length();
            for (int i = 0; i < numSpace; i++) {
                sb.append(' ');
            }
        }

        sb.append('\n');
    }

    /**
     * Right-aligns by putting an empty string in a field of TICKET_WIDTH minus the text length.
     * Example, width 10 and "abc": the format becomes "%7s%s", giving 7 spaces then "abc".
     */
    private static String formatAlignRight(String text) {
        int numSpace = TICKET_WIDTH - text.length();
        String strFormat = "%" + numSpace + "s%s";
        text = String.format(strFormat, "", text);

        return text;
    }

    /**
     * Fills the gap between two texts with spaces so that together they span TICKET_WIDTH.
     * Example, width 20 with "Total" and "12,50": 10 spaces go between them. A gap of exactly 0 is
     * joined directly, because a "%0s" field is not a valid width in Java's Formatter.
     */
    private static String formatAlignLeftRight(String text1, String text2) {

        int numSpace = TICKET_WIDTH - text1.length() - text2.length();

        if (numSpace == 0) {
            text1 = String.format("%s%s", text1, text2);
        } else {
            String strFormat = "%s%" + numSpace + "s%s";
            text1 = String.format(strFormat, text1, "", text2);
        }

        return text1;
    }

    /**
     * Keeps at most AVAILABLE_WIDTH characters. Example: with a width of 48, a 50-character name
     * keeps its first 48.
     */
    public static String formatMax(String text) {
        text = (text.length() > AVAILABLE_WIDTH) ? text.substring(0, AVAILABLE_WIDTH) : text;
        return text;
    }

    /**
     * Puts equal dash runs on both sides of the text, with one space on each side. Example, width
     * 20 and "ABC": (20 - 3 - 2) / 2 = 7 dashes per side, giving 19 characters, because the odd
     * remainder is dropped.
     */
    private static String formatCenterWithDashes(String text) {
        int numDashes = (TICKET_WIDTH - text.length() - 2) / 2;
        String halfDashes = new String(new char[numDashes]).replace("\0", "-");
        text = String.format("%s %s %s", halfDashes, text, halfDashes);
        return text;
    }

    /**
     * Puts equal space padding on both sides. Example, width 20 and "ABCD": 8 spaces on each side
     * gives 20. A half of 0 skips formatting, since "%0s" is not a valid field width.
     */
    private static String formatAlignCenter(String text) {
        int halfSpace = (TICKET_WIDTH - text.length()) / 2;
        if (halfSpace != 0) {
            String format = "%" + halfSpace + "s%s%" + halfSpace + "s";
            text = String.format(format, "", text, "");
        }
        return text;
    }

    /**
     * Wraps a bare address into a Printer of type "Réseau" with id -1, so the network branch of
     * the overload below is taken.
     */
    public void printTicket(EscPosTicket t, String errTitle, String errMsg, String ip_printer_caisse) {

        Printer printerData = new Printer(-1, "imprimante caisse", "Réseau", null, ip_printer_caisse, 48, 1, "caisse", null, null, null, null);
        printTicket(t, errTitle, errMsg, printerData);

    }

    /**
     * Chooses the transport by exact, case-sensitive match on the type string: "USB", "Réseau"
     * (accent included) or "Serial". Each one sets a different one of the three flags of
     * ActionPrint and runs it, passing along the ticket and the error texts. A type that matches
     * none of the three sends nothing and shows nothing. A null type shows errMsg in a red popup
     * on the main stage instead.
     */
    public void printTicket(EscPosTicket t, String errTitle, String errMsg, Printer printerData) {

        System.out.println("++++++++++++++++++ test2 printerData.getType() : " + printerData.getType());
        if (printerData.getType() != null) {
            switch (printerData.getType()) {
                case "USB":
                    new ActionPrint(true, false, false, t, errTitle, errMsg, printerData).execute();
                    break;
                case "Réseau":
                    new ActionPrint(false, false, true, t, errTitle, errMsg, printerData).execute();
                    break;
                case "Serial":
                    new ActionPrint(false, true, false, t, errTitle, errMsg, printerData).execute();
                    break;
            }
        } else {
            Utils.showPopupMessage(errMsg, MainApp.stageMain, Utils.COLOR_RED);
        }
    }

    public int getNombreLignesInCommande() {
        return nombreLignesInCommande;
    }

    /**
     * Setting this is the only way to bring the counter back to a chosen value, such as 0 before a
     * new receipt.
     */
    public void setNombreLignesInCommande(int nombreLignesInCommande) {
        this.nombreLignesInCommande = nombreLignesInCommande;
    }

    // Draws a framed box holding the table number (if any) and the order type
    private void addBloc(EscPosTicket t, String type, int numero_order) {

        // The frame uses a margin of 20% and an inner width of 60% of TICKET_WIDTH, each truncated
        // to an int. Example, width 48: margin 9 and inner width 28, so the top row is 9 spaces,
        // 28 dashes and 10 spaces. Rows are built only by appending characters, with no explicit
        // line breaks.
        t.blankLine(1);
        t.setTextSize(1, 1);
        int sizeMargin = (int) (TICKET_WIDTH * 0.2);
        int sizeBloc = (int) (TICKET_WIDTH * 0.6);
        int h;
        for (h = 0; h < sizeMargin; h++) {
            t.append(" ");
        }

        for (h = 0; h < sizeBloc; h++) {
            t.append("-");
        }
        for (h = 0; h < sizeMargin + 1; h++) {
            t.append(" ");
        }

        // Callers pass the table number here, so 0 leaves out the table row and only the type row
        // is drawn.
        if (numero_order != 0) {

            for (h = 0; h < sizeMargin; h++) {
                t.append(" ");
            }
            // The bars are drawn with a text height of 3 while the label uses height 2, and each
            // change is made just before the character it applies to.
            t.setTextSize(1, 3);
            t.append("|");
            t.setTextSize(1, 2);

            String str = " Table N° " + numero_order + " ";

            // Padding is split in halves, and an odd remainder is dropped. Example, inner width 28
            // with " Table N° 5 " (12 characters): 8 spaces on each side fill all 28.
            int space = sizeBloc - str.length();
            int h1;
            for (h1 = 0; h1 < (space / 2); h1++) {
                t.append(" ");
            }

            t.append(str);

            for (h1 = 0; h1 < (space / 2); h1++) {
                t.append(" ");
            }

            t.setTextSize(1, 3);
            t.append("|");
            t.setTextSize(1, 2);

            for (h1 = 0; h1 < sizeMargin + 1; h1++) {
                t.append(" ");
            }

        }
        for (h = 0; h < sizeMargin; h++) {
            t.append(" ");
        }
        t.setTextSize(1, 3);
        t.append("|");
        t.setTextSize(1, 2);

        // The type gets one space on each side before it is centred in the frame.
        type = " " + type + " ";

        int h1 = sizeBloc - type.length();
        int halfSpace = h1 / 2;
        int h2;
        for (h2 = 0; h2 < halfSpace; h2++) {
            t.append(" ");
        }
        t.append(type);
        // When the padding splits evenly, the right side loses one space, so the type row always
        // holds inner width minus 1 characters between the bars. Example, width 28: " AB " (4)
        // gives 12 + 4 + 11 = 27, and " ABC " (5) gives 11 + 5 + 11 = 27.
        if (2 * halfSpace + type.length() == sizeBloc) {
            halfSpace--;
        }
        for (h2 = 0; h2 < halfSpace; h2++) {
            t.append(" ");
        }

        t.setTextSize(1, 3);
        t.append("|");
        t.setTextSize(1, 1);

        // Bottom border: two runs of margin+1 spaces, then the inner-width dashes, then margin+1
        // spaces. At width 48 that is 10 + 10 + 28 + 10.
        for (h2 = 0; h2 < sizeMargin + 1; h2++) {
            t.append(" ");
        }
        for (h2 = 0; h2 < sizeMargin + 1; h2++) {
            t.append(" ");
        }
        for (h2 = 0; h2 < sizeBloc; h2++) {
            t.append("-");
        }
        for (h2 = 0; h2 < sizeMargin + 1; h2++) {
            t.append(" ");
        }

    }

    /**
     * Maps the option weight to a suffix. "light" and "heavy" get a marked text, while "normal",
     * null or any other value get an empty string.
     */
    private String loadWeightOption(OptionTicket option) {
        String textWeight = "";
        if (option.getWeight() != null) {

            switch (option.getWeight()) {

                case "light":

                    textWeight = textWeight + "  == Leger ==";

                    break;

                case "heavy":

                    textWeight = textWeight + "  == Beaucoup  ==";

                    break;

                case "normal":

                    break;

            }

        }

        return textWeight;
    }

    /**
     * Plain name row, without the "(AJOUTER ) " prefix.
     */
    private void addNameProduit(EscPosTicket t, TicketLineInfo line) {
        addNameProduit(t, line, false);
    }

    /**
     * Builds " name - size" (or " name" when there is no size), cuts it to AVAILABLE_WIDTH and
     * then uppercases it. When update is true, "(AJOUTER ) " is added in front after the cut, so
     * the row can exceed the width. A row shorter than TICKET_WIDTH is centred by appending
     * numSpace/2 spaces on each side. Example, width 40 and " ABC": 36 spaces are needed, so 18 go
     * on each side.
     */
    private void addNameProduit(EscPosTicket t, TicketLineInfo line, boolean update) {
        String add = "(AJOUTER ) ";
        String str = "";
        if (line.getSize_product() != null) {

            str = formatMax(" " + line.printName() + " - " + line.getSize_product());

        } else {
            str = formatMax(" " + line.printName());
        }

        if (update) {
            str = add + str;
        }
        str = str.toUpperCase();
        if (str.length() < TICKET_WIDTH) {

            int numSpace = TICKET_WIDTH - str.length();
            for (int i = 0; i < numSpace / 2; i++) {

                t.append(" ");
            }
            t.append(str);

            for (int i = 0; i < numSpace / 2; i++) {

                t.append(" ");
            }

        } else {
            t.addNewLine(ALIGN_CENTER, str);
        }

    }

    /**
     * Same layout as printPlat, with "Reclame Commande" as the request line. Each printer gets its
     * own width and pr.getNumber() separate jobs.
     */
    public void printOrder(TicketInfo order, List<Printer> printers) {

        int numPrinters = printers.size();
        int j = 1;
        String num_order = getNumOrder(order);

        for (Printer pr : printers) {
            TICKET_WIDTH = pr.getWidth();
            AVAILABLE_WIDTH = pr.getWidth();
            EscPosTicket t = new EscPosTicket(pr.getWidth(), pr.getWidth());

            t.setTextSize(1, 2);
            String s = String.format("Ticket %d/%d", j, numPrinters);
            t.addNewLine(ALIGN_LEFT_RIGHT, s, order.getType());
            t.setTextSize(2, 2);
            t.addNewLine("Commande " + num_order);
            if (order.getNumTable() != 0) {
                String str = "Table N° " + order.getNumTable();
                t.addNewLine(ALIGN_CENTER, str);
            }
            if (order.getBipper() != 0) {
                String str = "Bipper° " + order.getBipper();
                t.addNewLine(ALIGN_CENTER, str);
            }
            t.blankLine(2);
            t.addNewLine("Reclame Commande");

            t.blankLine(4);
            t.setTextSize(1, 2);
            t.addNewLine(ALIGN_RIGHT, PrinterHelper.dateFormatterFull.format(new Date()));
            t.blankLine(4);

            t.cut();
            for (int h = 0; h < pr.getNumber(); h++) {
                printTicket(t, "Commande n°" + String.valueOf(order.getNumero_order()),
                        "L'impression du ticket cuisine a échoué.", pr);
            }
            j++;
        }
    }

    /**
     * Builds the customer receipt on a fixed 48-column layout. It prints the header and the title,
     * then one row group per product and the VAT table. After those come the T.T.C. total, the
     * discount, the payments and the change. The result is sent as one job to the given network
     * address.
     */
    public void printRappelTickets(TicketInfo order, Entete entete, long impressionNumber, String ip_printer_caisse) {

        TICKET_WIDTH = 48;
        AVAILABLE_WIDTH = TICKET_WIDTH;
        String num_order = getNumOrder(order);
        EscPosTicket t = new EscPosTicket(TICKET_WIDTH, TICKET_WIDTH);

        t.setBoldText(true);
        addEntete(entete, t);
        // Title choice. If the order is paid with a positive total, it is "DUPLICATA Ticket" when
        // impressionNumber > 0 (a reprint) and "Ticket" otherwise. If the total is positive but
        // unpaid, it is "Commande". If the total is negative, it is "DUPLICATA" or plain "Ticket"
        // depending only on impressionNumber. A total of exactly 0 prints no title row.
        if (impressionNumber > 0 && order.isPaid() && order.getTotal() > 0) {
            t.addNewLine(ALIGN_CENTER, "DUPLICATA Ticket N°" + num_order + " Caisse 1 ");

        } else if (order.isPaid() && order.getTotal() > 0) {

            t.addNewLine(ALIGN_CENTER, "Ticket N°" + num_order + " Caisse 1 ");

        } else if (order.getTotal() > 0) {
            t.addNewLine(ALIGN_CENTER, "Commande N°" + num_order + " Caisse 1 ");

        } else if (order.getTotal() < 0) {

            if (impressionNumber > 0) {
                t.addNewLine(ALIGN_CENTER, "DUPLICATA Ticket N°" + num_order + " Caisse 1 ");

            } else {

                t.addNewLine(ALIGN_CENTER, "Ticket N°" + num_order + " Caisse 1 ");
            }

        }

        // The date is the print time, and the order type is uppercased after it.
        t.addNewLine(ALIGN_CENTER, dateFormatterFull.format(new Date()) + " - " + order.getType().toUpperCase());

        if (order.getNumTable() != 0) {

            String str = "Table N° " + order.getNumTable();
            // The table and bipper rows are left-aligned and padded with spaces to the full 48
            // columns.
            t.align(ALIGN_LEFT, str);
            if (str.length() < TICKET_WIDTH) {

                int numSpace = TICKET_WIDTH - str.length();
                for (int i = 0; i < numSpace; i++) {

                    t.append(" ");
                }
            }
            t.blankLine(1);
        }
        if (order.getUser() != null) {
            t.addNewLine(ALIGN_CENTER, "Vendeur : " + order.getUser().getName());
        }
        if (order.getBipper() != 0) {
            String str = "Bipper° " + order.getBipper();
            t.align(ALIGN_LEFT, str);
            if (str.length() < TICKET_WIDTH) {

                int numSpace = TICKET_WIDTH - str.length();
                for (int i = 0; i < numSpace; i++) {

                    t.append(" ");
                }
            }
            t.blankLine(1);
        }
        t.setBoldText(false);
        t.addLineOfDashes();
        t.addNewLine(ALIGN_LEFT_RIGHT, "QTE DESIGNATION", "PRIX  TOTAL TVA");
        t.addLineOfDashes();

        // Separator entries are skipped, so only real products reach appendProduct. appendProduct
        // also adds to nombreLignesInCommande.
        for (final TicketLineInfo line : order.getLines()) {
            if (!line.isNext()) {
                appendProduct(line, t);
            }
        }

        t.blankLine(1);
        t.addNewLine(ALIGN_LEFT, "Nb. Article : " + order.getNbrArticles());

        t.addNewLine(ALIGN_LEFT_RIGHT, "TVA        Mt.TVA", "Base HT   Base TTC");

        double mtTva = 0.0;
        double baseHT = 0.0;
        double baseTTC = 0.0;
        String name;
        int nmbSpce;

        // One row per tax. The left part is the tax id plus one, " a ", the name and the VAT
        // amount. The right part is the HT base, then 11 minus the TTC text length in spaces, then
        // the TTC base. Example: a TTC text of 5 characters gets 6 spaces after the HT value. Each
        // amount is prefixed with '-' when the lines total is negative.
        for (final TaxLine taxe : order.getTaxes()) {

            name = taxe.getName();
            System.out.println("taxe.getName() , id" + taxe.getName() + " , " + taxe.getId());
            // A 3-character name gets one trailing space, so 3- and 4-character names leave the
            // amount in the same column.
            if (name.length() == 3) {
                name = name + " ";
            }
            nmbSpce = 11 - taxe.printSumTTC().length();
            StringBuilder st = new StringBuilder("");

            st.append((order.getTotalLines() >= 0) ? taxe.printSumHT() : "-" + taxe.printSumHT());
            for (int i = 0; i < nmbSpce; i++) {
                st.append(" ");
            }

            String s = (Integer.valueOf(taxe.getId()) + 1) + " a " + name + "   " + ((order.getTotalLines() >= 0) ? taxe.printAmount() : "-" + taxe.printAmount());

            t.addNewLine(ALIGN_LEFT_RIGHT, s, st.toString() + ((order.getTotalLines() >= 0) ? taxe.printSumTTC() : "-" + taxe.printSumTTC()));

            // Running sums feed the Total row, which uses the same column layout as the tax rows.
            mtTva += taxe.getAmount();
            baseHT += taxe.getSumHT();
            baseTTC += taxe.getSumTTC();
        }

        nmbSpce = 11 - TaxLine.printThisDoubleAsAmount(baseTTC).length();
        StringBuilder st = new StringBuilder("");
        st.append((order.getTotalLines() >= 0) ? TaxLine.printThisDoubleAsAmount(baseHT) : "-" + TaxLine.printThisDoubleAsAmount(baseHT));
        for (int i = 0; i < nmbSpce; i++) {
            st.append(" ");
        }

        // The positive case uses six spaces and the negative case uses five spaces plus '-', so
        // the amount starts in the same column either way.
        String s = "Total" + ((order.getTotalLines() >= 0) ? "      " : "     -") + TaxLine.printThisDoubleAsAmount(mtTva);

        t.addNewLine(ALIGN_LEFT_RIGHT, s, st.toString() + ((order.getTotalLines() >= 0) ? TaxLine.printThisDoubleAsAmount(baseTTC) : "-" + TaxLine.printThisDoubleAsAmount(baseTTC)));

        t.addLineOfDashes();

        t.setBoldText(true);
        t.setTextSize(2, 2);

        t.addNewLine(ALIGN_LEFT_RIGHT, "Total T.T.C. ", order.printTotal());

        t.setTextSize(1, 1);
        t.setBoldText(false);
        t.addLineOfDashes();

        if (order.getDiscount() > 0) {
            if (order.getType_discount().equalsIgnoreCase("pourcentage")) {
                // The amount comes from the lines, as TicketInfo.printDiscount gives it. Example:
                // 10 % of lines summing 100 gives 10, printed as -10.
                t.addNewLine(ALIGN_LEFT_RIGHT, "Réduction ", "-" + order.printDiscount());

            } else {
                // A fixed discount is always shown as negative through -Math.abs. Example: a
                // discount of 5 or -5 prints as -5.
                t.addNewLine(ALIGN_LEFT_RIGHT, "Réduction ", TaxLine.printThisDoubleAsAmount(-Math.abs(order.getDiscount())));

            }
        }

        // Sorts the order's own payment list in place, by name and ignoring case. The change rows
        // below, and any later reader of that list, see the sorted order.
        Collections.sort(order.getPayments(), new Comparator<Payment>() {

            @Override
            public int compare(Payment s1, Payment s2) {

                return s1.getNamePayment().compareToIgnoreCase(s2.getNamePayment());

            }

        });
        double renduMonnaie = 0.0;
        System.out.println("order paid : " + order.isPaid());
        // A negative lines total is treated as a refund. The heading changes, the payment rows are
        // left out, and one "Espece" row with printTotalOrder is printed instead. In every case,
        // renduMonnaie sums tendered minus due for each payment. Example: tendered 20 against
        // 15.50 due adds 4.50.
        if (order.isPaid()) {

            boolean refund = false;
            System.out.println("order.getPayments() " + order.getPayments().size());
            if (order.getTotalLines() < 0) {
                t.addNewLine(ALIGN_CENTER, "----Remboursement----");
                refund = true;
            } else {
                t.addNewLine(ALIGN_CENTER, "Mode de paiement");
            }

            for (Payment p : order.getPayments()) {
                if (!refund) {
                    String namePayment = p.getNamePayment();
                    t.addNewLine(ALIGN_LEFT_RIGHT, namePayment, Formats.CURRENCY.formatValue(p.getPaid()));
                }
                renduMonnaie += (p.getTendered() - p.getTotal());
            }

            if (refund) {
                t.addNewLine(ALIGN_LEFT_RIGHT, "Espece", order.printTotalOrder());
            }

            // Change is shown only for a non-refund with a positive sum. Each payment whose own
            // tendered amount is above what it owes then gets its own "Rendu" row.
            if (renduMonnaie > 0 && order.getTotalLines() >= 0) {
                t.blankLine(1);
                t.setTextSize(1, 1);
                t.addNewLine(ALIGN_CENTER, "Rendu monnaie: " + Formats.CURRENCY.formatValue(renduMonnaie));

                for (Payment p : order.getPayments()) {
                    if (renduMonnaie > 0 && (p.getTendered() - p.getTotal()) > 0) {

                        String name1 = "Rendu " + p.getNamePayment();
                        t.addNewLine(ALIGN_LEFT_RIGHT, name1, Formats.CURRENCY.formatValue(p.getTendered() - p.getTotal()));

                    }
                }

            }

        }

        t.blankLine(5);
        t.cut();

        // The Integer list is copied into bytes and decoded with the platform charset only to log
        // the ticket on standard output. The printer receives t itself.
        byte[] mesBytes = new byte[t.bytes.size()];

        int j = 0;
        for (Integer b : t.bytes) {
            mesBytes[j++] = b.byteValue();
        }

        String str = new String(mesBytes);
        System.out.println("ticket" + str);
        printTicket(t, "Ticket n°" + String.valueOf(order.getNumero_order()),
                "L'impression du ticket caisse a échoué.", ip_printer_caisse);

    }

    /**
     * Prints one product group on the receipt. The designation width is half of TICKET_WIDTH (24
     * at 48 columns), and long names are word-wrapped by getName_product. The last row adds, on
     * the right, the unit price, then price × unit left-padded to 7 characters, then the tax id
     * left-padded to 4. The line discount comes next, then the line-level options, then each
     * sub-product with its own options. Options with a price of 0 never appear on the receipt.
     */
    private void appendProduct(final TicketLineInfo line, EscPosTicket t) {

        String name_product;
        String name = "";

        final int sizeDesignation = TICKET_WIDTH / 2;

        final String unit = line.printMultiply();
        if (line.getSize_product() != null) {

            name_product = line.getNameProduct() + " - " + line.getSize_product();

        } else {
            name_product = line.getNameProduct();
        }

        name = getName_product(name_product, unit, t, sizeDesignation);
        // Counts every printed product row for getNombreLignesInCommande. The counter is only
        // reset through its setter.
        nombreLignesInCommande++;
        t.setBoldText(true);
        t.addNewLine(ALIGN_LEFT_RIGHT, name.toUpperCase(),
                Formats.CURRENCY.formatValue(line.getPriceUnitProduct()) + StringUtils.leftPad(Formats.CURRENCY.formatValue(line.getPriceUnitProduct() * line.getUnit()), 7) + StringUtils.leftPad(Integer.valueOf(line.getTax().getId()) + "", 4));
        t.setBoldText(false);

        if (line.getDiscount() > 0) {
            t.addNewLine(ALIGN_LEFT, " " + line.getLabel_discount() + "  -" + Formats.CURRENCY.formatValue(Math.abs(line.getDiscount())));
        }
        for (final OptionTicket option : line.getListSupplements()) {

            if (option.getIdProduct() == -1 && option.getPrice() != 0) {
                appendSupplement(option, t, Integer.valueOf(line.getTax().getId()), line.getUnit() >= 0, line);
            }
        }
        for (final ProductTicket item : line.getListProducts()) {
            appendItem(item, t, Integer.valueOf(line.getTax().getId()), line.getUnit() >= 0, line);
            for (final OptionTicket option : line.getListSupplements()) {
                // Options are tied to a sub-product by product id, carte id and carte index
                // together. That keeps two copies of the same product inside one menu apart.
                if (option.getIdProduct() == item.getId_product() && option.getIdCarte() == item.getId_carte() && option.getIndex_carte() == item.getIndex_carte() && option.getPrice() != 0) {
                    appendSupplement(option, t, Integer.valueOf(line.getTax().getId()), line.getUnit() >= 0, line);
                }
            }
        }

    }

    /**
     * Prints a modification ticket for each printer that has at least one cancelled or changed
     * line routed to it. Printers with nothing to report get no ticket but still use up a number
     * in "Ticket j/n". Cancelled lines come first as centred "( ANNULER ) name" rows. Then
     * "update" lines print in reversed text with "(modifie)", and any other type prints with the
     * "(AJOUTER ) " prefix. Separators are printed around them whatever their text. The table/type
     * block always closes the ticket.
     */
    public void printKitchenTicketsMAJ(TicketInfo order, List<Printer> printers, List<TicketLineInfo> productToprint, List<TicketLineInfo> deleteList, String name_tabletto) {

        int numPrinters = printers.size();
        int j = 1;
        String num_order = getNumOrder(order);
        for (Printer pr : printers) {

            int countDelete = 0;
            for (TicketLineInfo line : deleteList) {
                if (line.getId_printer() == pr.getId()) {
                    countDelete++;
                }
            }

            // Both branches count the same thing, so countUpdate is the number of lines routed to
            // this printer, whatever getTypeUpdate returns.
            int countUpdate = 0;
            for (TicketLineInfo line : productToprint) {
                if ("add".equals(line.getTypeUpdate())) {
                    if (line.getId_printer() == pr.getId()) {
                        countUpdate++;
                    }

                } else {
                    if (line.getId_printer() == pr.getId()) {
                        countUpdate++;
                    }
                }
            }

            if (countDelete != 0 || countUpdate != 0) {

                TICKET_WIDTH = pr.getWidth();
                AVAILABLE_WIDTH = pr.getWidth();
                EscPosTicket t = new EscPosTicket(pr.getWidth(), pr.getWidth());

                t.setTextSize(1, 2);
                if (name_tabletto != null) {
                    t.addNewLine(ALIGN_CENTER, name_tabletto);
                    t.blankLine(1);
                }
                String s = String.format("Ticket %d/%d", j, numPrinters);

                t.addNewLine(ALIGN_LEFT_RIGHT, s, order.getType());

                t.setBoldText(true);
                t.addNewLine(ALIGN_CENTER, "Modification de la Commande " + num_order);
                if (order.getUser() != null) {
                    t.addNewLine(ALIGN_CENTER, "Serveur " + order.getUser().getName());
                }
                t.setBoldText(false);
                String str = "";
                if (countDelete != 0) {

                    t.setTextSize(1, 2);
                    for (TicketLineInfo line : deleteList) {
                        if (line.getId_printer() == pr.getId()) {
                            t.setTextSize(1, 2);

                            if (!line.isNext()) {

                                str = formatMax("( ANNULER ) " + line.printName());
                                t.align(ALIGN_CENTER, str);
                                if (str.length() < TICKET_WIDTH) {
                                    int numSpace = TICKET_WIDTH - str.length();
                                    for (int i = 0; i < numSpace; i++) {
                                        t.append(" ");
                                    }
                                }
                                t.blankLine(1);
                            }
                        }
                    }
                }

                if (countUpdate != 0) {

                    t.blankLine(1);

                    int index = 0;

                    for (TicketLineInfo line : productToprint) {

                        if (!line.isNext()) {

                            if ("update".equals(line.getTypeUpdate())) {
                                t.setTextSize(1, 2);

                                if (line.getId_printer() == pr.getId()) {

                                    // As in printKitchenTickets, a preceding separator is printed
                                    // unless its printer id shows it was already printed after the
                                    // previous product on this printer. Here there is no "Faire"
                                    // filter.
                                    if (index > 1 && productToprint.get(index - 1).isNext() && productToprint.get(index - 1).getId_printer() != pr.getId()) {

                                        t.addNewLine(productToprint.get(index - 1).getNextRetourn());
                                        t.blankLine(2);
                                    }

                                    t.setReversedText(true);

                                    // A quantity of 1 omits the multiplier. Any other unit is
                                    // prefixed as printMultiply followed by "* ".
                                    if (line.getUnit() == 1) {
                                        if (line.getSize_product() != null) {
                                            str = formatMax(" " + line.getNameProduct() + "(modifie) - " + line.getSize_product());
                                        } else {
                                            str = formatMax(" " + line.getNameProduct() + "(modifie)");
                                        }

                                    } else {
                                        if (line.getSize_product() != null) {
                                            str = formatMax(" " + line.printMultiply() + "* " + line.getNameProduct() + "(modifie) - " + line.getSize_product());
                                        } else {
                                            str = formatMax(" " + line.printMultiply() + "* " + (line.getNameProduct()) + "(modifie)");

                                        }

                                    }

                                    t.align(ALIGN_LEFT, str.toUpperCase());
                                    if (str.length() < TICKET_WIDTH) {
                                        int numSpace = TICKET_WIDTH - str.length();
                                        for (int i = 0; i < numSpace; i++) {
                                            t.append(" ");
                                        }
                                    }
                                    t.blankLine(1);
                                    t.setReversedText(false);
                                    t.blankLine(1);
                                    printDetailLine(t, line, pr);

                                    if (line.getNote() != null) {
                                        String[] tabNote = line.getNote().split(" ");
                                        String stringNote = "";
                                        int checkBloc = 0;
                                        for (int i = 0; i < tabNote.length; i++) {

                                            String check = stringNote + " " + tabNote[i];
                                            if (check.length() <= TICKET_WIDTH) {
                                                stringNote = stringNote + " " + tabNote[i];
                                                checkBloc = 0;
                                            } else {
                                                str = formatMax(stringNote);
                                                t.align(ALIGN_LEFT, str);
                                                if (str.length() < TICKET_WIDTH) {

                                                    int numSpace = TICKET_WIDTH - str.length();
                                                    for (int h = 0; h < numSpace; h++) {
                                                        t.append(" ");
                                                    }
                                                }
                                                t.blankLine(1);

                                                stringNote = tabNote[i];
                                                // the word starts the next chunk, still to print
                                                checkBloc = 0;
                                            }
                                        }

                                        if (checkBloc == 0) {

                                            str = formatMax(stringNote);
                                            t.align(ALIGN_LEFT, str);
                                            if (str.length() < TICKET_WIDTH) {
                                                int numSpace = TICKET_WIDTH - str.length();
                                                for (int h = 0; h < numSpace; h++) {
                                                    t.append(" ");
                                                }
                                            }
                                            t.blankLine(1);

                                        }

                                    }

                                    // The following separator is printed now and stamped with this
                                    // printer's id, so the check before the next product on this
                                    // ticket skips it.
                                    if (index < productToprint.size() - 1 && productToprint.get(index + 1).isNext()) {
                                        t.addNewLine(productToprint.get(index + 1).getNextRetourn());
                                        t.blankLine(2);
                                        productToprint.get(index + 1).setId_printer(pr.getId());
                                    }

                                }

                            } else if (line.getId_printer() == pr.getId()) {

                                if (index > 1 && productToprint.get(index - 1).isNext() && productToprint.get(index - 1).getId_printer() != pr.getId()) {

                                    t.addNewLine(productToprint.get(index - 1).getNextRetourn());
                                    t.blankLine(2);
                                }
                                t.setTextSize(1, 2);
                                addNameProduit(t, line, true);
                                t.blankLine(1);
                                t.setReversedText(false);

                                printDetailLine(t, line, pr);

                                if (line.getNote() != null) {
                                    String[] tabNote = line.getNote().split(" ");
                                    String stringNote = "";
                                    int checkBloc = 0;
                                    for (int i = 0; i < tabNote.length; i++) {

                                        String check = stringNote + " " + tabNote[i];
                                        if (check.length() <= TICKET_WIDTH) {
                                            stringNote = stringNote + " " + tabNote[i];
                                            checkBloc = 0;
                                        } else {
                                            str = formatMax(stringNote);
                                            t.align(ALIGN_LEFT, str);
                                            if (str.length() < TICKET_WIDTH) {

                                                int numSpace = TICKET_WIDTH - str.length();
                                                for (int h = 0; h < numSpace; h++) {
                                                    t.append(" ");
                                                }
                                            }
                                            t.blankLine(1);

                                            stringNote = tabNote[i];
                                            // the word starts the next chunk, still to print
                                            checkBloc = 0;
                                        }
                                    }

                                    if (checkBloc == 0) {

                                        str = formatMax(stringNote);
                                        t.align(ALIGN_LEFT, str);
                                        if (str.length() < TICKET_WIDTH) {
                                            int numSpace = TICKET_WIDTH - str.length();
                                            for (int h = 0; h < numSpace; h++) {
                                                t.append(" ");
                                            }
                                        }
                                        t.blankLine(1);

                                    }

                                }

                                if (index < productToprint.size() - 1 && productToprint.get(index + 1).isNext()) {
                                    t.addNewLine(productToprint.get(index + 1).getNextRetourn());
                                    t.blankLine(2);
                                    productToprint.get(index + 1).setId_printer(pr.getId());
                                }

                            }
                        }
                        index++;
                    }

                }

                if (order.getNumTable() != 0) {
                    addBloc(t, order.getType(), order.getNumTable());

                } else {
                    addBloc(t, order.getType(), 0);
                }

                t.blankLine(3);
                t.setTextSize(1, 2);
                t.addNewLine(ALIGN_RIGHT, PrinterHelper.dateFormatterFull.format(new Date()));
                t.blankLine(4);

                t.cut();
                for (int h = 0; h < pr.getNumber(); h++) {
                    printTicket(t, "Commande n°" + String.valueOf(order.getNumero_order()),
                            "L'impression du ticket cuisine a échoué.", pr);
                }

            }
            j++;

        }
    }

    /**
     * A null header prints nothing, and each field prints only when it is non-null. The zip code
     * and city share one row and appear only when both are present. The company name is printed at
     * double height and the size is then set back to normal.
     */
    private void addEntete(Entete entete, EscPosTicket t) {
        if (entete != null) {
            if (entete.getCompany() != null) {
                t.setTextSize(1, 2);

                t.addNewLine(ALIGN_CENTER, entete.getCompany());
                t.setTextSize(1, 1);

            }
            if (entete.getAddress() != null) {
                t.addNewLine(ALIGN_CENTER, entete.getAddress());
            }
            if (entete.getZipCode() != null && entete.getCity() != null) {

                t.addNewLine(ALIGN_CENTER, entete.getZipCode() + " " + entete.getCity());
            }
            if (entete.getSiret() != null) {
                t.addNewLine(ALIGN_CENTER, "Siret : " + entete.getSiret());
            }
        }
    }

    /**
     * Prints a cancelled-product log entry. The designation width is TICKET_WIDTH minus 17 (31 at
     * 48). A long name is cut into fixed character blocks, not on words, and the number of full
     * blocks is length / width. The first block carries the quantity, with an extra space when the
     * unit text has fewer than 2 characters, and later blocks are indented by 4. The remainder is
     * printed with the price. Example, width 31 and a 70-character name: blocks 0-31 and 31-62,
     * then the last 8 characters with the price. A length that is an exact multiple leaves an
     * empty remainder row.
     */
    private void appendLog(final LogPanier line, EscPosTicket t) {
        String name = "";

        final int sizeDesignation = TICKET_WIDTH - 17;

        if (line.getName_product().length() > sizeDesignation) {
            int nbrLignofProduct = line.getName_product().length() / sizeDesignation;
            for (int i = 0; i < nbrLignofProduct; i++) {

                String ligne = line.getName_product().substring(i * sizeDesignation, (i + 1) * sizeDesignation);
                String ligneFormat;
                if (i == 0) {
                    ligneFormat = t.formatMax(line.printMultiply() + (((line.getUnit() + "").length() < 2) ? " " : "") + "  " + ligne);
                } else {
                    ligneFormat = "    " + ligne;
                }

                nombreLignesInCommande++;
                t.setBoldText(true);
                t.addNewLine(ALIGN_LEFT, ligneFormat.toUpperCase());
                t.setBoldText(false);

            }
            name = "    " + line.getName_product().substring(nbrLignofProduct * sizeDesignation);

        } else {
            name = t.formatMax(line.printMultiply() + (((line.getUnit() + "").length() < 2) ? " " : "") + "  " + line.getName_product());

        }
        nombreLignesInCommande++;
        t.setBoldText(true);
        t.addNewLine(ALIGN_LEFT_RIGHT, name.toUpperCase(), Formats.CURRENCY.formatValue(line.getPrice()));
        t.setBoldText(false);

    }

    /**
     * One row per cancelled order: the number and creation day at the left, the total at the
     * right.
     */
    private void appendOrder(final TicketInfo line, EscPosTicket t) {
        String name = line.getNumero_order() + " " + dateFormatter.format(line.getCreated());
        t.addNewLine(ALIGN_LEFT_RIGHT, name, Formats.CURRENCY.formatValue(line.getTotal()));

    }

    /**
     * Builds the cash-closing report and sends it as one job to printerCaisse. In order, it prints
     * the header, the optional tablet name, the title and report type, and the start and end
     * dates. It continues with turnover, order count and nbTResto (only when above 0), the
     * per-type payments, the discount totals and the per-user totals. Cancelled products and
     * cancelled orders follow, each only when its list is non-empty.
     */
    public void printClose(int nbOrder, double CaNet, double CAAExercice, List<PaymentLine> listPayments, List<TaxLine> listTaxes, List<UserLine> listUsers, Entete entete, Date dateStart, Date dateEnd, String type, int nbTResto, double totalDiscountOrder, double totalDiscountLine, List<LogPanier> logs, List<TicketInfo> ordersCanceld, Printer printerCaisse, String name_tabletto) {

        TICKET_WIDTH = printerCaisse.getWidth();
        AVAILABLE_WIDTH = TICKET_WIDTH;
        EscPosTicket t = new EscPosTicket(TICKET_WIDTH, TICKET_WIDTH);

        t.setBoldText(true);
        addEntete(entete, t);
        t.setBoldText(false);
        t.addLineOfDashes();
        t.blankLine(1);
        t.setTextSize(1, 2);
        if (name_tabletto != null) {
            t.addNewLine(ALIGN_CENTER, name_tabletto);
            t.blankLine(1);
        }
        t.setTextSize(2, 2);
        t.addNewLine(ALIGN_CENTER, "Rapport Financier".toUpperCase());
        t.addNewLine(ALIGN_CENTER, type.toUpperCase());
        t.setTextSize(1, 1);
        t.addNewLine(ALIGN_CENTER, dateFormatterFull.format(dateStart));
        t.addNewLine(ALIGN_CENTER, dateFormatterFull.format(dateEnd));
        t.blankLine(1);
        t.addLineOfDashes();
        t.blankLine(1);
        t.setTextSize(1, 2);
        t.setBoldText(true);
        t.addNewLine(ALIGN_CENTER, "Chiffres d'affaires");
        t.setBoldText(false);
        t.setTextSize(1, 1);
        t.addNewLine(ALIGN_CENTER, Formats.CURRENCY.formatValue(CaNet));
        t.addNewLine(ALIGN_CENTER, nbOrder + " commandes");
        if (nbTResto > 0) {
            t.addNewLine(ALIGN_CENTER, nbTResto + " Tickets Resto");
        }

        t.setTextSize(1, 1);
        for (final PaymentLine p : listPayments) {
            // Every type other than "Avoir" prints as type and value. "Avoir" prints as Encaissé
            // when its value is positive and as Décaissé when it is zero or negative.
            if (!p.getM_PaymentType().equals("Avoir")) {
                t.addNewLine(ALIGN_CENTER, p.getM_PaymentType() + " : " + Formats.CURRENCY.formatValue(p.getM_PaymentValue()));
            } else if (p.getM_PaymentValue() > 0) {
                t.addNewLine(ALIGN_CENTER, "Avoir Encaissé : " + Formats.CURRENCY.formatValue(p.getM_PaymentValue()));
            } else {
                t.addNewLine(ALIGN_CENTER, "Avoir Décaissé : " + Formats.CURRENCY.formatValue(p.getM_PaymentValue()));
            }
        }
        t.blankLine(1);
        t.addLineOfDashes();
        t.blankLine(1);
        t.setTextSize(1, 2);
        t.setBoldText(true);
        t.addNewLine(ALIGN_CENTER, "Réductions et promotions");
        t.setBoldText(false);
        t.setTextSize(1, 1);
        t.addNewLine(ALIGN_CENTER, "Réductions sur les commandes: " + Formats.CURRENCY.formatValue(totalDiscountOrder));
        t.addNewLine(ALIGN_CENTER, "Réductions sur les articles: " + Formats.CURRENCY.formatValue(totalDiscountLine));
        t.blankLine(1);
        t.addLineOfDashes();
        t.blankLine(1);
        t.setTextSize(1, 2);
        t.setBoldText(true);
        t.addNewLine(ALIGN_CENTER, "Caissier");
        t.setTextSize(1, 1);
        t.setBoldText(false);
        for (final UserLine u : listUsers) {
            t.addNewLine(ALIGN_CENTER, u.getName() + " : " + Formats.CURRENCY.formatValue(u.getTotal()));
        }
        if (logs.size() > 0) {
            t.blankLine(1);
            t.addLineOfDashes();
            t.setTextSize(1, 2);
            t.setBoldText(true);
            t.addNewLine(ALIGN_CENTER, "Les produits annulés");
            t.setTextSize(1, 1);
            t.setBoldText(false);

            for (LogPanier log : logs) {
                appendLog(log, t);
            }
        }

        if (ordersCanceld.size() > 0) {
            t.blankLine(1);
            t.addLineOfDashes();
            t.setTextSize(1, 2);
            t.setBoldText(true);
            t.addNewLine(ALIGN_CENTER, "Les commandes annulés");
            t.setTextSize(1, 1);
            t.setBoldText(false);

            for (TicketInfo order : ordersCanceld) {
                appendOrder(order, t);
            }
        }

        t.blankLine(1);
        t.blankLine(6);
        t.cut();
        printTicket(t, "Fermeture de caisse", "L'impression du ticket de fermeture de caisse a échoué.",
                printerCaisse);

    }

    /**
     * Builds a pickup ticket with the header, the order type at large size (2x4), the order number
     * and, when ean is non-null, a barcode with its text underneath. It ends with the order's
     * creation date and is sent as one job to printerCaisse.
     */
    public void printBarCode(TicketInfo order, String orderNum, Entete entete, String ean, Printer printerCaisse) {

        TICKET_WIDTH = printerCaisse.getWidth();
        AVAILABLE_WIDTH = TICKET_WIDTH;
        EscPosTicket t = new EscPosTicket(TICKET_WIDTH, TICKET_WIDTH);
        t.blankLine(1);

        t.setBoldText(true);

        addEntete(entete, t);

        t.setTextSize(2, 4);
        t.addNewLine(ALIGN_CENTER, order.getType().toUpperCase());
        t.setBoldText(false);
        t.setTextSize(1, 2);

        t.addNewLine(ALIGN_CENTER, "Commande  " + orderNum);
        t.setTextSize(1, 1);
        t.setAlign(ALIGN_CENTER);

        if (ean != null) {
            t.appendCodeBar(ean);
            t.addNewLine(ALIGN_CENTER, ean);

        }
        t.setBoldText(true);
        t.setTextSize(1, 1);
        t.addNewLine(ALIGN_CENTER, dateFormatterFull.format(order.getCreated()));
        t.blankLine(5);
        t.cut();

        printTicket(t, "Impression code barre", "L'impression du ticket code barre a échoué.",
                printerCaisse);
    }

    /**
     * Prints a menu sub-product row. The designation width is TICKET_WIDTH/2 - 2 (22 at 48). The
     * quantity is the item count × the line unit, cut to an int. Example: 2 items on a line of 3
     * gives "6", and 1.5 × 1 gives "1". Priced items add the price, price × count × unit padded to
     * 7, and the tax id padded to 4. A zero price prints the name only.
     */
    private void appendItem(final ProductTicket item, EscPosTicket t, int taxe, boolean typeAjout, TicketLineInfo line) {
        String name = "";

        final int sizeDesignation = TICKET_WIDTH / 2 - 2;

        final String unit = String.valueOf((int) (item.getNumber_product() * line.getUnit()));

        name = getName_Item(item.getName_product(), t, unit, sizeDesignation);
        nombreLignesInCommande++;
        t.setBoldText(true);
        if (item.getPrice_product() != 0) {
            t.addNewLine(ALIGN_LEFT_RIGHT, name.toUpperCase(), printPrice(item.getPrice_product()) + StringUtils.leftPad(Formats.CURRENCY.formatValue(item.getPrice_product() * item.getNumber_product() * line.getUnit()), 7) + StringUtils.leftPad(taxe + "", 4));
        } else {
            t.addNewLine(ALIGN_LEFT, name.toUpperCase());
        }
        t.setBoldText(false);
    }

    private String printPrice(double price) {
        String p = "";

        p = Formats.CURRENCY.formatValue(price);

        return p;
    }

    /**
     * Prints a priced option row with a designation width of TICKET_WIDTH - 23 (25 at 48). The
     * charged count is the option count minus the free ones. Example: 3 with 1 free gives 2. Long
     * names are cut into fixed character blocks, as in appendLog. The right side shows price /
     * charged count, then price × line unit padded to 7, then the tax id padded to 4. Example: a
     * price of 4 over 2 charged shows 2 per unit.
     */
    private void appendSupplement(OptionTicket supplement, EscPosTicket t, int taxeId, boolean typeAjout, TicketLineInfo ticketLine) {
        final int sizeDesignation = TICKET_WIDTH - 23;
        String name = "";
        int numberOption = supplement.getNumberOption() - supplement.getNumber_free();
        final String unit = (supplement.getPrice() == 0) ? "" : String.valueOf((int) (numberOption * ticketLine.getUnit()));

        if (supplement.getNameSupplement().length() > sizeDesignation) {
            int nbrLignofProduct = supplement.getNameSupplement().length() / sizeDesignation;
            for (int i = 0; i < nbrLignofProduct; i++) {

                String ligne = supplement.getNameSupplement().substring(i * sizeDesignation, (i + 1) * sizeDesignation);
                String ligneFormat;
                if (i == 0) {
                    ligneFormat = t.formatMax(StringUtils.rightPad(unit, 4) + "   " + ligne);
                } else {
                    ligneFormat = " " + ligne;
                }
                nombreLignesInCommande++;
                t.addNewLine(ALIGN_LEFT, ligneFormat);

            }
            name = "  " + supplement.getNameSupplement().substring(nbrLignofProduct * sizeDesignation);

        } else {
            name = t.formatMax(StringUtils.rightPad(unit, 4) + "   " + supplement.getNameSupplement());

        }

        nombreLignesInCommande++;
        if (supplement.getPrice() != 0) {

            t.addNewLine(ALIGN_LEFT_RIGHT, name, ((typeAjout) ? Formats.CURRENCY.formatValue(supplement.getPrice() / numberOption) : Formats.CURRENCY.formatValue(supplement.getPrice() / numberOption)) + StringUtils.leftPad(Formats.CURRENCY.formatValue(supplement.getPrice() * ticketLine.getUnit()), 7) + StringUtils.leftPad(taxeId + "", 4));
        } else {
            t.addNewLine(ALIGN_LEFT, name);

        }
    }

    /**
     * The first wrapped row is the quantity padded to 4, then "--", then the text. Continuation
     * rows are indented by 6 spaces. The last piece is returned so the caller can print it next to
     * the prices. A prefix of 2 is passed to getLines_separate to leave room for the "--".
     * Example: a short name with unit "2" gives "2   --NAME".
     */
    private String getName_Item(String name_item, EscPosTicket t, String unit, int sizeDesignation) {
        String name;
        if (name_item.length() > sizeDesignation) {
            // Long names are split on words; all lines but the last are printed here
            List<String> chaines = getLines_separate(name_item, sizeDesignation, 2);
            for (int i = 0; i < chaines.size() - 1; i++) {
                String ligneFormat;
                String ligne = chaines.get(i);
                if (i == 0) {
                    ligneFormat = t.formatMax(StringUtils.rightPad(unit, 4) + "--" + ligne);
                } else {
                    ligneFormat = t.formatMax(StringUtils.rightPad("", 6) + ligne);
                }
                nombreLignesInCommande++;
                t.addNewLine(ALIGN_LEFT, ligneFormat);
            }

            String ligne = chaines.get(chaines.size() - 1);
            name = StringUtils.rightPad("", 6) + ligne;
        } else {
            name = t.formatMax(StringUtils.rightPad(unit, 4) + "--" + name_item);

        }
        return name;
    }

    /**
     * Greedy word wrap on single spaces. A word joins the current piece while word + piece + 1 +
     * prefix stays within sizeDesignation. Otherwise the piece is stored without its trailing
     * space and a new piece starts with that word. A word longer than the limit stays whole in a
     * piece of its own. Example, size 10 and prefix 0 with "aa bbb cccc dd": the result is ["aa
     * bbb", "cccc dd"]. The final piece is always added, so the list is never empty.
     */
    private List<String> getLines_separate(String name_product, int sizeDesignation, int prefix) {

        String[] tab_chaines = name_product.split(" ");
        List<String> chaines = new ArrayList<String>();
        String chaine_tmp = "";
        for (String chaine : tab_chaines) {
            if ((chaine.length() + chaine_tmp.length() + 1 + prefix) <= sizeDesignation) {
                chaine_tmp += chaine + " ";
            } else {
                if (chaine_tmp.length() > 0) {
                    String string_to_add = chaine_tmp;
                    string_to_add = string_to_add.substring(0, string_to_add.length() - 1);
                    chaines.add(string_to_add);
                }
                chaine_tmp = chaine + " ";
            }

        }
        String string_to_add = chaine_tmp;
        string_to_add = string_to_add.substring(0, string_to_add.length() - 1);
        chaines.add(string_to_add);
        return chaines;
    }

    /**
     * Word-wraps a receipt product name with prefix 0. The first row is the quantity padded to 4
     * followed by the text, and later rows get a 4-space indent. Every row except the last is
     * printed here in bold uppercase and counted. The last row is returned with the same indent
     * for appendProduct to pair with the prices.
     */
    private String getName_product(String name_product, String unit, EscPosTicket t, int sizeDesignation) {
        String name;
        if (name_product.length() > sizeDesignation) {
            // Long names are split on words; all lines but the last are printed here
            List<String> chaines = getLines_separate(name_product, sizeDesignation, 0);

            String ligneFormat;
            for (int j = 0; j < chaines.size() - 1; j++) {
                String ligne = chaines.get(j);
                if (j == 0) {
                    ligneFormat = t.formatMax(StringUtils.rightPad(unit, 4) + ligne);
                } else {
                    ligneFormat = StringUtils.rightPad("", 4) + ligne;
                }

                nombreLignesInCommande++;
                t.setBoldText(true);
                t.addNewLine(ALIGN_LEFT, ligneFormat.toUpperCase());
                t.setBoldText(false);

            }
            String ligne = chaines.get(chaines.size() - 1);
            name = StringUtils.rightPad("", 4) + ligne;
        } else {
            name = t.formatMax(StringUtils.rightPad(unit, 4) + name_product);

        }
        return name;
    }

    /**
     * Prints a cancellation ticket for each printer. A menu line appears when the line itself or
     * any of its sub-products is routed to this printer, and any other line only when its own
     * printer matches. The header table comes from getTable().getNumber(), while the closing block
     * uses getNumTable. The block is drawn once at the end of each ticket.
     */
    public void printKitchenTicketCanceled(TicketInfo order, List<Printer> printers, List<TicketLineInfo> productToprint, String name_tabletto) {

        int numPrinters = printers.size();
        int j = 1;
        boolean isBlocPrinted = false;
        String num_order = getNumOrder(order);
        for (Printer pr : printers) {
            isBlocPrinted = false;

            TICKET_WIDTH = pr.getWidth();
            AVAILABLE_WIDTH = pr.getWidth();
            EscPosTicket t = new EscPosTicket(pr.getWidth(), pr.getWidth());
            t.setTextSize(1, 2);
            if (name_tabletto != null) {
                t.addNewLine(ALIGN_CENTER, name_tabletto);
                t.blankLine(1);
            }
            String s = String.format("Ticket %d/%d", j, numPrinters);

            t.addNewLine(ALIGN_CENTER, s);
            t.addNewLine(ALIGN_CENTER, "Annulation de la Commande " + num_order);

            if (order.getTable() != null) {
                String str = "Table N° " + order.getTable().getNumber();
                t.addNewLine(ALIGN_CENTER, str);
            }
            t.blankLine(1);
            String str;
            for (TicketLineInfo line : productToprint) {

                if (!line.isNext()) {

                    if (line.isMenu()) {
                        int countDeleteMenu = 0;
                        for (ProductTicket product : line.getListProducts()) {
                            if (product.getId_printer() == pr.getId()) {
                                countDeleteMenu++;
                            }
                        }

                        if (countDeleteMenu > 0 || ((line.getId_printer() == pr.getId()))) {

                            str = formatMax("( ANNULER ) " + line.printName());
                            t.align(ALIGN_CENTER, str);
                            if (str.length() < TICKET_WIDTH) {
                                int numSpace = TICKET_WIDTH - str.length();
                                for (int i = 0; i < numSpace; i++) {
                                    t.append(" ");
                                }
                            }
                            t.blankLine(1);
                        }

                    } else if (line.getId_printer() == pr.getId()) {
                        t.setTextSize(1, 2);
                        if (!line.isNext()) {

                            str = formatMax("( ANNULER ) " + line.printName());
                            t.align(ALIGN_CENTER, str);
                            if (str.length() < TICKET_WIDTH) {
                                int numSpace = TICKET_WIDTH - str.length();
                                for (int i = 0; i < numSpace; i++) {
                                    t.append(" ");
                                }
                            }
                            t.blankLine(1);
                        }

                    }
                }
            }
            if (!isBlocPrinted) {
                isBlocPrinted = true;
                if (order.getNumTable() != 0) {
                    addBloc(t, order.getType(), order.getNumTable());

                } else {
                    addBloc(t, order.getType(), 0);
                }
            }

            t.blankLine(1);
            t.setTextSize(1, 2);
            t.addNewLine(ALIGN_CENTER, PrinterHelper.dateFormatterFull.format(new Date()));
            t.blankLine(5);

            t.cut();
            // A snapshot of the single copy is taken before any append. Each extra copy therefore
            // adds exactly one original copy. Example: getNumber() of 3 gives the original plus 2
            // copies in one job, while 0 or 1 gives a single copy.
            List<Integer> tmpbytes = new ArrayList<Integer>();

            tmpbytes.addAll(t.bytes);

            // Repeat the ticket content once per extra copy, sent as a single job
            for (int h = 1; h < pr.getNumber(); h++) {
                t.bytes.addAll(tmpbytes);
            }
            printTicket(t, "Commande n°" + String.valueOf(order.getNumero_order()),
                    "L'impression du ticket cuisine a échoué.", pr);
            j++;
        }
    }

    /**
     * A non-zero shared order number takes priority. Example: shared 0 and order 57 gives "57",
     * while shared 12 gives "12".
     */
    private String getNumOrder(TicketInfo order) {
        return (order.getNumero_shared_order() != 0) ? String.valueOf(order.getNumero_shared_order()) : String.valueOf(order.getNumero_order());
    }

}
