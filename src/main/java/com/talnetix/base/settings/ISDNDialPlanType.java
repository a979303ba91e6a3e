/*
 * Enumerates the ISDN numbering plans as three shared instances with codes 0 to 2, each matched by
 * position with a resource key in names. ISDNSpanSettings resolves a stored plan through table(),
 * and lookup and getNames hand types to the inherited SettingsType helpers.
 */
package com.talnetix.base.settings;

/**
 * ISDN numbering plan; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class ISDNDialPlanType extends SettingsType
{
	private static final long serialVersionUID = -5729878541347954262L;

	private static final String names[] = {
		"ISDNDialPlanType.Unknown",
		"ISDNDialPlanType.ISDN",
		"ISDNDialPlanType.Private"
	};

	public static final ISDNDialPlanType types[] = {
		new ISDNDialPlanType(0),
		new ISDNDialPlanType(1),
		new ISDNDialPlanType(2)
	};

	public static final ISDNDialPlanType UNKNOWN = types[0];
	public static final ISDNDialPlanType ISDN = types[1];
	public static final ISDNDialPlanType PRIVATE = types[2];

	public static ISDNDialPlanType lookup(int type)
	{
		return (ISDNDialPlanType) find(types, type);
	}

	/** Matches the localized display name. */
	public static ISDNDialPlanType lookup(String name)
	{
		return (ISDNDialPlanType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private ISDNDialPlanType(int type)
	{
		super(type);
	}

	/**
	 * Public constructor that gives code -1, outside the codes 0 to 2 in types.
	 */
	public ISDNDialPlanType()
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
