package com.talnetix.dom.archiver;

/**
 * An archive step failed in a way that ends the archive run.
 */
public class FatalArchiveException extends Exception
{
	private static final long serialVersionUID = 4120519745131212071L;

	public FatalArchiveException(String message)
	{
		super(message);
	}

	public FatalArchiveException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}
