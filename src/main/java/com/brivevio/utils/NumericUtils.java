/*
 * Formats numbers as display strings, computes percentages and rounds doubles to a number of
 * decimal places. It also converts application version numbers between an integer and a dotted
 * string form. Every method is static and shares only the French locale and the format constants.
 */
package com.brivevio.utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class NumericUtils {
	/**
	 * French locale, so formatToString(BigDecimal) prints a comma as its decimal separator.
	 */
	private static final Locale LOCALE = new Locale("fr", "FR");

	public static final String FORMAT_DECIMAL = "%.2f";
	public static final String FORMAT_INTEGER = "%d";
	public static final String FORMAT_INTEGER3DIGITS = "%03d";
	public static final String FORMAT_INTEGER6DIGITS = "%06d";
	public static final String FORMAT_INTEGER7DIGITS = "%07d";
	
	public static final String FORMAT_DECIMAL_PERCENT = "%.1f";

	public static final String PATTERN_FORMAT_DECIMAL = "###.##";

	public NumericUtils() {
	}

	public static String formatToString(BigDecimal number) {
		// Truncates rather than rounds, and the pattern drops trailing zeros: 12.999 becomes 12,99
		// and 12.50 prints as 12,5.
		number = number.setScale(2, BigDecimal.ROUND_DOWN);
		DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(LOCALE);
		formatter.applyPattern("###.##");
		return formatter.format(number);
	}

	public static String formatToString(Double number) {
		return String.format(FORMAT_DECIMAL, number);
	}

	public static Double getPercent(Integer total, Integer value) {
		// Integer division truncates before the conversion: total 3 and value 1 give 33.0, and a
		// total of zero or less gives 0.
		return total > 0 ? new Double(value * 100 / total) : 0;
	}

	public static Double getPercent(Double total, Double value) {
		return total > 0 ? value * 100 / total : 0;
	}

	public static double round(double value, int places) {
		if (places < 0)
			throw new IllegalArgumentException();

		// Scales up, rounds half up with Math.round, then scales back: 3.14159 with 2 places gives
		// 314.159, then 314, then 3.14.
		long factor = (long) Math.pow(10, places);
		value = value * factor;
		long tmp = Math.round(value);
		return (double) tmp / factor;
	}

	public static double round(double number) {
		return round(number, 2);
	}

	public static String formatToStringPercent(final Double number) {
		// Whole values print without decimals and others with one: 12.0 gives 12 %, while 12.5
		// keeps one decimal with the default locale's separator.
		return number - number.intValue() != 0 ? String.format(FORMAT_DECIMAL_PERCENT, number) + " %" : String.format(FORMAT_INTEGER, number.intValue()) + " %";
	}

	public static String formatToStringPercent(final Integer number) {
		return String.format(FORMAT_INTEGER, number) + " %";
	}
	
	public static String formatToStringInteger7Digits(final Integer number) {
		// Zero-pads to seven digits: 42 gives 0000042.
		return String.format(FORMAT_INTEGER7DIGITS, number);
	}
	
	public static String formatToStringInteger6Digits(final Integer number) {
		return String.format(FORMAT_INTEGER6DIGITS, number);
	}
	
	public static String formatToStringInteger3Digits(final Integer number) {
		return String.format(FORMAT_INTEGER3DIGITS, number);
	}

	/**
	 * Format version pour enregistrement en base sous la forme 133 => 1.33
	 */
	public static String encodeAppVersionNumber(Integer numberToFormat) {
		// A null input gives a null result.
		String result = "";
		if (numberToFormat == null) {
			result = null;
		} else {
			String s = numberToFormat.toString();
			String out = "";
			int i = 0;
			// Walks the digits from the right and adds a dot after every second digit unless it is
			// the leftmost, then reverses the text. For example, 133 builds 33.1 and returns 1.33,
			// and 12345 returns 1.23.45.
			for (int x = s.length() - 1; x >= 0; x--) {
				i++;
				if (i == 2 && x > 0) {
					i = 0;
					out += s.charAt(x);
					out += ".";
				} else {
					out += s.charAt(x);
				}
			}
			result = new StringBuilder(out).reverse().toString();
		}
		return result;

	}

	/**
	 * Format version 1.33 => 133
	 */
	public static Integer decodeAppVersionNumber(String versionNumber) {
		Integer result = null;
		if (versionNumber != null) {
			// Removes every dot and parses the rest, so 1.23.45 gives 12345; any other non-digit
			// character throws NumberFormatException.
			result = new Integer(versionNumber.replaceAll("[.]", ""));
		}
		return result;

	}
}
