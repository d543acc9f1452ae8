/*
 * Converts between java.util.Date, Calendar and java.time values in the system default zone, and
 * formats dates with SimpleDateFormat patterns. It also fills caller-supplied maps with one
 * epoch-millisecond entry per hour, day or month in a range. Each map key is built by the format
 * helpers, so a label that repeats within a range keeps only the last timestamp. The start-of-day
 * and end-of-day methods change the passed Date or Calendar in place rather than returning a copy.
 */
package com.brivevio.utils;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class DateUtils {

	public static final String FORMAT_HOUR_24 = "HH";
	public static final String FORMAT_DAY_31 = "dd";
	public static final String FORMAT_DAY_7 = "EEEE";
	public static final String FORMAT_MONTH = "MMMM";
	public static final String FORMAT_YEAR = "yyyy";
	public static final String FORMAT_YEAR2 = "yy";

	/**
	 * Shared instance; the pattern gives a two-digit day and month and a four-digit year, joined
	 * by hyphens.
	 */
	public static SimpleDateFormat formatterDayMonthYear = new SimpleDateFormat("dd-MM-yyyy");
	
	/**
	 * Six digits with no separators: day, month and two-digit year, used by formatDateForBarCode.
	 */
	public static SimpleDateFormat formatterDayMonthYearForBar = new SimpleDateFormat("ddMMyy");


	public static Date asDate(LocalDate dateToConvert) {
	    return Date.from(dateToConvert.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
	}

	public static Date asDate(LocalDateTime dateToConvert) {
	    return Date.from(dateToConvert.atZone(ZoneId.systemDefault()).toInstant());
	}

	/**
	 * Going through getTime rather than toInstant also accepts java.sql.Date, whose toInstant
	 * throws.
	 */
	public static LocalDate asLocalDate(java.util.Date dateToConvert) {
	    return Instant.ofEpochMilli(dateToConvert.getTime())
	      .atZone(ZoneId.systemDefault())
	      .toLocalDate();
	}

	public static LocalDateTime asLocalDateTime(java.util.Date dateToConvert) {
	    return Instant.ofEpochMilli(dateToConvert.getTime())
	      .atZone(ZoneId.systemDefault())
	      .toLocalDateTime();
	}

	public static void setTimeToBeginningOfDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public static void setTimeToBeginningOfDay(Date date) {
		date.setHours(0);
		date.setMinutes(0);
		date.setSeconds(0);
	}

	/**
	 * Sets the last millisecond of the day, 23:59:59.999, so a before or after test against it
	 * covers the whole day.
	 */
	public static void setTimeToEndofDay(Calendar calendar) {
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
	}

	public static void setTimeToEndofDay(Date date) {
		date.setHours(23);
		date.setMinutes(59);
		date.setSeconds(59);
	}
	
	/**
	 * Each call builds its own formatter; the result is the local hour as two digits, 00 to 23.
	 */
	public static String formatHour(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_HOUR_24);
		return sdf.format(date);
	}
	
	public static String formatDay(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_DAY_7);
		return sdf.format(date);
	}
	
	public static String formatDay(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(date);
	}
	
	public static String formatMonth(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_MONTH);
		return sdf.format(date);
	}
	
	public static String formatYear(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YEAR);
		return sdf.format(date);
	}
	
	public static String formatYear2(Date date) {
		SimpleDateFormat sdf = new SimpleDateFormat(FORMAT_YEAR2);
		return sdf.format(date);
	}

	/**
	 * Writes 24 entries, keys 00 to 23, each mapped to the start of that hour on the local day of
	 * date; existing keys with the same labels are replaced.
	 */
	public static void fillHours(Map<String, Long> m_data, Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		for(int k=0;k<=23;k++) {
		    calendar.set(Calendar.HOUR_OF_DAY, k);
			m_data.put(DateUtils.formatHour(calendar.getTime()), calendar.getTimeInMillis());
		}
	}
	
	/**
	 * Steps one day at a time from date_start while strictly before date_end, so the end is
	 * excluded and nothing is written when start is not before end. Keys are full weekday names in
	 * the default locale, so a 10-day range leaves 7 entries, each holding its latest occurrence.
	 */
	public static void fillDaysOfWeek(Map<String, Long> m_data, Date date_start, Date date_end) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date_start);
		while(calendar.getTime().before(date_end)) {
		    Date result = calendar.getTime();
		    m_data.put(formatDay(result, FORMAT_DAY_7), calendar.getTimeInMillis());
		    calendar.add(Calendar.DATE, 1);
		}
	}
	
	/**
	 * Same walk as fillDaysOfWeek but keyed 01 to 31; in a range crossing a month end, a repeated
	 * day number keeps the later day's time.
	 */
	public static void fillDaysOfMonth(Map<String, Long> m_data, Date date_start, Date date_end) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date_start);
		while(calendar.getTime().before(date_end)) {
		    Date result = calendar.getTime();
		    m_data.put(formatDay(result, FORMAT_DAY_31), calendar.getTimeInMillis());
		    calendar.add(Calendar.DATE, 1);
		}
	}
	
	/**
	 * Steps by calendar month, and Calendar.add clamps the day: a start on the 31st of January
	 * goes to the 28th or 29th of February, then stays on that day number in March.
	 */
	public static void fillMonthsOfYear(Map<String, Long> m_data, Date date_start, Date date_end) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date_start);
		while(calendar.getTime().before(date_end)) {
		    Date result = calendar.getTime();
		    m_data.put(formatMonth(result), calendar.getTimeInMillis());
		    calendar.add(Calendar.MONTH, 1);
		}
	}
	
	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the French lower-case name is
	 * returned whatever the default locale is.
	 */
	public static String getDayOfWeek(Date d) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		String dayWeek = "";
		switch(dayOfWeek) {
		case 1: 
			dayWeek = "dimanche";
			break;
		case 2: 
			dayWeek = "lundi";
			break;
		case 3: 
			dayWeek = "mardi";
			break;
		case 4: 
			dayWeek = "mercredi";
			break;
		case 5: 
			dayWeek = "jeudi";
			break;
		case 6: 
			dayWeek = "vendredi";
			break;
		case 7: 
			dayWeek = "samedi";
			break;
		default:
			dayWeek = "dimanche";
			break;
		}
		return dayWeek;
	}

	/**
	 * Expects a 1-based month, unlike the 0-based Calendar.MONTH; any value outside 1 to 12 yields
	 * an empty string.
	 */
	public static String getNameOfMonth(int iMonth) {
		String nameOfMonth = "";
		switch(iMonth) {
		case 1 : 
			nameOfMonth = "Janvier";
			break;
		case 2 : 
			nameOfMonth = "Février";
			break;
		case 3 : 
			nameOfMonth = "Mars";
			break;
		case 4 : 
			nameOfMonth = "Avril";
			break;
		case 5 : 
			nameOfMonth = "Mai";
			break;
		case 6 : 
			nameOfMonth = "Juin";
			break;
		case 7 : 
			nameOfMonth = "Juillet";
			break;
		case 8 : 
			nameOfMonth = "Aout";
			break;
		case 9 : 
			nameOfMonth = "Septembre";
			break;
		case 10 : 
			nameOfMonth = "Octobre";
			break;
		case 11 : 
			nameOfMonth = "Novembre";
			break;
		case 12 : 
			nameOfMonth = "Décembre";
			break;
		default:
			nameOfMonth = "";
			break;
		}
		
		return nameOfMonth;
	}
	
	/**
	 * Current time as epoch milliseconds written in decimal digits.
	 */
	public static String now() {
		return new Date().getTime() + "";
	}

	/**
	 * Compares the local hour, 0 to 23, inclusively: at 14:05, hour 14 gives true and hour 15
	 * gives false.
	 */
	public static boolean isAfterHour(Date date, int hour){
		return date.getHours() >= hour;
	}
	public static String formatDateForBarCode(Date date) {
		return formatterDayMonthYearForBar.format(date);
	}
	
}
