/*
 * Lists the three warning-tone choices, codes 0 to 2, as shared instances matched by position to
 * resource keys in names. lookup and getNames pass types to the inherited find and names helpers,
 * and table() and keys() hand the base class the same two arrays.
 */
package com.talnetix.base.settings;

/**
 * Recording warning tone of a channel; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class BeepType extends SettingsType
{
	private static final long serialVersionUID = 3878310100526326972L;

	private static final String names[] = {
		"BeepType.None",
		"BeepType.Start",
		"BeepType.Periodic"
	};

	public static final BeepType types[] = {
		new BeepType(0),
		new BeepType(1),
		new BeepType(2)
	};

	public static final BeepType NONE = types[0];
	public static final BeepType START = types[1];
	public static final BeepType PERIODIC = types[2];

	public static BeepType lookup(int type)
	{
		return (BeepType) find(types, type);
	}

	/** Matches the localized display name. */
	public static BeepType lookup(String name)
	{
		return (BeepType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private BeepType(int type)
	{
		super(type);
	}

	/**
	 * Public constructor that sets code -1, a value no entry of types carries.
	 */
	public BeepType()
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
