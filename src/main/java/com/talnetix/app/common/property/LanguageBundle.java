package com.talnetix.app.common.property;

import java.awt.ComponentOrientation;
import java.text.DateFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TimeZone;

/**
 * The text bundle (messages.properties and any translation for the default locale) with its
 * layout direction and date formats. It reads no server settings, so remote clients use it too.
 */
public class LanguageBundle
{
	private static final String BUNDLE_NAME = "com.talnetix.app.common.property.messages";

	private static LanguageBundle instance;

	private final ResourceBundle bundle;
	private DateFormat dateFormat;
	private DateFormat dateTimeFormat;

	public static synchronized LanguageBundle getInstance()
	{
		if (instance == null) {
			instance = new LanguageBundle();
		}
		return instance;
	}

	private LanguageBundle()
	{
		bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());
		updateDateFormat();
	}

	/** The text for key, or '!'+key+'!' when the bundle has none. */
	public String getString(String key)
	{
		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}

	/** The locale of the texts actually in use. */
	public Locale getLocale()
	{
		return bundle.getLocale();
	}

	public boolean isRightToLeft()
	{
		return !ComponentOrientation.getOrientation(getLocale()).isLeftToRight();
	}

	/** Rebuilds the date formats for the current default time zone (after a clock change). */
	public synchronized void updateDateFormat()
	{
		Locale locale = Locale.getDefault();
		DateFormat d = DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
		DateFormat dt = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
		d.setTimeZone(TimeZone.getDefault());
		dt.setTimeZone(TimeZone.getDefault());
		dateFormat = d;
		dateTimeFormat = dt;
	}

	public synchronized DateFormat getDateFormat()
	{
		return (DateFormat) dateFormat.clone();
	}

	public synchronized DateFormat getDateTimeFormat()
	{
		return (DateFormat) dateTimeFormat.clone();
	}
}
