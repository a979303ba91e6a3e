/*
 * Exercises EmbeddedDB, which keeps each settings group in its own XML file and tells registered
 * SettingsListeners when a group is set. groups() builds one non-default value per group, paired
 * with its setter's name suffix and the callback that setter must fire. setAll calls each setter
 * by reflection and checks that exactly that one callback arrived; get reads a group back through
 * its getter. Tests then reload from disk, reset to defaults, feed in corrupt files or make writes
 * fail. restoreDefaults resets the singleton after every test so state does not carry over.
 */
package com.talnetix.base.settings.db;

import static org.junit.Assert.*;

import com.talnetix.base.settings.*;
import com.talnetix.tech.util.FileMgr;

import java.io.*;
import java.lang.reflect.Proxy;
import java.nio.file.*;
import java.util.*;

import org.junit.After;
import org.junit.Assume;
import org.junit.Test;

public class EmbeddedDBTest
{
	/**
	 * Names of the listener methods called, in call order; cleared before each setter.
	 */
	private final List told = new ArrayList();

	/**
	 * A dynamic proxy implements every SettingsListener method at once by recording its name, so
	 * no listener class has to be written out method by method.
	 */
	private final SettingsListener listener = (SettingsListener) Proxy.newProxyInstance(getClass().getClassLoader(),
		new Class[] { SettingsListener.class }, (p, m, a) -> {
			// equals and hashCode are answered by identity and return before the name is added, so
			// lookups such as removeListener can match this proxy without showing up in told.
			if (m.getName().equals("equals")) return p == a[0];
			if (m.getName().equals("hashCode")) return System.identityHashCode(p);
			told.add(m.getName());
			return null;
		});

	/** Each group with a non-default value and the callback its setter must fire. */
	private Object[][] groups()
	{
		GeneralSettings gs = new GeneralSettings();
		gs.setAdminPassword("4321");
		gs.setVoxTimeout(9);
		gs.setRecordingPeriod(new TimePeriod(7, 15, 18, 45));
		ChannelConfiguration cc = new ChannelConfiguration();
		cc.setAnalogChannelSettings(new ArrayList(Arrays.asList(new AnalogChannelSettings(false, ChannelType.EXTENSION,
			TriggerType.OFF_HOOK, BeepType.PERIODIC, "205"))));
		cc.setIsdnChannelSettings(new ArrayList(Arrays.asList("B1", "B2")));
		RemoteManagerSettings rm = new RemoteManagerSettings();
		rm.setIpAddress("127.0.0.1");
		TimeDateSettings td = new TimeDateSettings();
		td.setUseNTP(true);
		td.setNtpServerAddress("0.0.0.0");
		td.setNtpServer2Address("127.0.0.1");
		td.setTimeZone("Europe/Paris");
		ManualArchiveSettings ma = new ManualArchiveSettings();
		ma.setDeviceType(ArchiveDeviceType.USB.getType());
		AutoArchiveSettings aa = new AutoArchiveSettings();
		aa.setEnableAutoArchive(true);
		// A fixed instant keeps the value's string form identical across write and reload.
		aa.setNextAutoArchive(new Date(1200000000000L));
		aa.setDeviceType(ArchiveDeviceType.NETWORK_SHARE.getType());
		aa.setNsPath("//nas/calls");
		SearchArchiveSettings sa = new SearchArchiveSettings();
		sa.setNsType(NetworkShareType.NFS.getType());
		AgentConfiguration ag = new AgentConfiguration();
		ag.getAgents().put("201", "Ann");
		LicenseSettings li = new LicenseSettings();
		li.setLicenseKey("ABCD-1234");
		SnifferProviderSettings sp = new SnifferProviderSettings();
		sp.getProxyAddresses().add("127.0.0.2");
		sp.setLanPort("eth1;eth1.5");
		sp.setCallManagerType(SnifferCallManagerType.SCCP.getType());
		ISDNSpanSettings span = new ISDNSpanSettings();
		span.setProtocol(ISDNProtocolType.NATIONAL_2);
		span.setLineFrame(ISDNLineFrameType.ESF);
		span.setPortCnt(23);
		ISDNProviderSettings ip = new ISDNProviderSettings();
		ip.getCardSettings().add(new ISDNCardSettings(ISDNCardSettings.ZAP_CARD, ISDNCardSettings.SPAN_BRI, new ISDNSpanSettings[] { span }));
		SignallingIDMap sm = new SignallingIDMap();
		sm.getMap().put("SEP001122334455", "202");
		InternalDialPlan dp = new InternalDialPlan();
		dp.getExtensionPatterns().add("2[0-9]{2}");
		ExtensionConfiguration ec = new ExtensionConfiguration();
		// The pattern 20[0-9] covers extension 205, which the first test looks up.
		ec.getExtensionSettings().add(new ExtensionRecordingSettings("20[0-9]", false, RODModeType.RECORD_PARTIAL_CALLS, true, "*33", "*44", "Sales"));
		SMDRCollectorSettings cdr = new SMDRCollectorSettings();
		cdr.setParserNames(new String[] { "Generic" });
		cdr.setCollectorType(SMDRCollectorType.TCP_CLIENT.getType());
		SNMPSettings snmp = new SNMPSettings();
		snmp.setTrapType(SNMPTrapType.V1);
		return new Object[][] {
			{ "GeneralSettings", gs, "generalSettingsChanged" },
			{ "ChannelConfiguration", cc, "channelConfigurationChanged" },
			{ "RemoteManagerSettings", rm, "remoteManagerSettingsChanged" },
			{ "TimeDateSettings", td, "timeDateSettingsChanged" },
			{ "ManualArchiveSettings", ma, "manualArchiveSettingsChanged" },
			{ "AutoArchiveSettings", aa, "autoArchiveSettingsChanged" },
			{ "SearchArchiveSettings", sa, "searchArchiveSettingsChanged" },
			{ "AgentConfiguration", ag, "agentConfigurationChanged" },
			{ "LicenseSettings", li, "licenseSettingsChanged" },
			{ "SnifferProviderSettings", sp, "snifferProviderSettingsChanged" },
			{ "ISDNProviderSettings", ip, "isdnProviderSettingsChanged" },
			{ "SignallingIDMap", sm, "signallingIDMapChanged" },
			{ "InternalDialPlan", dp, "internalDialPlanChanged" },
			{ "ExtensionConfiguration", ec, "extensionConfigurationChanged" },
			{ "CDRSettings", cdr, "cdrSettingsChanged" },
			{ "SnmpSettings", snmp, "snmpSettingsChanged" },
			{ "SessionSettings", new SessionSettings(300000, false), "sessionSettingsChanged" },
			{ "RecentCallsSettings", new RecentCallsSettings(20000, 30), "recentCallsSettingsChanged" },
		};
	}

