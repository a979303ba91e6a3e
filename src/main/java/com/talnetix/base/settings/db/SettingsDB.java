package com.talnetix.base.settings.db;

import com.talnetix.tech.util.FileMgr;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Saves and loads settings objects as java.beans XML files named <objName>.xml under the "xml"
 * folder of FileMgr's temporary path.
 */
public class SettingsDB {
	private static Logger logger = Logger.getLogger("com.talnetix.base.settings");

	/**
	 * Class objects are resolved by name on first use and then cached in these fields; each type
	 * is registered with its matching persistence delegate.
	 */
	static Class archiveCallsTypeClass;

	static Class archiveDeviceTypeClass;

	static Class archivePeriodTypeClass;

	static Class beepTypeClass;

	static Class channelTypeClass;

	static Class extensionEventPeriodTypeClass;

	static Class isdnCountryCodeTypeClass;

	static Class isdnDialPlanTypeClass;

	static Class isdnInterfaceTypeClass;

	static Class isdnLineCodeTypeClass;

	static Class isdnLineFrameTypeClass;

	static Class isdnProtocolTypeClass;

	static Class languageTypeClass;

	static Class networkShareTypeClass;

	static Class rodModeTypeClass;

	static Class smdrCollectorTypeClass;

	static Class snifferCallManagerTypeClass;

	static Class snifferClientConnectionTypeClass;

	static Class snmpTrapTypeClass;

	static Class triggerTypeClass;

