package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Maps the IDs that VoIP signalling names a phone or line by to extension numbers.
 */
public class SignallingIDMap implements Serializable
{
	private static final long serialVersionUID = 2094361175563120848L;

	private Hashtable map = new Hashtable();

	public Hashtable getMap()
	{
		return map;
	}

	public void setMap(Hashtable map)
	{
		if (map == null) {
			throw new IllegalArgumentException("Request does not specify signalling ID map");
		}
		this.map = map;
	}

	public String toString()
	{
		return "SignallingIDMap" + new java.util.TreeMap(map);
	}
}
