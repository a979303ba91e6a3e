package com.talnetix.app.remoteui.settings;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * What the user browses: the recorders, the disc drive folder, the USB disk, local archive
 * folders and network shares (ArchiveSettings). Kept as XML in the folder of system property
 * tr.remoteui (default ~/.trremote/); a new profile holds one recorder at system property
 * tr.recorder (default 127.0.0.1).
 */
public class UserProfile {
	private static Logger logger = Logger.getLogger("com.talnetix.app.remoteui.settings");
	private static final String FILE = "userProfile.xml";

	private String userName = System.getProperty("user.name");
	private TRProfile[] trProfiles = new TRProfile[0];
	private String cdDrive = "/media/cdrom";
	private String resourceUSB;
	private Vector resourcePathsList = new Vector();
	private Vector networkArchiveList = new Vector();

	public static File getFile() {
		String dir = System.getProperty("tr.remoteui", System.getProperty("user.home") + "/.trremote/");
		return new File(dir, FILE);
	}

	public static UserProfile load() throws IOException {
		File f = getFile();
		if (!f.exists()) {
			UserProfile up = new UserProfile();
			up.setTRProfiles(new TRProfile[] {new TRProfile(System.getProperty("tr.recorder", "127.0.0.1"), "", up.getUserName())});
			up.save();
			return up;
		}
		final IOException[] err = new IOException[1];
		try (XMLDecoder d = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)), null, new ExceptionListener() {
			public void exceptionThrown(Exception e) {
				err[0] = new IOException("Cannot read " + FILE + ": " + e);
			}
		})) {
			UserProfile up = (UserProfile) d.readObject();
			if (err[0] != null) {
				throw err[0];
			}
			return up;
		}
	}

	public synchronized void save() throws IOException {
		File f = getFile();
		f.getParentFile().mkdirs();
		try (XMLEncoder e = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)))) {
			e.writeObject(this);
		}
		logger.info("User profile saved to " + f);
	}

	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public TRProfile[] getTRProfiles() { return trProfiles; }
	public void setTRProfiles(TRProfile[] profiles) { this.trProfiles = profiles; }
	/** The disc drive: a folder where the disc's files appear. */
	public String findCDDrive() { return cdDrive; }
	public String getCdDrive() { return cdDrive; }
	public void setCdDrive(String cdDrive) { this.cdDrive = cdDrive; }
	/** The USB disk's folder, or null for none. */
	public String getResourceUSB() { return resourceUSB; }
	public void setResourceUSB(String resourceUSB) { this.resourceUSB = resourceUSB; }
	/** Local archive folders, each holding an archDB. */
	public Vector getResourcePathsList() { return resourcePathsList; }
	public void setResourcePathsList(Vector list) { this.resourcePathsList = list; }
	public Vector getNetworkArchiveList() { return networkArchiveList; }
	public void setNetworkArchiveList(Vector list) { this.networkArchiveList = list; }
}
