/*
 * Checks that SecurityMgr logs on by PIN from the stored GeneralSettings. The admin PIN yields a
 * key accepted at both admin and user level. The user PIN yields a user-level key that is refused
 * at admin level. Unknown keys and wrong PINs raise SecurityException, and authorizeUser returns
 * the name given at logon.
 */
package com.talnetix.base.security;

import static org.junit.Assert.*;

import com.talnetix.app.bom.SecurityKey;
import com.talnetix.app.bom.SecurityLevelType;
import com.talnetix.base.exception.SecurityException;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

import org.junit.Test;

public class SecurityMgrTest
{
	/**
	 * Passes only when authorizeUser throws SecurityException for this level and key.
	 */
	private static void refused(SecurityLevelType level, String key)
	{
		try {
			SecurityMgr.getInstance().authorizeUser(level, key);
			fail("key accepted");
		} catch (SecurityException expected) {
		}
	}

	@Test
	public void pinsGiveTheirLevelsAndBadKeysAreRefused() throws Exception
	{
		GeneralSettings gs = new GeneralSettings();
		gs.setAdminPassword("1111");
		gs.setPassword("2222");
		EmbeddedDB.getInstance().setGeneralSettings(gs);
		try {
			SecurityMgr mgr = SecurityMgr.getInstance();

			String admin = mgr.logon("1111", "ann").toString();
			assertEquals("ann", mgr.authorizeUser(SecurityLevelType.ADMIN, admin));
			assertEquals("ann", mgr.authorizeUser(SecurityLevelType.USER, admin));

			SecurityKey user = mgr.logon("2222", "bob");
			assertSame(SecurityLevelType.USER, user.getSecurityLevel());
			assertEquals("bob", mgr.authorizeUser(SecurityLevelType.USER, user.toString()));
			refused(SecurityLevelType.ADMIN, user.toString());

			refused(SecurityLevelType.USER, "no-such-key");
			try {
				mgr.logon("9999", "eve");
				fail("wrong PIN accepted");
			} catch (SecurityException expected) {
			}
		} finally {
			// Fresh defaults are stored again so the PINs set here do not reach other tests
			// sharing the EmbeddedDB singleton.
			EmbeddedDB.getInstance().setGeneralSettings(new GeneralSettings());
		}
	}
}
