/*
 * Three modes use codes 0 to 2: record by default, record on demand and record partial calls.
 * Settings store the int code, and lookup(int) turns it back into the shared constant, or into
 * null when it is out of range.
 */
package com.talnetix.base.settings;

/**
 * Record-on-demand mode of an extension; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class RODModeType extends SettingsType
{
	private static final long serialVersionUID = 1156441651948481470L;

	private static final String names[] = {
		"RODModeType.Record_By_Default",
		"RODModeType.Record_On_Demand",
		"RODModeType.Record_Partial_Calls"
	};

	public static final RODModeType types[] = {
		new RODModeType(0),
		new RODModeType(1),
		new RODModeType(2)
	};

	public static final RODModeType RECORD_BY_DEFAULT = types[0];
	public static final RODModeType RECORD_ON_DEMAND = types[1];
	public static final RODModeType RECORD_PARTIAL_CALLS = types[2];

	public static RODModeType lookup(int type)
	{
		return (RODModeType) find(types, type);
	}

	/** Matches the localized display name. */
	public static RODModeType lookup(String name)
	{
		return (RODModeType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private RODModeType(int type)
	{
		super(type);
	}

	public RODModeType()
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
