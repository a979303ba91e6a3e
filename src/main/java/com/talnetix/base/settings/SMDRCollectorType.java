/*
 * Two connection modes exist, TCP_SERVER at code 0 and TCP_CLIENT at code 1. SMDRCollectorSettings
 * stores the int code, checks it through lookup(int) and prints the localized name in toString.
 */
package com.talnetix.base.settings;

/**
 * How the SMDR collector reaches the PBX; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class SMDRCollectorType extends SettingsType
{
	private static final long serialVersionUID = -6575222177913989695L;

	private static final String names[] = {
		"SMDRCollectorType.TCP_Server",
		"SMDRCollectorType.TCP_Client"
	};

	/**
	 * Each entry's position equals its code, because find indexes types directly by the code.
	 */
	public static final SMDRCollectorType types[] = {
		new SMDRCollectorType(0),
		new SMDRCollectorType(1)
	};

	public static final SMDRCollectorType TCP_SERVER = types[0];
	public static final SMDRCollectorType TCP_CLIENT = types[1];

	public static SMDRCollectorType lookup(int type)
	{
		return (SMDRCollectorType) find(types, type);
	}

	/** Matches the localized display name. */
	public static SMDRCollectorType lookup(String name)
	{
		return (SMDRCollectorType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private SMDRCollectorType(int type)
	{
		super(type);
	}

	public SMDRCollectorType()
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
