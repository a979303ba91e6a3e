package com.talnetix.app.bom;

import java.io.Serializable;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Extensions a remote profile may see. An empty set places no restriction; otherwise only the
 * listed extensions are authorised (calls without an extension included).
 */
public class AuthorisedExtensionsSet implements Serializable
{
	private static final long serialVersionUID = 1L;

	private TreeSet extensions = new TreeSet();

	public boolean isAuthorized(String extension)
	{
		if (extensions.isEmpty()) {
			return true;
		}
		return extension != null && extensions.contains(extension.trim());
	}

	public void addExtension(String extension)
	{
		if (extension == null || extension.trim().length() == 0) {
			throw new IllegalArgumentException("Request does not specify an extension");
		}
		extensions.add(extension.trim());
	}

	/** The extensions in ascending order; bean pair so a profile can be stored as XML. */
	public String[] getExtensions()
	{
		return (String[]) extensions.toArray(new String[extensions.size()]);
	}

	public void setExtensions(String[] list)
	{
		extensions.clear();
		for (int i = 0; list != null && i < list.length; i++) {
			addExtension(list[i]);
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for (Iterator it = extensions.iterator(); it.hasNext(); ) {
			sb.append(sb.length() > 0 ? "," : "").append(it.next());
		}
		return sb.toString();
	}
}
