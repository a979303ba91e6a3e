/*
 * Two placements exist for the packet collector, EMBEDDED at code 0 and REMOTE at code 1.
 * SnifferProviderSettings defaults to EMBEDDED and rejects any code that lookup(int) cannot map.
 */
package com.talnetix.base.settings;

/**
 * Where the VoIP packet collector runs; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class SnifferClientConnectionType extends SettingsType
{
	private static final long serialVersionUID = 1235628052576084442L;

	private static final String names[] = {
		"SnifferClientConnectionType.Embedded",
		"SnifferClientConnectionType.Remote"
	};

	public static final SnifferClientConnectionType types[] = {
		new SnifferClientConnectionType(0),
		new SnifferClientConnectionType(1)
	};

	public static final SnifferClientConnectionType EMBEDDED = types[0];
	public static final SnifferClientConnectionType REMOTE = types[1];

	/**
	 * Returns types[type] for codes 0 and 1 and null for anything else; for example, lookup(2) is
	 * null.
	 */
	public static SnifferClientConnectionType lookup(int type)
	{
		return (SnifferClientConnectionType) find(types, type);
	}

	/** Matches the localized display name. */
	public static SnifferClientConnectionType lookup(String name)
	{
		return (SnifferClientConnectionType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private SnifferClientConnectionType(int type)
	{
		super(type);
	}

	public SnifferClientConnectionType()
	{
		super(-1);
	}

	/**
	 * readResolve searches this table, so a deserialized REMOTE resolves to the same object as the
	 * REMOTE constant.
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
