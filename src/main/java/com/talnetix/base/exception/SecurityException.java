/*
 * Checked exception in this package with a message and an optional cause.
 */
package com.talnetix.base.exception;

public class SecurityException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SecurityException(String message)
	{
		super(message);
	}

	public SecurityException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
