/*
 * Creates credit tickets (`TicketAvoir`) and stores them through `DatalogicOrders.AddAvoir`. Each
 * ticket carries a barcode. The barcode is built from the expiry date's day of year, the absolute
 * amount in cents, and an id that counts down from the last stored id. It ends with the two-digit
 * year. `buildAndAddTicketAvoir` reverses this: it reads the amount and expiry back out of an
 * existing barcode and stores a new ticket with that barcode unchanged. `getDateExpire` gives the
 * default expiry, 30 days from now.
 */
package com.brivevio.services;

import com.brivevio.dao.DatalogicOrders;
import com.brivevio.modeles.TicketAvoir;
import com.brivevio.utils.DateUtils;
import com.brivevio.utils.NumericUtils;

import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

public class AvoirService {

    /**
     * Modulus for the 3-digit id; `getDayIdAvoir` results stay in 1..999.
     */
    private final int MAXNUMBER = 999;
    private DatalogicOrders dlOrder;

    public AvoirService(DatalogicOrders dlOrder) {
        this.dlOrder = dlOrder;
    }

    public TicketAvoir addTicketAvoir(double amount, Date dateExpire, String origine) throws SQLException {
        // The barcode is computed first, so it costs a `getLastAvoirId` query before the insert.
        return dlOrder.AddAvoir(new TicketAvoir(amount, false, dateExpire, buildBarCode(amount, dateExpire), origine));
    }

    // Bar code layout: day of year (3), amount in cents (6), id (3), two-digit year (2)
    public String buildBarCode(double amount, Date dateExpire) throws SQLException {
        Calendar cal = Calendar.getInstance();
        cal.setTime(dateExpire);
        String jour = NumericUtils.formatToStringInteger3Digits(cal.get(Calendar.DAY_OF_YEAR));
        String year = DateUtils.formatYear2(dateExpire);
        // Sign is dropped and cents are rounded, e.g. -12.50 gives 1250; six digits hold amounts
        // up to 9999.99.
        String amounts = NumericUtils.formatToStringInteger6Digits((int) Math.round(Math.abs(amount) * 100));
        String id = NumericUtils.formatToStringInteger3Digits(getDayIdAvoir());
        System.out.println("jour :" + jour);
        System.out.println("amounts :" + amounts);
        System.out.println("id :" + id);
        System.out.println("year :" + year);
        // Concatenates day, amount, id and year, e.g. "045" + "001250" + "998" + the year digits;
        // the fields sit at positions 0-3, 3-9, 9-12 and 12 onward.
        return jour + amounts + id + year;
    }

    public int getDayIdAvoir() throws SQLException {
        // Counts down as stored ids grow: last id 0 gives 999 - 1 = 998, last id 1 gives 997, and
        // last id 998 wraps to 999 - 0 = 999.
        return MAXNUMBER - (dlOrder.getLastAvoirId() + 1) % MAXNUMBER;
    }

    public TicketAvoir buildAndAddTicketAvoir(
        String codeBar,
        String origin
    ) throws SQLException {
        // Relies on the fixed layout: a code shorter than 12 characters throws on `substring`, and
        // non-digits throw `NumberFormatException`; the id at 9-12 is ignored.
        int jour = Integer.valueOf(codeBar.substring(0, 3));
        // Everything from index 12 is read as the year offset, so "25" becomes 2025.
        int year = 2000 + Integer.valueOf(codeBar.substring(12));
        double amount = Double.valueOf(codeBar.substring(3, 9)) / 100.0;
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // `YEAR` is set before `DAY_OF_YEAR` so the day is placed in the decoded year; the time of
        // day stays at the current clock time.
        cal.set(Calendar.DAY_OF_YEAR, jour);

        // Rebuilding from year, month and day drops the time of day, giving midnight of the expiry
        // day.
        Date expirationDate = new Date(cal.getTime().getYear(), cal.getTime().getMonth(), cal.getTime().getDate());
        System.out.println("expirationDate "+ expirationDate);
        return dlOrder.AddAvoir(new TicketAvoir(amount, false, expirationDate, codeBar, origin));
    }

    public Date getDateExpire() {
        Date now = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        // Adds 30 calendar days and keeps the current time of day.
        cal.add(Calendar.DATE, 30);
        return cal.getTime();
    }

    private int getDelai() {
        return 30;
    }

    private String getDelaiUnit() {
        return null;
    }

    private int convertDelaiUnitToInt(String unite) {
        // Maps a unit name to a `Calendar` field; unknown names fall back to `MONTH`, and a null
        // argument throws `NullPointerException` on `toLowerCase`.
        switch (unite.toLowerCase()) {
            case "ann\u00e9es":
                return Calendar.YEAR;
            case "mois":
                return Calendar.MONTH;
            case "jours":
                return Calendar.DATE;
            default:
                return Calendar.MONTH;
        }
    }
}
