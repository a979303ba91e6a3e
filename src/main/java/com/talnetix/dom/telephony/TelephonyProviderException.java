package com.talnetix.dom.telephony;

/**
 * A telephony provider (card or VoIP sniffer) could not be set up.
 */
public class TelephonyProviderException extends Exception
{
	private static final long serialVersionUID = 1L;

	public TelephonyProviderException(String message)
	{
		super(message);
	}

	public TelephonyProviderException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
