/*
 * Describes one ISDN span with six type settings and a port count. Each type setter passes its
 * value through canon. canon swaps the value for what the type's own table yields for its code, or
 * for the protocol what ISDNProtocolType.lookup yields, and throws when that is null. The default
 * constructor builds an E1 European span through these setters. The copy constructor assigns the
 * fields directly, so it runs none of those checks.
 */
package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * One ISDN span (trunk) of a card: protocol, physical interface, line code and framing,
 * numbering plan, country variant and the number of ports (B channels) recorded.
 */
public class ISDNSpanSettings implements Serializable
{
	private static final long serialVersionUID = -417630950229581737L;

	private ISDNProtocolType protocol;
	private ISDNInterfaceType interfaceType;
	private ISDNLineCodeType lineCode;
	private ISDNLineFrameType lineFrame;
	private ISDNDialPlanType dialPlan;
	private ISDNCountryCodeType countryCode;
	private int portCnt;

	/** A European E1 span with 30 B channels. */
	public ISDNSpanSettings()
	{
		setProtocol(ISDNProtocolType.EURO_E1);
		setInterfaceType(ISDNInterfaceType.E1);
		setLineCode(ISDNLineCodeType.HDB3);
		setLineFrame(ISDNLineFrameType.CRC4);
		setDialPlan(ISDNDialPlanType.ISDN);
		setCountryCode(ISDNCountryCodeType.EUROPE);
		setPortCnt(30);
	}

	public ISDNSpanSettings(ISDNSpanSettings other)
	{
		// Reads other without a null check, so a null argument throws NullPointerException; the
		// type values are copied as references.
		protocol = other.protocol;
		interfaceType = other.interfaceType;
		lineCode = other.lineCode;
		lineFrame = other.lineFrame;
		dialPlan = other.dialPlan;
		countryCode = other.countryCode;
		portCnt = other.portCnt;
	}

	/** The shared constant equal to t; throws for null or out of range. */
	private static Object canon(Object t)
	{
		// A SettingsType is resolved by its code in its own table() through SettingsType.find; any
		// other value is cast to ISDNProtocolType and passed to its lookup. Example: a separate
		// ISDNLineCodeType with code 2 resolves to what find returns for code 2 in
		// ISDNLineCodeType.types, where the entry with that code is HDB3.
		Object c = t instanceof SettingsType ? SettingsType.find(((SettingsType) t).table(), ((SettingsType) t).getType())
			: ISDNProtocolType.lookup((ISDNProtocolType) t);
		if (c == null) {
			// The message names only the class of the rejected value, or null when the value was
			// null.
			throw new IllegalArgumentException("Invalid ISDN span setting " + (t == null ? null : t.getClass().getSimpleName()));
		}
		return c;
	}

	public ISDNProtocolType getProtocol()
	{
		return protocol;
	}

	public void setProtocol(ISDNProtocolType protocol)
	{
		this.protocol = (ISDNProtocolType) canon(protocol);
	}

	public ISDNInterfaceType getInterfaceType()
	{
		return interfaceType;
	}

	public void setInterfaceType(ISDNInterfaceType interfaceType)
	{
		this.interfaceType = (ISDNInterfaceType) canon(interfaceType);
	}

	public ISDNLineCodeType getLineCode()
	{
		return lineCode;
	}

	public void setLineCode(ISDNLineCodeType lineCode)
	{
		this.lineCode = (ISDNLineCodeType) canon(lineCode);
	}

	public ISDNLineFrameType getLineFrame()
	{
		return lineFrame;
	}

	public void setLineFrame(ISDNLineFrameType lineFrame)
	{
		this.lineFrame = (ISDNLineFrameType) canon(lineFrame);
	}

	public ISDNDialPlanType getDialPlan()
	{
		return dialPlan;
	}

	public void setDialPlan(ISDNDialPlanType dialPlan)
	{
		this.dialPlan = (ISDNDialPlanType) canon(dialPlan);
	}

	public ISDNCountryCodeType getCountryCode()
	{
		return countryCode;
	}

	public void setCountryCode(ISDNCountryCodeType countryCode)
	{
		this.countryCode = (ISDNCountryCodeType) canon(countryCode);
	}

	public int getPortCnt()
	{
		return portCnt;
	}

	/** 1 to 31 ports. */
	public void setPortCnt(int portCnt)
	{
		// Inclusive range: 1 and 31 pass, 0 and 32 throw, and the default of 30 lies inside it.
		if (portCnt < 1 || portCnt > 31) {
			throw new IllegalArgumentException("Invalid port count " + portCnt + ". Must be 1 to 31.");
		}
		this.portCnt = portCnt;
	}

	public String toString()
	{
		return "ISDNSpanSettings protocol=" + protocol + " interface=" + interfaceType + " lineCode=" + lineCode
			+ " lineFrame=" + lineFrame + " dialPlan=" + dialPlan + " country=" + countryCode + " ports=" + portCnt;
	}
}
