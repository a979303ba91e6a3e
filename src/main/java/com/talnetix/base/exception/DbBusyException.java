package com.talnetix.base.exception;

/**
 * The database cannot be used for now; the code says why.
 */
public class DbBusyException extends Exception
{
	private static final long serialVersionUID = 1L;

	public static final int ARCHIVING = 0;
	public static final int REBUILDING = 1;
	public static final int CLOGGING = 2;
	public static final int HOUSEKEEPING = 3;

	private final int busyCode;

	public DbBusyException(String reason, int busyCode)
	{
		super(reason);
		this.busyCode = busyCode;
	}

	public int getBusyCode()
	{
		return busyCode;
	}
}
