/*
 * Enumerates the four ISDN span framings as shared instances with codes 0 to 3, each paired by
 * position with a resource key in names. ISDNSpanSettings resolves a framing value through table()
 * and the inherited find. lookup and getNames hand the same types array to the SettingsType
 * helpers.
 */
package com.talnetix.base.settings;

/**
 * ISDN span framing; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class ISDNLineFrameType extends SettingsType
{
	private static final long serialVersionUID = 4688438465172409747L;

	private static final String names[] = {
		"ISDNLineFrameType.ESF",
		"ISDNLineFrameType.D4",
		"ISDNLineFrameType.CCS",
		"ISDNLineFrameType.CRC4"
	};

	public static final ISDNLineFrameType types[] = {
		new ISDNLineFrameType(0),
		new ISDNLineFrameType(1),
		new ISDNLineFrameType(2),
		new ISDNLineFrameType(3)
	};

	public static final ISDNLineFrameType ESF = types[0];
	public static final ISDNLineFrameType D4 = types[1];
	public static final ISDNLineFrameType CCS = types[2];
	public static final ISDNLineFrameType CRC4 = types[3];

	public static ISDNLineFrameType lookup(int type)
	{
		return (ISDNLineFrameType) find(types, type);
	}

	/** Matches the localized display name. */
	public static ISDNLineFrameType lookup(String name)
	{
		return (ISDNLineFrameType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private ISDNLineFrameType(int type)
	{
		super(type);
	}

	/**
	 * Sets code -1, outside the codes 0 to 3 carried by types.
	 */
	public ISDNLineFrameType()
	{
		super(-1);
	}

	/**
	 * ISDNSpanSettings.canon uses this table to resolve an instance by its code.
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
