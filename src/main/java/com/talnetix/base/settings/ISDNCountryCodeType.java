/*
 * Enumerates the ISDN country variants as three shared instances, codes 0 to 2, each paired by
 * position with a resource key in names. ISDNSpanSettings stores these instances directly and
 * resolves each one through table() and the inherited find. lookup and getNames use the same types
 * array.
 */
package com.talnetix.base.settings;

/**
 * ISDN country variant; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class ISDNCountryCodeType extends SettingsType
{
	private static final long serialVersionUID = -2864668537061224266L;

	private static final String names[] = {
		"ISDNCountryCodeType.North_America",
		"ISDNCountryCodeType.Europe",
		"ISDNCountryCodeType.Australia"
	};

	public static final ISDNCountryCodeType types[] = {
		new ISDNCountryCodeType(0),
		new ISDNCountryCodeType(1),
		new ISDNCountryCodeType(2)
	};

	public static final ISDNCountryCodeType NORTH_AMERICA = types[0];
	public static final ISDNCountryCodeType EUROPE = types[1];
	public static final ISDNCountryCodeType AUSTRALIA = types[2];

	public static ISDNCountryCodeType lookup(int type)
	{
		return (ISDNCountryCodeType) find(types, type);
	}

	/** Matches the localized display name. */
	public static ISDNCountryCodeType lookup(String name)
	{
		return (ISDNCountryCodeType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private ISDNCountryCodeType(int type)
	{
		super(type);
	}

	/**
	 * Sets code -1, which no entry of types carries.
	 */
	public ISDNCountryCodeType()
	{
		super(-1);
	}

	/**
	 * ISDNSpanSettings.canon calls this to resolve a value by its code.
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
