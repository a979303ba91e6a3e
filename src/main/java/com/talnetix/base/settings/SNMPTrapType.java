/*
 * Two trap versions exist, V1 at code 0 and V2C at code 1. SNMPSettings keeps the object rather
 * than its code and passes it back through lookup(int), so it stores only these two constants.
 */
package com.talnetix.base.settings;

/**
 * SNMP trap version; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class SNMPTrapType extends SettingsType
{
	private static final long serialVersionUID = -5067971868457251267L;

	private static final String names[] = {
		"SNMPTrapType.V1",
		"SNMPTrapType.V2C"
	};

	/**
	 * Array order fixes the codes, so swapping entries would change what stored codes mean.
	 */
	public static final SNMPTrapType types[] = {
		new SNMPTrapType(0),
		new SNMPTrapType(1)
	};

	public static final SNMPTrapType V1 = types[0];
	public static final SNMPTrapType V2C = types[1];

	public static SNMPTrapType lookup(int type)
	{
		return (SNMPTrapType) find(types, type);
	}

	/** Matches the localized display name. */
	public static SNMPTrapType lookup(String name)
	{
		return (SNMPTrapType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private SNMPTrapType(int type)
	{
		super(type);
	}

	public SNMPTrapType()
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
