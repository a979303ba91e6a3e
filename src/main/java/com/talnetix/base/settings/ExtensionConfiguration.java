/*
 * Keeps an ordered list of ExtensionRecordingSettings and picks the entry for a given extension.
 * setExtensionSettings checks every element before it stores the caller's list. getSettings walks
 * the list from the front, so when several entries match, the earlier one wins.
 */
package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The per-extension recording options (ExtensionRecordingSettings), in order of precedence.
 */
public class ExtensionConfiguration implements Serializable
{
	private static final long serialVersionUID = 5521097340271869314L;

	private List extensionSettings;

	/**
	 * Starts with an empty list, so getSettings returns null for every extension until a list is
	 * set.
	 */
	public ExtensionConfiguration()
	{
		setExtensionSettings(new ArrayList());
	}

	public List getExtensionSettings()
	{
		return extensionSettings;
	}

	/** Every element must be an ExtensionRecordingSettings. */
	public void setExtensionSettings(List extensionSettings)
	{
		if (extensionSettings == null) {
			throw new IllegalArgumentException("Request does not specify extension settings");
		}
		// Stops at the first bad element. A null element fails instanceof and is rejected like a
		// wrong type.
		for (Iterator iter = extensionSettings.iterator(); iter.hasNext();) {
			if (!(iter.next() instanceof ExtensionRecordingSettings)) {
				throw new IllegalArgumentException("Invalid extension settings");
			}
		}
		// Keeps the caller's list itself, not a copy, so elements added to it later are not
		// checked.
		this.extensionSettings = extensionSettings;
	}

	/** The first entry whose extension pattern matches, or null. */
	public ExtensionRecordingSettings getSettings(String extension)
	{
		if (extension == null) {
			return null;
		}
		for (Iterator iter = extensionSettings.iterator(); iter.hasNext();) {
			ExtensionRecordingSettings ers = (ExtensionRecordingSettings) iter.next();
			if (ers.matches(extension)) {
				return ers;
			}
		}
		return null;
	}

	public String toString()
	{
		return "ExtensionConfiguration" + extensionSettings;
	}
}
