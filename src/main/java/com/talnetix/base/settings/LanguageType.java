/*
 * Holds a single language constant, ENGLISH at code 0, so lookup(int) returns null for every other
 * code. lookup(String) compares against the bundle text that each entry's toString reads through
 * keys().
 */
package com.talnetix.base.settings;

/**
 * User interface language; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class LanguageType extends SettingsType
{
	private static final long serialVersionUID = -485779950461562155L;

	private static final String names[] = {
		"LanguageType.English"
	};

	public static final LanguageType types[] = {
		new LanguageType(0)
	};

	public static final LanguageType ENGLISH = types[0];

	public static LanguageType lookup(int type)
	{
		return (LanguageType) find(types, type);
	}

	/** Matches the localized display name. */
	public static LanguageType lookup(String name)
	{
		return (LanguageType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private LanguageType(int type)
	{
		super(type);
	}

	/**
	 * Leaves the code at -1, which find rejects, so that bean decoding can build an instance
	 * before setType gives it a real code.
	 */
	public LanguageType()
	{
		super(-1);
	}

	protected SettingsType[] table()
	{
		return types;
	}

	protected String[] keys()
	{
		return names;
	}
}
