/*
 * Two recording triggers exist, VOX at code 0 and OFF_HOOK at code 1. They are shared constants,
 * which lookup(int) and readResolve return and which SettingsType.equals compares by class and
 * code.
 */
package com.talnetix.base.settings;

/**
 * What starts recording on an analog channel; follows ISDNProtocolType, where types[i].type == i indexes names.
 */
public class TriggerType extends SettingsType
{
	private static final long serialVersionUID = 3151773876469011198L;

	private static final String names[] = {
		"TriggerType.VOX",
		"TriggerType.Off_Hook"
	};

	public static final TriggerType types[] = {
		new TriggerType(0),
		new TriggerType(1)
	};

	public static final TriggerType VOX = types[0];
	public static final TriggerType OFF_HOOK = types[1];

	public static TriggerType lookup(int type)
	{
		return (TriggerType) find(types, type);
	}

	/** Matches the localized display name. */
	public static TriggerType lookup(String name)
	{
		return (TriggerType) find(types, name);
	}

	public static String[] getNames()
	{
		return names(types);
	}

	private TriggerType(int type)
	{
		super(type);
	}

	/**
	 * Code stays -1 until setType runs.
	 */
	public TriggerType()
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
