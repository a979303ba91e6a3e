/*
 * Holds where archives are written: a device type code and, for a network share, its share type
 * code, path, user name and password. Both codes are kept as ints and checked against
 * ArchiveDeviceType and NetworkShareType on every set. The share strings are trimmed, and toString
 * masks the password.
 */
package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * An archive target: the device type code (ArchiveDeviceType) and, for a network share, its
 * type code (NetworkShareType), path and credentials. Empty strings are stored as null.
 */
public class ArchiveSettings implements Serializable
{
	private static final long serialVersionUID = 6309745573412076628L;

	private int deviceType;
	private int nsType;
	private String nsPath;
	private String nsUserName;
	private String nsPassword;

	/**
	 * Defaults go through the setters, so they pass the same checks as caller values; a new object
	 * is a CD target with share type WIN.
	 */
	public ArchiveSettings()
	{
		setDeviceType(ArchiveDeviceType.CD.getType());
		setNsType(NetworkShareType.WIN.getType());
	}

	/**
	 * Trims, so " /mnt/arc " is stored as "/mnt/arc", and returns null for null or all-blank
	 * input.
	 */
	private static String blankToNull(String s)
	{
		return (s == null || s.trim().length() == 0) ? null : s.trim();
	}

	public int getDeviceType()
	{
		return deviceType;
	}

	public void setDeviceType(int deviceType)
	{
		if (ArchiveDeviceType.lookup(deviceType) == null) {
			throw new IllegalArgumentException("Invalid archive device type " + deviceType);
		}
		this.deviceType = deviceType;
	}

	public int getNsType()
	{
		return nsType;
	}

	public void setNsType(int nsType)
	{
		if (NetworkShareType.lookup(nsType) == null) {
			throw new IllegalArgumentException("Invalid network share type " + nsType);
		}
		this.nsType = nsType;
	}

	public String getNsPath()
	{
		return nsPath;
	}

	public void setNsPath(String nsPath)
	{
		this.nsPath = blankToNull(nsPath);
	}

	public String getNsUserName()
	{
		return nsUserName;
	}

	public void setNsUserName(String nsUserName)
	{
		this.nsUserName = blankToNull(nsUserName);
	}

	public String getNsPassword()
	{
		return nsPassword;
	}

	public void setNsPassword(String nsPassword)
	{
		// Unlike the other strings the password is not trimmed: only null or "" become null, so "
		// " is kept as one space.
		this.nsPassword = nsPassword == null || nsPassword.length() == 0 ? null : nsPassword;
	}

	public String toString()
	{
		return getClass().getSimpleName() + "\ndeviceType=" + ArchiveDeviceType.lookup(deviceType)
			+ "\nnsType=" + NetworkShareType.lookup(nsType) + "\nnsPath=" + nsPath
			+ "\nnsUserName=" + nsUserName + "\nnsPassword=" + (nsPassword == null ? null : "****");
	}
}
