/*
 * Enumerates the archive target devices as three shared instances with codes 0 to 2, each paired
 * by position with a resource key in names. lookup and getNames pass types to the inherited find
 * and names helpers. table() and keys() hand the base class the same two arrays, so a new device
 * needs a key and a types entry at the same position.
 */
package com.talnetix.base.settings;

/**
 * Archive target device; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class ArchiveDeviceType extends SettingsType
{
	private static final long serialVersionUID = 8049057141575196813L;

	private static final String names[] = {
		"ArchiveDeviceType.CD",
		"ArchiveDeviceType.Network_Share",
		"ArchiveDeviceType.USB"
	};

	public static final ArchiveDeviceType types[] = {
		new ArchiveDeviceType(0),
		new ArchiveDeviceType(1),
		new ArchiveDeviceType(2)
	};

	public static final ArchiveDeviceType CD = types[0];
	public static final ArchiveDeviceType NETWORK_SHARE = types[1];
	public static final ArchiveDeviceType USB = types[2];

	public static ArchiveDeviceType lookup(int type)
	{
		return (ArchiveDeviceType) find(types, type);
	}

	/** Matches the localized display name. */
	public static ArchiveDeviceType lookup(String name)
	{
		return (ArchiveDeviceType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private ArchiveDeviceType(int type)
	{
		super(type);
	}

	/**
	 * Public constructor that sets code -1, which is not one of the codes 0 to 2 in types.
	 */
	public ArchiveDeviceType()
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
