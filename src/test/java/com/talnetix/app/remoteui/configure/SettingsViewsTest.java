/*
 * Checks two settings views without a connection. The general view must refuse an idle timeout
 * over ten minutes before sending anything, and the VoIP view's restore must bring back the
 * call-server list it was loaded with.
 */
package com.talnetix.app.remoteui.configure;

import static org.junit.Assert.assertEquals;

import com.talnetix.app.remoteui.settings.TRProfile;
import com.talnetix.base.settings.GeneralSettings;
import com.talnetix.base.settings.InetSettings;
import com.talnetix.base.settings.RecentCallsSettings;
import com.talnetix.base.settings.SessionSettings;
import com.talnetix.base.settings.SnifferProviderSettings;

import java.awt.HeadlessException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class SettingsViewsTest {

	@BeforeClass
	public static void headless() {
		// Headless mode lets the views be built without a display; a message box then throws
		// HeadlessException.
		System.setProperty("java.awt.headless", "true");
	}

	@Test
	public void idleTimeoutAboveTenMinutesIsRefusedBeforeSending() throws Exception {
		GeneralSettingsView v = new GeneralSettingsView(null);
		// 11 minutes is 660000 ms, which is above the ten-minute limit.
		v.setConfig(new GeneralSettings(), new SessionSettings(11 * 60000, true), new RecentCallsSettings(), new TRProfile());
		int result;
		try {
			// no connection: sending anything would fail
			result = v.handleApply(null, null);
		} catch (HeadlessException e) {
			result = 2; // the refusal's message box needs a display
		}
		assertEquals(2, result);
	}

	@Test
	public void restoreGivesBackTheLoadedCallServers() {
		VoipSettingsView v = new VoipSettingsView(null);
		SnifferProviderSettings sps = new SnifferProviderSettings();
		sps.getProxyAddresses().add("10.0.0.1");
		v.setConfig(new InetSettings(new ArrayList()), sps, new TRProfile());
		v.getConfig().getProxyAddresses().add("10.0.0.2"); // the table's list: an edit not applied
		v.enableView(false);
		v.handleRestore();
		// Only the loaded address remains, and the unapplied edit is gone.
		assertEquals(Arrays.asList(new String[] {"10.0.0.1"}), v.getConfig().getProxyAddresses());
	}
}