	private static Object get(EmbeddedDB db, String group) throws Exception
	{
		// The getter is named get plus the group name, for example getGeneralSettings.
		return EmbeddedDB.class.getMethod("get" + group).invoke(db);
	}

	private Object[][] setAll(EmbeddedDB db) throws Exception
	{
		Object[][] groups = groups();
		db.addListener(listener);
		try {
			for (int i = 0; i < groups.length; i++) {
				told.clear();
				// getMethod needs the exact parameter type, so each value in groups() must be of
				// the setter's declared class and not a subclass.
				EmbeddedDB.class.getMethod("set" + groups[i][0], groups[i][1].getClass()).invoke(db, groups[i][1]);
				// Exactly one callback per setter call, and it must be the one named for that
				// group.
				assertEquals(Arrays.asList(groups[i][2]), told);
			}
		} finally {
			// Removed in finally so a failed assertion does not leave the proxy registered on the
			// singleton.
			db.removeListener(listener);
		}
		return groups;
	}

	@After
	public void restoreDefaults()
	{
		// Runs after each test so values written here do not reach the next test.
		EmbeddedDB.getInstance().resetToFactoryDefault();
	}

	@Test
	public void everyGroupIsWrittenAndReadBackByAFreshLoad() throws Exception
	{
		EmbeddedDB db = EmbeddedDB.getInstance();
		Object[][] groups = setAll(db);
		// loadAllSettings replaces the in-memory groups with objects read from disk, which is why
		// each loaded value is a different instance with the same string form.
		db.loadAllSettings();
		for (int i = 0; i < groups.length; i++) {
			Object loaded = get(db, (String) groups[i][0]);
			assertNotSame(groups[i][1], loaded);
			assertEquals(groups[i][1].toString(), loaded.toString());
		}
		assertEquals("4321", db.getGeneralSettings().getAdminPassword());
		// The first NTP server address does not survive the reload: it comes back as an empty
		// string.
		assertEquals("", db.getTimeDateSettings().getNtpServerAddress());
		// Extension 205 is found through the configured 20[0-9] pattern and gets that entry's
		// description.
		assertEquals("Sales", db.getExtensionConfiguration().getSettings("205").getDescription());
	}

	/** The string form, which the settings' log lines print, shows no password. */
	@Test
	public void generalSettingsPrintNoPasswords()
	{
		GeneralSettings gs = new GeneralSettings();
		gs.setAdminPassword("4321");
		gs.setPassword("8765");
		// (?s) lets . match line breaks, so a password on any line of a multi-line string would be
		// found.
		assertFalse(gs.toString(), gs.toString().matches("(?s).*(4321|8765).*"));
	}

