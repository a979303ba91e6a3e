/*
 * Checked exception holding a message and, through the second constructor, a cause.
 */
package com.talnetix.base.exception;

public class BusyException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BusyException(String message)
	{
		super(message);
	}

	public BusyException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
