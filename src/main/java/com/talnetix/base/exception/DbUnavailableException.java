/*
 * Checked exception; RecordingTable wraps failed SQL or SQLite errors in it as the cause.
 */
package com.talnetix.base.exception;

public class DbUnavailableException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DbUnavailableException(String message)
	{
		super(message);
	}

	public DbUnavailableException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