	@Test
	public void typeObjectsSurviveXmlAndSerialization() throws Exception
	{
		List types = Arrays.asList(ArchiveCallsType.FOUND_CALLS, ArchiveDeviceType.USB, ArchivePeriodType.WEEKS,
			BeepType.PERIODIC, ChannelType.AUDIO, ExtensionEventPeriodType.DAYS, ISDNCountryCodeType.AUSTRALIA,
			ISDNDialPlanType.PRIVATE, ISDNInterfaceType.E1, ISDNLineCodeType.AMI, ISDNLineFrameType.CRC4,
			ISDNProtocolType.GR303_TMC, LanguageType.ENGLISH, NetworkShareType.NFS, RODModeType.RECORD_ON_DEMAND,
			SMDRCollectorType.TCP_CLIENT, SnifferCallManagerType.H323, SnifferClientConnectionType.REMOTE,
			SNMPTrapType.V2C, TriggerType.OFF_HOOK);
		EmbeddedDB db = EmbeddedDB.getInstance();
		// The type objects are written as one list and must read back as an equal list.
		db.writeSettings("TypeRoundTrip", new ArrayList(types));
		assertEquals(types, db.loadSettings("TypeRoundTrip", List.class));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(new ExtensionRecordingSettings("20[0-9]", true, RODModeType.RECORD_ON_DEMAND, false, null, null, null));
		out.close();
		ExtensionRecordingSettings copy = (ExtensionRecordingSettings) new ObjectInputStream(
			new ByteArrayInputStream(bytes.toByteArray())).readObject();
		// matches still works on the deserialized copy, so the pattern survives serialization.
		assertTrue(copy.matches("205"));
		// Deserializing must give back the very same RODModeType instance, not an equal copy.
		assertSame(RODModeType.RECORD_ON_DEMAND, copy.getRodMode());
	}

	@Test
	public void corruptFilesFallBackToDefaults() throws Exception
	{
		EmbeddedDB db = EmbeddedDB.getInstance();
		setAll(db);
		String xml = FileMgr.getTemporaryPath() + "xml/";
		for (String name : new String[] { "GeneralSettings", "CDRSettings", "SNMPSettings" }) {
			Writer w = new FileWriter(xml + name + ".xml");
			// Each file is cut off inside an unfinished element, so it cannot be parsed.
			w.write("<?xml version=\"1.0\"?><java><object class=\"com.talnetix");
			w.close();
		}
		Writer w = new FileWriter(xml + "AnalogChannelConfiguration.xml");
		// A well-formed file that holds null instead of an object.
		w.write("<?xml version=\"1.0\"?><java><null/></java>");
		w.close();
		// Each unreadable or null group must load as a newly constructed default.
		db.loadAllSettings();
		assertEquals(new GeneralSettings().toString(), db.getGeneralSettings().toString());
		assertEquals(new SMDRCollectorSettings().toString(), db.getCDRSettings().toString());
		assertEquals(new SNMPSettings().toString(), db.getSnmpSettings().toString());
		// The analog channel file holding null yields a default ChannelConfiguration.
		assertEquals(new ChannelConfiguration().toString(), db.getChannelConfiguration().toString());
	}

	/** A folder in the file's place and a full disk: the save fails instead of passing for done. */
	@Test
	public void aSaveThatCannotBeWrittenFails() throws Exception
	{
		// /dev/full can be opened but fails writes with no space left; the test is skipped where
		// it does not exist.
		Assume.assumeTrue(new File("/dev/full").exists());
		EmbeddedDB db = EmbeddedDB.getInstance();
		Path xml = Paths.get(FileMgr.getTemporaryPath(), "xml");
		// A directory bearing the settings file's name cannot be opened for writing.
		Path folder = Files.createDirectories(xml.resolve("InTheWay.xml"));
		Path full = Files.createSymbolicLink(xml.resolve("DiskFull.xml"), Paths.get("/dev/full"));
		try {
			for (String name : new String[] { "InTheWay", "DiskFull" }) {
				try {
					db.writeSettings(name, new GeneralSettings());
					fail(name);
				} catch (RuntimeException e) {
					// Both failures surface as the same RuntimeException message naming the group.
					assertEquals("Unable to write settings " + name, e.getMessage());
				}
			}
		} finally {
			// Both are removed so the folder and the link do not break later saves of these names.
			Files.delete(folder);
			Files.delete(full);
		}
	}

	@Test
	public void resetToFactoryDefaultRestoresDefaults() throws Exception
	{
		EmbeddedDB db = EmbeddedDB.getInstance();
		Object[][] groups = setAll(db);
		db.resetToFactoryDefault();
		db.loadAllSettings();
		for (int i = 0; i < groups.length; i++) {
			// Defaults come from each class's public no-argument constructor, which every group
			// class must therefore have.
			Object defaults = groups[i][1].getClass().getConstructor().newInstance();
			assertEquals(defaults.toString(), get(db, (String) groups[i][0]).toString());
		}
	}
}
