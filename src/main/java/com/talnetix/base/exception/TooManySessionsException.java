/*
 * Checked exception with a message and, through the second constructor, an optional cause.
 */
package com.talnetix.base.exception;

public class TooManySessionsException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TooManySessionsException(String message)
	{
		super(message);
	}

	public TooManySessionsException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
