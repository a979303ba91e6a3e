/*
 * Two share kinds exist, WIN at code 0 and NFS at code 1. Each is a shared constant that == can
 * compare, because SettingsType.readResolve swaps deserialized copies for these entries through
 * table().
 */
package com.talnetix.base.settings;

/**
 * Kind of network share used as archive target; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class NetworkShareType extends SettingsType
{
	private static final long serialVersionUID = -4680975150848649706L;

	private static final String names[] = {
		"NetworkShareType.Windows",
		"NetworkShareType.NFS"
	};

	public static final NetworkShareType types[] = {
		new NetworkShareType(0),
		new NetworkShareType(1)
	};

	public static final NetworkShareType WIN = types[0];
	public static final NetworkShareType NFS = types[1];

	/**
	 * Any code outside 0 to 1 yields null, including -1 from the public constructor.
	 */
	public static NetworkShareType lookup(int type)
	{
		return (NetworkShareType) find(types, type);
	}

	/** Matches the localized display name. */
	public static NetworkShareType lookup(String name)
	{
		return (NetworkShareType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private NetworkShareType(int type)
	{
		super(type);
	}

	public NetworkShareType()
	{
		super(-1);
	}

	protected SettingsType[] table()
	{
		return types;
	}

	/**
	 * toString indexes this array by the code, so names must stay in step with types.
	 */
	protected String[] keys()
	{
		return names;
	}
}
