/*
 * Serializable bean pairing a date with an extension, built either through the no-arg constructor
 * and setters or in one call.
 */
package com.talnetix.base.search;

import java.io.Serializable;
import java.util.Date;

/**
 * One (date, extension) pair for which recordings exist; the extension may be null.
 */
public class DateExtensionCriteria implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Date date;
	private String extension;

	public DateExtensionCriteria()
	{
	}

	public DateExtensionCriteria(Date date, String extension)
	{
		this.date = date;
		this.extension = extension;
	}

	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }
	public String getExtension() { return extension; }
	public void setExtension(String extension) { this.extension = extension; }

	public String toString()
	{
		// A null date or extension prints as "null", giving for example "<date>/null".
		return date + "/" + extension;
	}
}
