package com.talnetix.app.common.property;

/**
 * Accessor for externalized strings; a missing key comes back as '!'+key+'!'.
 */
public class Messages
{
	private Messages()
	{
	}

	public static String getString(String key)
	{
		return LanguageBundle.getInstance().getString(key);
	}

	/** Text for a window or dialog title: the same lookup, without surrounding blanks. */
	public static String getTitleString(String key)
	{
		return getString(key).trim();
	}
}
