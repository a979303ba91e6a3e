/*
 * Carries one SMB share's fstab source and its credentials. The static keys name the map entries
 * that the fstab and credentials readers fill and that create reads back.
 */
package com.talnetix.os.unix;

import java.io.Serializable;
import java.util.Map;

/** The SMB/CIFS share in fstab ("share") and its credentials file ("username", "password", "domain"). */
public class SMBShareInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Read once when the class loads, so a later change to smb.mountpoint has no effect here; the
	 * fstab reader and writer match lines against this value.
	 */
	public static final String SMB_MOUNT_POINT = System.getProperty("smb.mountpoint", "/mnt/smb");
	public static final String SHARE = "share";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	public static final String DOMAIN = "domain";
	private String share;
	private String user;
	private String password;
	private String domain;

	public SMBShareInfo(String share, String user, String password) {
		this.share = share;
		this.user = user;
		this.password = password;
	}

	/**
	 * A missing key gives a null field; domain has no constructor argument, so it is set directly
	 * here.
	 */
	public static SMBShareInfo create(Map values) {
		SMBShareInfo info = new SMBShareInfo((String) values.get(SHARE), (String) values.get(USERNAME),
				(String) values.get(PASSWORD));
		info.domain = (String) values.get(DOMAIN);
		return info;
	}

	public String getShare() {
		return share;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	public String getDomain() {
		return domain;
	}

	public String toString() {
		return "share=" + share + ", user=" + user + ", domain=" + domain;
	}
}
