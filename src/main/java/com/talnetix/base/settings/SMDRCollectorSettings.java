package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * The SMDR (call detail record) feed from the PBX: on or off, how it is reached
 * (SMDRCollectorType code), address and port, the parsers available and the one in use.
 */
public class SMDRCollectorSettings implements Serializable
{
	private static final long serialVersionUID = -7307851648002735125L;

	private boolean enabled;
	private int collectorType;
	private String address;
	private int port;
	private String[] parserNames;
	private String parserName;

	public SMDRCollectorSettings()
	{
		setEnabled(false);
		setCollectorType(SMDRCollectorType.TCP_SERVER.getType());
		setAddress("127.0.0.1");
		setPort(5001);
		setParserNames(new String[0]);
		setParserName(null);
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public int getCollectorType()
	{
		return collectorType;
	}

	public void setCollectorType(int collectorType)
	{
		if (SMDRCollectorType.lookup(collectorType) == null) {
			throw new IllegalArgumentException("Invalid SMDR collector type " + collectorType);
		}
		this.collectorType = collectorType;
	}

	/** The local address to listen on (TCP server) or the PBX address (TCP client). */
	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		if (address == null || address.trim().length() == 0) {
			throw new IllegalArgumentException("Request does not specify an IP address");
		}
		this.address = address.trim();
	}

	public int getPort()
	{
		return port;
	}

	public void setPort(int port)
	{
		if (port < 1 || port > 65535) {
			throw new IllegalArgumentException("Invalid port " + port + ". Must be 1 to 65535.");
		}
		this.port = port;
	}

	public String[] getParserNames()
	{
		return parserNames;
	}

	/** null is stored as no parsers. */
	public void setParserNames(String[] parserNames)
	{
		this.parserNames = parserNames == null ? new String[0] : parserNames;
	}

	public String getParserName()
	{
		return parserName;
	}

	public void setParserName(String parserName)
	{
		this.parserName = parserName;
	}

	public String toString()
	{
		return "SMDRCollectorSettings\nenabled=" + enabled + "\ncollectorType=" + SMDRCollectorType.lookup(collectorType)
			+ "\naddress=" + address + "\nport=" + port + "\nparserNames=" + java.util.Arrays.asList(parserNames)
			+ "\nparserName=" + parserName;
	}
}
