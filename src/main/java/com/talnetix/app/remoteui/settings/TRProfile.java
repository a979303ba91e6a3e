/*
 * Holds the connection and access settings of one recorder as a serializable bean: address,
 * encrypted PIN, user, RMI port, dial-up details, recorder number and the extensions whose
 * recordings may be shown. Every field except the address and the dial-up number starts with a
 * non-null default.
 */
package com.talnetix.app.remoteui.settings;

import com.talnetix.app.bom.AuthorisedExtensionsSet;

import java.io.Serializable;

/**
 * One recorder the remote manager logs on to. The PIN is held encrypted (SimpleStringEncrypter),
 * as Connection decrypts it before logon.
 */
public class TRProfile implements Serializable {
	private static final long serialVersionUID = 1L;

	private String address;
	private String pin = "";
	/**
	 * The user defaults to the JVM's user.name property, read when the profile is created.
	 */
	private String user = System.getProperty("user.name");
	private int rmiPort = 10010;
	private boolean dialup;
	private String dialupNumber;
	private String dialupUser = "dialup";
	private String dialupPassword = "DIALUP_PASSWORD";
	private int recorderID = 1;
	/**
	 * PlaybackControl keeps a listed recording only when its from or to extension is authorised by
	 * this set.
	 */
	private AuthorisedExtensionsSet authorizedExtensions = new AuthorisedExtensionsSet();

	public TRProfile() {
	}

	/** @param pin the PIN in its encrypted form, as setPin takes it */
	public TRProfile(String address, String pin, String user) {
		this.address = address;
		this.pin = pin;
		this.user = user;
	}

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getPin() { return pin; }
	/**
	 * The value is stored as given; nothing here encrypts it or checks it.
	 */
	public void setPin(String encryptedPin) { this.pin = encryptedPin; }
	public String getUser() { return user; }
	public void setUser(String user) { this.user = user; }
	public int getRmiPort() { return rmiPort; }
	public void setRmiPort(int rmiPort) { this.rmiPort = rmiPort; }
	public boolean isDialup() { return dialup; }
	public void setDialup(boolean dialup) { this.dialup = dialup; }
	public String getDialupNumber() { return dialupNumber; }
	public void setDialupNumber(String dialupNumber) { this.dialupNumber = dialupNumber; }
	/** The dial-up account; the defaults are the recorder's factory account. */
	public String getDialupUser() { return dialupUser; }
	public void setDialupUser(String dialupUser) { this.dialupUser = dialupUser; }
	public String getDialupPassword() { return dialupPassword; }
	public void setDialupPassword(String dialupPassword) { this.dialupPassword = dialupPassword; }
	public int getRecorderID() { return recorderID; }
	public void setRecorderID(int recorderID) { this.recorderID = recorderID; }
	public AuthorisedExtensionsSet getAuthorizedExtensions() { return authorizedExtensions; }
	public void setAuthorizedExtensions(AuthorisedExtensionsSet set) { this.authorizedExtensions = set; }

	public String toString() {
		// A new profile with no address prints as "Recorder 1 (null)".
		return "Recorder " + recorderID + " (" + address + ")";
	}
}