	/**
	 * Failures, also those the encoder reports while it writes, are logged at error level and
	 * thrown to the caller as a RuntimeException, so a failed save is never taken for a saved one.
	 */
	protected void writeSettings(String objName, Object o) {
		try {
			// Example: objName "session" gives <temporary path>/xml/session.xml; a missing xml
			// directory is created first.
			String fullPathName = new StringBuffer().append(
					FileMgr.getTemporaryPath()).append(File.separator).append(
					"xml").append(File.separator).append(objName).append(".xml")
					.toString();

			logger
					.info(new StringBuffer().append("Writing settings to ")
							.append(fullPathName).toString());

			new File(fullPathName).getParentFile().mkdirs();
			FileOutputStream fileOut = new FileOutputStream(fullPathName);
			XMLEncoder e = new XMLEncoder(new BufferedOutputStream(fileOut));
			final Exception[] failure = new Exception[1];
			e.setExceptionListener(new ExceptionListener() {
				public void exceptionThrown(Exception x) {
					if (failure[0] == null) {
						failure[0] = x;
					}
				}
			});
			// Delegates must be registered before writeObject; without them the encoder cannot
			// write these types, which have only private or index-based construction.
			e
					.setPersistenceDelegate(
							(archiveCallsTypeClass == null ? (archiveCallsTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.ArchiveCallsType"))
									: archiveCallsTypeClass),
							new ArchiveCallsTypePD());
			e
					.setPersistenceDelegate(
							(archiveDeviceTypeClass == null ? (archiveDeviceTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.ArchiveDeviceType"))
									: archiveDeviceTypeClass),
							new ArchiveDeviceTypePD());
			e
					.setPersistenceDelegate(
							(archivePeriodTypeClass == null ? (archivePeriodTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.ArchivePeriodType"))
									: archivePeriodTypeClass),
							new ArchivePeriodTypePD());
			e
					.setPersistenceDelegate(
							(beepTypeClass == null ? (beepTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.BeepType"))
									: beepTypeClass), new BeepTypePD());
			e
					.setPersistenceDelegate(
							(channelTypeClass == null ? (channelTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.ChannelType"))
									: channelTypeClass), new ChannelTypePD());
			e
					.setPersistenceDelegate(
							(extensionEventPeriodTypeClass == null ? (extensionEventPeriodTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.ExtensionEventPeriodType"))
									: extensionEventPeriodTypeClass),
							new ExtensionEventPeriodTypePD());
			e
					.setPersistenceDelegate(
							(isdnCountryCodeTypeClass == null ? (isdnCountryCodeTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.ISDNCountryCodeType"))
									: isdnCountryCodeTypeClass),
							new ISDNCountryCodeTypePD());
			e
					.setPersistenceDelegate(
							(isdnDialPlanTypeClass == null ? (isdnDialPlanTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.ISDNDialPlanType"))
									: isdnDialPlanTypeClass),
							new ISDNDialPlanTypePD());
			e
					.setPersistenceDelegate(
							(isdnInterfaceTypeClass == null ? (isdnInterfaceTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.ISDNInterfaceType"))
									: isdnInterfaceTypeClass),
							new ISDNInterfaceTypePD());
			e
					.setPersistenceDelegate(
							(isdnLineCodeTypeClass == null ? (isdnLineCodeTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.ISDNLineCodeType"))
									: isdnLineCodeTypeClass),
							new ISDNLineCodeTypePD());
			e
					.setPersistenceDelegate(
							(isdnLineFrameTypeClass == null ? (isdnLineFrameTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.ISDNLineFrameType"))
									: isdnLineFrameTypeClass),
							new ISDNLineFrameTypePD());
			e
					.setPersistenceDelegate(
							(isdnProtocolTypeClass == null ? (isdnProtocolTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.ISDNProtocolType"))
									: isdnProtocolTypeClass),
							new ISDNProtocolTypePD());
			e
					.setPersistenceDelegate(
							(languageTypeClass == null ? (languageTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.LanguageType"))
									: languageTypeClass),
							new LanguageTypePD());
			e
					.setPersistenceDelegate(
							(networkShareTypeClass == null ? (networkShareTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.NetworkShareType"))
									: networkShareTypeClass),
							new NetworkShareTypePD());
			e
					.setPersistenceDelegate(
							(rodModeTypeClass == null ? (rodModeTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.RODModeType"))
									: rodModeTypeClass), new RODModeTypePD());
			e
					.setPersistenceDelegate(
							(smdrCollectorTypeClass == null ? (smdrCollectorTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.SMDRCollectorType"))
									: smdrCollectorTypeClass),
							new SMDRCollectorTypePD());
			e
					.setPersistenceDelegate(
							(snifferCallManagerTypeClass == null ? (snifferCallManagerTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.SnifferCallManagerType"))
									: snifferCallManagerTypeClass),
							new SnifferCallManagerTypePD());
			e
					.setPersistenceDelegate(
							(snifferClientConnectionTypeClass == null ? (snifferClientConnectionTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.SnifferClientConnectionType"))
									: snifferClientConnectionTypeClass),
							new SnifferClientConnectionTypePD());
			e
					.setPersistenceDelegate(
							(snmpTrapTypeClass == null ? (snmpTrapTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.SNMPTrapType"))
									: snmpTrapTypeClass),
							new SNMPTrapTypePD());
			e
					.setPersistenceDelegate(
							(triggerTypeClass == null ? (triggerTypeClass = SettingsDB
									.loadClass("com.talnetix.base.settings.TriggerType"))
									: triggerTypeClass), new TriggerTypePD());
			// close flushes the encoder and closes the file; if an exception comes earlier the
			// stream stays open.
			e.writeObject(o);
			e.close();
			if (failure[0] != null) {
				throw failure[0];
			}
		} catch (IOException ice) {
			logger.error(new StringBuffer().append(
					"IOException: Unable to write settings ").append(objName)
					.toString(), ice);
			throw new RuntimeException("Unable to write settings " + objName, ice);
		} catch (Exception e) {
			logger.error(new StringBuffer().append(
					"Exception: Unable to write settings ").append(objName)
					.toString(), e);
			throw new RuntimeException("Unable to write settings " + objName, e);
		}
	}

	/**
	 * Every failure, including a missing file and a ClassCastException-free decode error, is
	 * rethrown as IOException with the failure as its cause; objClass is not used to check the
	 * result.
	 */
	protected Object loadSettings(String objName, Class objClass)
			throws IOException {
		String fullPathName = new StringBuffer().append(
				FileMgr.getTemporaryPath()).append(File.separator).append("xml")
				.append(File.separator).append(objName).append(".xml")
				.toString();
		try {
			logger.info(new StringBuffer().append("Loading settings from ")
					.append(fullPathName).toString());

			FileInputStream in = new FileInputStream(fullPathName);
			XMLDecoder d = new XMLDecoder(new BufferedInputStream(in));
			// Only the first object in the file is read; the file is closed also when it fails.
			try {
				return d.readObject();
			} finally {
				d.close();
			}
		} catch (Exception e) {
			throw new IOException(new StringBuffer().append(
					"Problem reading from ").append(fullPathName).append(": ")
					.append(e.toString()).toString(), e);
		}
	}

	/**
	 * A missing class becomes NoClassDefFoundError with the ClassNotFoundException as its cause;
	 * it is an Error, so writeSettings' catch of Exception does not catch it.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException notFound) {
			throw (NoClassDefFoundError) new NoClassDefFoundError()
					.initCause(notFound);
		}
	}
}
