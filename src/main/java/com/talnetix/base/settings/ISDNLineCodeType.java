/*
 * Enumerates the ISDN line codes as three shared instances, codes 0 to 2, each paired by position
 * with a resource key in names. ISDNSpanSettings resolves a stored line code through table() and
 * the inherited find, and lookup and getNames work on the same types array.
 */
package com.talnetix.base.settings;

/**
 * ISDN span line code; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class ISDNLineCodeType extends SettingsType
{
	private static final long serialVersionUID = -7296879994482381605L;

	private static final String names[] = {
		"ISDNLineCodeType.B8ZS",
		"ISDNLineCodeType.AMI",
		"ISDNLineCodeType.HDB3"
	};

	public static final ISDNLineCodeType types[] = {
		new ISDNLineCodeType(0),
		new ISDNLineCodeType(1),
		new ISDNLineCodeType(2)
	};

	public static final ISDNLineCodeType B8ZS = types[0];
	public static final ISDNLineCodeType AMI = types[1];
	public static final ISDNLineCodeType HDB3 = types[2];

	public static ISDNLineCodeType lookup(int type)
	{
		return (ISDNLineCodeType) find(types, type);
	}

	/** Matches the localized display name. */
	public static ISDNLineCodeType lookup(String name)
	{
		return (ISDNLineCodeType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private ISDNLineCodeType(int type)
	{
		super(type);
	}

	/**
	 * Public constructor giving code -1, which matches no entry of types.
	 */
	public ISDNLineCodeType()
	{
		super(-1);
	}

	/**
	 * ISDNSpanSettings.canon reads this table to resolve an instance by its code.
	 */
	protected SettingsType[] table()
	{
		return types;
	}

	protected String[] keys()
	{
		return names;
	}
}
