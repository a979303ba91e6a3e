package com.talnetix.base.settings;

import java.io.Serializable;
import java.util.TimeZone;

/**
 * Clock settings: NTP use and servers, time zone and (when not using NTP) the date to set.
 * An unset NTP server is "": null, blank and "0.0.0.0" are all stored as "".
 */
public class TimeDateSettings implements Serializable
{
	private static final long serialVersionUID = -5021436771904391178L;

	private boolean useNTP;
	private String ntpServerAddress;
	private String ntpServer2Address;
	private String timeZone;
	private String date;

	public TimeDateSettings()
	{
		setUseNTP(false);
		setNtpServerAddress("");
		setNtpServer2Address("");
		setTimeZone(null);
		setDate("");
	}

	private static String server(String address)
	{
		String a = address == null ? "" : address.trim();
		return "0.0.0.0".equals(a) ? "" : a;
	}

	public boolean isUseNTP()
	{
		return useNTP;
	}

	public void setUseNTP(boolean useNTP)
	{
		this.useNTP = useNTP;
	}

	public String getNtpServerAddress()
	{
		return ntpServerAddress;
	}

	public void setNtpServerAddress(String ntpServerAddress)
	{
		this.ntpServerAddress = server(ntpServerAddress);
	}

	public String getNtpServer2Address()
	{
		return ntpServer2Address;
	}

	public void setNtpServer2Address(String ntpServer2Address)
	{
		this.ntpServer2Address = server(ntpServer2Address);
	}

	public String getTimeZone()
	{
		return timeZone;
	}

	/** null means the JVM's current default zone. */
	public void setTimeZone(String timeZone)
	{
		this.timeZone = timeZone == null ? TimeZone.getDefault().getID() : timeZone;
	}

	/** The date and time as DateTimeFormatter.getFormattedDateTime writes it. */
	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date == null ? "" : date;
	}

	public String toString()
	{
		return "TimeDateSettings\nuseNTP=" + useNTP + "\nntpServerAddress=" + ntpServerAddress
			+ "\nntpServer2Address=" + ntpServer2Address + "\ntimeZone=" + timeZone + "\ndate=" + date;
	}
}
