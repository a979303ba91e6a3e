/*
 * Enumerates the units of an extension event quiet period, HOURS with code 0 and DAYS with code 1.
 * Each instance is paired by position with a resource key in names. lookup and getNames hand types
 * to the inherited SettingsType helpers, and table() and keys() expose both arrays to the base
 * class.
 */
package com.talnetix.base.settings;

/**
 * Unit of an extension event quiet period; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class ExtensionEventPeriodType extends SettingsType
{
	private static final long serialVersionUID = -2429709410136176638L;

	private static final String names[] = {
		"ExtensionEventPeriodType.Hours",
		"ExtensionEventPeriodType.Days"
	};

	public static final ExtensionEventPeriodType types[] = {
		new ExtensionEventPeriodType(0),
		new ExtensionEventPeriodType(1)
	};

	public static final ExtensionEventPeriodType HOURS = types[0];
	public static final ExtensionEventPeriodType DAYS = types[1];

	public static ExtensionEventPeriodType lookup(int type)
	{
		return (ExtensionEventPeriodType) find(types, type);
	}

	/** Matches the localized display name. */
	public static ExtensionEventPeriodType lookup(String name)
	{
		return (ExtensionEventPeriodType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private ExtensionEventPeriodType(int type)
	{
		super(type);
	}

	/**
	 * Public constructor giving code -1, outside the codes 0 and 1 held in types.
	 */
	public ExtensionEventPeriodType()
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
