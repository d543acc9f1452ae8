package com.brivevio.format;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;

/**
 * Text forms of amounts, quantities and dates as the screens and tickets show them: a comma as
 * decimal separator, no currency symbol and no grouping.
 */
public class Formats {

    public static final Formats CURRENCY = new Formats(number("0.00"));
    public static final Formats DOUBLE = new Formats(number("0.##"));
    public static final Formats INT = new Formats(number("0"));
    public static final Formats DATE = new Formats(new SimpleDateFormat("dd/MM/yyyy"));

    private final Format format;

    private Formats(Format format) {
        this.format = format;
    }

    private static Format number(String pattern) {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setMinusSign('-');
        return new DecimalFormat(pattern, symbols);
    }

    /**
     * A double, a Double or a Date; null gives an empty string.
     */
    public synchronized String formatValue(Object value) {
        return value == null ? "" : format.format(value);
    }
}
