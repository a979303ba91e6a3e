/*
 * Checked exception holding a message and, through the second constructor, an underlying cause.
 */
package com.talnetix.base.exception;

public class InvalidSettingsException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidSettingsException(String message)
	{
		super(message);
	}

	public InvalidSettingsException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
