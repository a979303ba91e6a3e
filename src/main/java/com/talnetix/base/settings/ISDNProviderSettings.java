/*
 * Holds the ISDNCardSettings list for the ISDN provider, and accepts a new list only when it is
 * non-null and every element is an ISDNCardSettings.
 */
package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ISDN cards (ISDNCardSettings) the ISDN telephony provider drives.
 */
public class ISDNProviderSettings implements Serializable
{
	private static final long serialVersionUID = 7716021190458316259L;

	private List cardSettings;

	public ISDNProviderSettings()
	{
		// Starts with an empty list, which passes the checks.
		setCardSettings(new ArrayList());
	}

	public List getCardSettings()
	{
		return cardSettings;
	}

	/** Every element must be an ISDNCardSettings. */
	public void setCardSettings(List cardSettings)
	{
		if (cardSettings == null) {
			throw new IllegalArgumentException("Request does not specify ISDN card settings");
		}
		// Stops at the first bad element; a null element fails instanceof and is rejected too. The
		// accepted list is stored as passed, not copied.
		for (Iterator iter = cardSettings.iterator(); iter.hasNext();) {
			if (!(iter.next() instanceof ISDNCardSettings)) {
				throw new IllegalArgumentException("Invalid ISDN card settings");
			}
		}
		this.cardSettings = cardSettings;
	}

	public String toString()
	{
		return "ISDNProviderSettings" + cardSettings;
	}
}
