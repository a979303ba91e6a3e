/*
 * Enumerates the units of the auto-archive period as two shared instances, DAYS with code 0 and
 * WEEKS with code 1, each paired by position with a key in names. AutoArchiveSettings stores the
 * code as an int and checks it with lookup(int). table() and keys() give the inherited
 * SettingsType helpers these two arrays.
 */
package com.talnetix.base.settings;

/**
 * Unit of the auto-archive period; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class ArchivePeriodType extends SettingsType
{
	private static final long serialVersionUID = 4997752400868112186L;

	private static final String names[] = {
		"ArchivePeriodType.Days",
		"ArchivePeriodType.Weeks"
	};

	public static final ArchivePeriodType types[] = {
		new ArchivePeriodType(0),
		new ArchivePeriodType(1)
	};

	public static final ArchivePeriodType DAYS = types[0];
	public static final ArchivePeriodType WEEKS = types[1];

	public static ArchivePeriodType lookup(int type)
	{
		return (ArchivePeriodType) find(types, type);
	}

	/** Matches the localized display name. */
	public static ArchivePeriodType lookup(String name)
	{
		return (ArchivePeriodType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private ArchivePeriodType(int type)
	{
		super(type);
	}

	/**
	 * Sets code -1, outside the 0 and 1 used in types.
	 */
	public ArchivePeriodType()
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
