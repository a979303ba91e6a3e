/*
 * Enumerates what an analog channel can be wired to, as three shared instances with codes 0 to 2
 * that match by position the resource keys in names. lookup and getNames pass types to the
 * inherited SettingsType helpers, and table() and keys() give the base class both arrays.
 */
package com.talnetix.base.settings;

/**
 * What an analog channel is wired to; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class ChannelType extends SettingsType
{
	private static final long serialVersionUID = 2196435369670387054L;

	private static final String names[] = {
		"ChannelType.Line",
		"ChannelType.Extension",
		"ChannelType.Audio"
	};

	public static final ChannelType types[] = {
		new ChannelType(0),
		new ChannelType(1),
		new ChannelType(2)
	};

	public static final ChannelType LINE = types[0];
	public static final ChannelType EXTENSION = types[1];
	public static final ChannelType AUDIO = types[2];

	public static ChannelType lookup(int type)
	{
		return (ChannelType) find(types, type);
	}

	/** Matches the localized display name. */
	public static ChannelType lookup(String name)
	{
		return (ChannelType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private ChannelType(int type)
	{
		super(type);
	}

	/**
	 * Sets code -1, which none of the three entries in types uses.
	 */
	public ChannelType()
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
