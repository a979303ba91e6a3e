/*
 * Holds the regular expressions that mark numbers as internal extensions, and accepts a new list
 * only when every element compiles as a java.util.regex pattern.
 */
package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The patterns (regular expressions) of the numbers that are internal extensions.
 */
public class InternalDialPlan implements Serializable
{
	private static final long serialVersionUID = -2926417460086603531L;

	/**
	 * Set here, so the getter returns an empty list, not null, before any set.
	 */
	private List extensionPatterns = new ArrayList();

	public List getExtensionPatterns()
	{
		return extensionPatterns;
	}

	/** Every element must be a valid pattern string. */
	public void setExtensionPatterns(List extensionPatterns)
	{
		if (extensionPatterns == null) {
			throw new IllegalArgumentException("Request does not specify dial plan");
		}
		for (int i = 0; i < extensionPatterns.size(); i++) {
			try {
				// Compiles only to validate; the Pattern is dropped and the strings are kept. A
				// non-String element throws ClassCastException and a null one
				// NullPointerException, and both become IllegalArgumentException, as does "12[",
				// while "12[0-9]{2}" passes.
				Pattern.compile((String) extensionPatterns.get(i));
			} catch (PatternSyntaxException | ClassCastException | NullPointerException e) {
				throw new IllegalArgumentException("Invalid extension pattern: " + extensionPatterns.get(i));
			}
		}
		// Stores the caller's list as given, not a copy.
		this.extensionPatterns = extensionPatterns;
	}

	public String toString()
	{
		return "InternalDialPlan" + extensionPatterns;
	}
}
