/*
 * Three signalling protocols, SIP, H323 and SCCP, use codes 0 to 2. SnifferProviderSettings stores
 * only the code, defaults it to SIP, checks it with lookup(int) and shows the localized name in
 * toString.
 */
package com.talnetix.base.settings;

/**
 * VoIP signalling protocol of the call manager; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class SnifferCallManagerType extends SettingsType
{
	private static final long serialVersionUID = 118597599741615092L;

	private static final String names[] = {
		"SnifferCallManagerType.SIP",
		"SnifferCallManagerType.H323",
		"SnifferCallManagerType.SCCP"
	};

	/**
	 * Codes are array positions, so a new protocol must be appended here and in names at the same
	 * index.
	 */
	public static final SnifferCallManagerType types[] = {
		new SnifferCallManagerType(0),
		new SnifferCallManagerType(1),
		new SnifferCallManagerType(2)
	};

	public static final SnifferCallManagerType SIP = types[0];
	public static final SnifferCallManagerType H323 = types[1];
	public static final SnifferCallManagerType SCCP = types[2];

	public static SnifferCallManagerType lookup(int type)
	{
		return (SnifferCallManagerType) find(types, type);
	}

	/** Matches the localized display name. */
	public static SnifferCallManagerType lookup(String name)
	{
		return (SnifferCallManagerType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private SnifferCallManagerType(int type)
	{
		super(type);
	}

	/**
	 * Leaves the code at -1, which lookup(int) rejects, until setType runs.
	 */
	public SnifferCallManagerType()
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
