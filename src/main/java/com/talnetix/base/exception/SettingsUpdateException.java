/*
 * Checked exception that takes a message and, in the second constructor, a cause.
 */
package com.talnetix.base.exception;

public class SettingsUpdateException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SettingsUpdateException(String message)
	{
		super(message);
	}

	public SettingsUpdateException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
