/*
 * Holds the three call directions as shared constants indexed by their int type. lookup maps an
 * int back to its constant, and readResolve swaps a deserialized copy for that constant, so
 * in-range values compare equal both by type and by identity. The public constructor leaves type
 * at -1 until setType is called.
 */
package com.talnetix.base.recordings;

import com.talnetix.app.common.property.LanguageBundle;

import java.io.Serializable;

/**
 * Direction of a recorded call; the type is the int held by Recording.getCallDirection().
 */
public class CallDirection implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String names[] = {
		"CallDirection.Unknown",
		"CallDirection.Incoming",
		"CallDirection.Outgoing"
	};

	/**
	 * types[i] has type i, so lookup and toString index types and names by the same int.
	 */
	public static final CallDirection types[] = {
		new CallDirection(0),
		new CallDirection(1),
		new CallDirection(2)
	};

	public static final CallDirection UNKNOWN = types[0];
	public static final CallDirection INCOMING = types[1];
	public static final CallDirection OUTGOING = types[2];

	/** The shared constant for type, or null when out of range. */
	public static CallDirection lookup(int type)
	{
		return (type >= 0 && type < types.length) ? types[type] : null;
	}

	private int type;

	private CallDirection(int type)
	{
		this.type = type;
	}

	public CallDirection()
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

	/**
	 * Replaces a deserialized instance with the shared constant of the same type; an out-of-range
	 * type keeps the new instance.
	 */
	protected Object readResolve()
	{
		CallDirection t = lookup(type);
		return t != null ? t : this;
	}

	public boolean equals(Object o)
	{
		return (o instanceof CallDirection) && ((CallDirection) o).type == type;
	}

	public int hashCode()
	{
		return type;
	}

	public String toString()
	{
		// Requires type in 0..2; names[type] throws ArrayIndexOutOfBoundsException otherwise, for
		// example after the no-arg constructor.
		return LanguageBundle.getInstance().getString(names[type]);
	}
}
