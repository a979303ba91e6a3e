/*
 * Enumerates the two ISDN span interfaces, T1 with code 0 and E1 with code 1, each paired by
 * position with a resource key in names. ISDNSpanSettings resolves a value through table(), and
 * lookup and getNames pass types to the inherited helpers.
 */
package com.talnetix.base.settings;

/**
 * ISDN span interface; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class ISDNInterfaceType extends SettingsType
{
	private static final long serialVersionUID = -7990690130101691931L;

	private static final String names[] = {
		"ISDNInterfaceType.T1",
		"ISDNInterfaceType.E1"
	};

	public static final ISDNInterfaceType types[] = {
		new ISDNInterfaceType(0),
		new ISDNInterfaceType(1)
	};

	public static final ISDNInterfaceType T1 = types[0];
	public static final ISDNInterfaceType E1 = types[1];

	public static ISDNInterfaceType lookup(int type)
	{
		return (ISDNInterfaceType) find(types, type);
	}

	/** Matches the localized display name. */
	public static ISDNInterfaceType lookup(String name)
	{
		return (ISDNInterfaceType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private ISDNInterfaceType(int type)
	{
		super(type);
	}

	/**
	 * Sets code -1, not one of the codes in types.
	 */
	public ISDNInterfaceType()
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
