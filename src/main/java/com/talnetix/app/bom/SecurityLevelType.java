package com.talnetix.app.bom;

import com.talnetix.app.common.property.LanguageBundle;

import java.io.Serializable;

/**
 * Access level of a logon. A higher type grants more: ADMIN includes USER.
 */
public class SecurityLevelType implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String names[] = {
		"SecurityLevelType.User",
		"SecurityLevelType.Admin"
	};

	public static final SecurityLevelType types[] = {
		new SecurityLevelType(0),
		new SecurityLevelType(1)
	};

	public static final SecurityLevelType USER = types[0];
	public static final SecurityLevelType ADMIN = types[1];

	public static SecurityLevelType lookup(int type)
	{
		return (type >= 0 && type < types.length) ? types[type] : null;
	}

	private int type;

	private SecurityLevelType(int type)
	{
		this.type = type;
	}

	public SecurityLevelType()
	{
		this.type = -1;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	/** True when this level grants what the given level requires. */
	public boolean includes(SecurityLevelType required)
	{
		return required != null && type >= required.type;
	}

	/** Keeps == working on copies received over RMI. */
	protected Object readResolve()
	{
		SecurityLevelType t = lookup(type);
		return t != null ? t : this;
	}

	public boolean equals(Object o)
	{
		return (o instanceof SecurityLevelType) && ((SecurityLevelType) o).type == type;
	}

	public int hashCode()
	{
		return type;
	}

	public String toString()
	{
		return LanguageBundle.getInstance().getString(names[type]);
	}
}
