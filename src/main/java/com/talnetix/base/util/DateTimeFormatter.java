package com.talnetix.base.util;

import com.talnetix.app.common.property.LanguageBundle;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date and time texts. The settings form (printable == false) is one fixed pattern that
 * parseDateTime reads back; the printable forms are the language bundle's.
 */
public class DateTimeFormatter {

	public static final String SETTINGS_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static DateFormat settingsDateTime;

	static {
		timeZoneChanged();
	}

	private DateTimeFormatter() {
	}

	/** Rebuilds the settings format after TimeZone.setDefault (LanguageBundle.updateDateFormat the printable ones). */
	public static synchronized void timeZoneChanged() {
		settingsDateTime = new SimpleDateFormat(SETTINGS_PATTERN);
		settingsDateTime.setLenient(false);
	}

	public static synchronized DateFormat getPrintableDateFormat() {
		return LanguageBundle.getInstance().getDateFormat();
	}

	public static synchronized String getPrintableDateTime(Date d) {
		return LanguageBundle.getInstance().getDateTimeFormat().format(d);
	}

	public static synchronized String getFormattedDateTime(Date d, boolean printable) {
		return printable ? getPrintableDateTime(d) : settingsDateTime.format(d);
	}

	/** Reads a date in the settings pattern; IllegalArgumentException if it is not one. */
	public static synchronized Date parseDateTime(String s) {
		if (s == null) {
			throw new IllegalArgumentException("No date given");
		}
		ParsePosition pos = new ParsePosition(0);
		Date d = settingsDateTime.parse(s.trim(), pos);
		if (d == null || pos.getIndex() != s.trim().length()) {
			throw new IllegalArgumentException("Date not in the form " + SETTINGS_PATTERN + ": " + s);
		}
		return d;
	}
}
