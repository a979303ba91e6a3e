package com.talnetix.base.settings;

import java.io.Serializable;

/**
 * The licence key entered for this recorder (null when none). Stored only.
 */
public class LicenseSettings implements Serializable
{
	private static final long serialVersionUID = -6095573019832441170L;

	private String licenseKey;

	public String getLicenseKey()
	{
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey)
	{
		this.licenseKey = (licenseKey == null || licenseKey.trim().length() == 0) ? null : licenseKey.trim();
	}

	public String toString()
	{
		return "LicenseSettings\nlicenseKey=" + licenseKey;
	}
}
