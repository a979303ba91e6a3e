/*
 * Three archive choices as shared constants built on SettingsType. Both lookup methods and
 * getNames pass the types table to the inherited find and names helpers, while table and keys hand
 * the same types and names arrays to the base class.
 */
package com.talnetix.base.settings;

/**
 * Which calls an archive run takes; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class ArchiveCallsType extends SettingsType
{
	private static final long serialVersionUID = -3320126030974835291L;

	private static final String names[] = {
		"ArchiveCallsType.All_Calls",
		"ArchiveCallsType.Unarchived_Calls",
		"ArchiveCallsType.Found_Calls"
	};

	public static final ArchiveCallsType types[] = {
		new ArchiveCallsType(0),
		new ArchiveCallsType(1),
		new ArchiveCallsType(2)
	};

	public static final ArchiveCallsType ALL_CALLS = types[0];
	public static final ArchiveCallsType UNARCHIVED_CALLS = types[1];
	public static final ArchiveCallsType FOUND_CALLS = types[2];

	public static ArchiveCallsType lookup(int type)
	{
		return (ArchiveCallsType) find(types, type);
	}

	/** Matches the localized display name. */
	public static ArchiveCallsType lookup(String name)
	{
		return (ArchiveCallsType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private ArchiveCallsType(int type)
	{
		super(type);
	}

	/**
	 * Public constructor that starts at type -1, outside the 0..2 of the constants, until a type
	 * is set.
	 */
	public ArchiveCallsType()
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
