package com.talnetix.base.settings;

import com.talnetix.app.common.property.LanguageBundle;

import java.io.Serializable;

/**
 * Shared part of the enum-like setting types. A subclass holds a fixed table where
 * types[i].type == i and a bundle key per entry. The public no-arg constructor (type -1) and
 * setType let bean decoding rebuild an instance; readResolve returns the shared constant after
 * deserialization, so == works on RMI copies too.
 */
public abstract class SettingsType implements Serializable
{
	private static final long serialVersionUID = 4316723008741629165L;

	private int type;

	protected SettingsType(int type)
	{
		this.type = type;
	}

	protected abstract SettingsType[] table();

	protected abstract String[] keys();

	static SettingsType find(SettingsType[] types, int type)
	{
		return (type >= 0 && type < types.length) ? types[type] : null;
	}

	static SettingsType find(SettingsType[] types, String name)
	{
		for (int i = 0; i < types.length; i++) {
			if (types[i].toString().equals(name)) {
				return types[i];
			}
		}
		return null;
	}

	static String[] names(SettingsType[] types)
	{
		String[] names = new String[types.length];
		for (int i = 0; i < types.length; i++) {
			names[i] = types[i].toString();
		}
		return names;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	protected Object readResolve()
	{
		SettingsType t = find(table(), type);
		return t != null ? t : this;
	}

	public boolean equals(Object o)
	{
		return o != null && o.getClass() == getClass() && ((SettingsType) o).type == type;
	}

	public int hashCode()
	{
		return type;
	}

	/** The localized name; type -1 (not yet set) throws ArrayIndexOutOfBoundsException. */
	public String toString()
	{
		return LanguageBundle.getInstance().getString(keys()[type]);
	}
}
