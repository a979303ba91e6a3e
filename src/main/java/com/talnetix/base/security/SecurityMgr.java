/*
 * Keeps one process-wide table from random hex tokens to sessions holding user name, level and
 * expiry time. logon checks the PIN against the admin password first, so a PIN equal to both
 * passwords yields ADMIN; it then purges expired sessions and issues a token. authorizeUser looks
 * the token up, drops it if expired and checks the level. Both methods synchronize on the
 * singleton, which guards the table.
 */
package com.talnetix.base.security;

import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

/**
 * Logs remote users on and checks their keys. The admin password (GeneralSettings) gives
 * ADMIN, the user password USER; ADMIN passes USER checks. A key is a random token that
 * expires RemoteManagerSettings.maxSessionDuration seconds after logon.
 */
public class SecurityMgr
{
	private static Logger logger = Logger.getLogger("com.talnetix.base.security");

	private static SecurityMgr instance;

	/**
	 * Maps token string to Session; entries are removed only when logon or authorizeUser finds
	 * them expired.
	 */
	private final Hashtable sessions = new Hashtable();
	private final SecureRandom random = new SecureRandom();

	private static class Session
	{
		final String user;
		final SecurityLevelType level;
		final long expires;

		Session(String user, SecurityLevelType level, long expires)
		{
			this.user = user;
			this.level = level;
			this.expires = expires;
		}
	}

	public static synchronized SecurityMgr getInstance()
	{
		if (instance == null) {
			instance = new SecurityMgr();
		}
		return instance;
	}

	private SecurityMgr()
	{
	}

	private static boolean pinMatches(String pin, String password)
	{
		// MessageDigest.isEqual compares the byte arrays; null on either side never matches.
		return pin != null && password != null
			&& MessageDigest.isEqual(pin.getBytes(StandardCharsets.UTF_8), password.getBytes(StandardCharsets.UTF_8));
	}

	public synchronized SecurityKey logon(String pin, String userName) throws SecurityException
	{
		GeneralSettings gs = EmbeddedDB.getInstance().getGeneralSettings();
		SecurityLevelType level;
		if (pinMatches(pin, gs.getAdminPassword())) {
			level = SecurityLevelType.ADMIN;
		} else if (pinMatches(pin, gs.getPassword())) {
			level = SecurityLevelType.USER;
		} else {
			logger.warn("Logon refused for user " + userName);
			throw new SecurityException("Invalid PIN");
		}
		long now = System.currentTimeMillis();
		// Sweeps expired sessions on each logon so the table does not keep them indefinitely.
		for (Iterator iter = sessions.values().iterator(); iter.hasNext();) {
			if (((Session) iter.next()).expires < now) {
				iter.remove();
			}
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuffer token = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Each of the 16 bytes becomes two lowercase hex digits, giving a 32-character token;
			// & 0xff stops negative bytes from sign-extending.
			token.append(String.format("%02x", bytes[i] & 0xff));
		}
		// Converts seconds to milliseconds; 1000L makes the product long, so 3600 s gives an
		// expiry 3,600,000 ms after now.
		long duration = EmbeddedDB.getInstance().getRemoteManagerSettings().getMaxSessionDuration() * 1000L;
		sessions.put(token.toString(), new Session(userName == null ? "" : userName, level, now + duration));
		return new SecurityKey(token.toString(), level);
	}

	/** Returns the user name given at logon if key is valid for level (or a higher one). */
	public synchronized String authorizeUser(SecurityLevelType level, String key) throws SecurityException
	{
		Session s = key == null ? null : (Session) sessions.get(key);
		if (s == null) {
			throw new SecurityException("Unknown security key");
		}
		// An expired key is removed as well as rejected, so a later call reports it as unknown.
		if (s.expires < System.currentTimeMillis()) {
			sessions.remove(key);
			throw new SecurityException("Security key has expired");
		}
		if (!s.level.includes(level)) {
			throw new SecurityException("User " + s.user + " is not authorised for this operation");
		}
		return s.user;
	}
}
