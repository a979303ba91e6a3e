/*
 * Checked exception carrying a message and, when built with the second constructor, a cause.
 */
package com.talnetix.base.exception;

public class MonitoringDisabledException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MonitoringDisabledException(String message)
	{
		super(message);
	}

	public MonitoringDisabledException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
