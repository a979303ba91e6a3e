/*
 * Saves settings objects as JavaBeans XML files under the xml subdirectory of FileMgr's temporary
 * path, one file named after each key, and loads them back. writeSettings registers a persistence
 * delegate for each settings value type before encoding, so those types are written through their
 * delegates instead of default bean handling. loadSettings reads the file back with a plain
 * XMLDecoder. Both methods build the same path from objName, so a load reads what a save wrote
 * under the same name.
 */
package com.talnetix.base.settings.db;

import com.talnetix.base.settings.ArchiveCallsType;
import com.talnetix.base.settings.ArchiveDeviceType;
import com.talnetix.base.settings.ArchivePeriodType;
import com.talnetix.base.settings.BeepType;
import com.talnetix.base.settings.ChannelType;
import com.talnetix.base.settings.ExtensionEventPeriodType;
import com.talnetix.base.settings.ISDNCountryCodeType;
import com.talnetix.base.settings.ISDNDialPlanType;
import com.talnetix.base.settings.ISDNInterfaceType;
import com.talnetix.base.settings.ISDNLineCodeType;
import com.talnetix.base.settings.ISDNLineFrameType;
import com.talnetix.base.settings.ISDNProtocolType;
import com.talnetix.base.settings.LanguageType;
import com.talnetix.base.settings.NetworkShareType;
import com.talnetix.base.settings.RODModeType;
import com.talnetix.base.settings.SMDRCollectorType;
import com.talnetix.base.settings.SNMPTrapType;
import com.talnetix.base.settings.SnifferCallManagerType;
import com.talnetix.base.settings.SnifferClientConnectionType;
import com.talnetix.base.settings.TriggerType;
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

public class SettingsDB {
	private static Logger logger = Logger.getLogger("com.talnetix.base.settings");

	/**
	 * Failures, also those the encoder reports while it writes, are logged at error level and
	 * thrown to the caller as a RuntimeException, so a failed save is never taken for a saved one.
	 */
	protected void writeSettings(String objName, Object o) {
		try {
			// Example: objName "session" gives <temporary path>/xml/session.xml; a missing xml
			// directory is created first.
			String fullPathName = FileMgr.getTemporaryPath() + File.separator + "xml"
					+ File.separator + objName + ".xml";

			logger.info("Writing settings to " + fullPathName);

			// The path always has a parent; mkdirs returns false when the directory already
			// exists, and that result is ignored, so a real failure surfaces as the IOException
			// from opening the file.
			new File(fullPathName).getParentFile().mkdirs();
			// An existing file with this name is overwritten.
			FileOutputStream fileOut = new FileOutputStream(fullPathName);
			XMLEncoder e = new XMLEncoder(new BufferedOutputStream(fileOut));
			// A one-element array lets the anonymous listener store a value, since captured locals
			// must be final; only the first reported exception is kept.
			final Exception[] failure = new Exception[1];
			e.setExceptionListener(new ExceptionListener() {
				public void exceptionThrown(Exception x) {
					if (failure[0] == null) {
						failure[0] = x;
					}
				}
			});
			// Delegates must be registered before writeObject, or these types would get the
			// encoder's default handling.
			e.setPersistenceDelegate(ArchiveCallsType.class, new ArchiveCallsTypePD());
			e.setPersistenceDelegate(ArchiveDeviceType.class, new ArchiveDeviceTypePD());
			e.setPersistenceDelegate(ArchivePeriodType.class, new ArchivePeriodTypePD());
			e.setPersistenceDelegate(BeepType.class, new BeepTypePD());
			e.setPersistenceDelegate(ChannelType.class, new ChannelTypePD());
			e.setPersistenceDelegate(ExtensionEventPeriodType.class, new ExtensionEventPeriodTypePD());
			e.setPersistenceDelegate(ISDNCountryCodeType.class, new ISDNCountryCodeTypePD());
			e.setPersistenceDelegate(ISDNDialPlanType.class, new ISDNDialPlanTypePD());
			e.setPersistenceDelegate(ISDNInterfaceType.class, new ISDNInterfaceTypePD());
			e.setPersistenceDelegate(ISDNLineCodeType.class, new ISDNLineCodeTypePD());
			e.setPersistenceDelegate(ISDNLineFrameType.class, new ISDNLineFrameTypePD());
			e.setPersistenceDelegate(ISDNProtocolType.class, new ISDNProtocolTypePD());
			e.setPersistenceDelegate(LanguageType.class, new LanguageTypePD());
			e.setPersistenceDelegate(NetworkShareType.class, new NetworkShareTypePD());
			e.setPersistenceDelegate(RODModeType.class, new RODModeTypePD());
			e.setPersistenceDelegate(SMDRCollectorType.class, new SMDRCollectorTypePD());
			e.setPersistenceDelegate(SnifferCallManagerType.class, new SnifferCallManagerTypePD());
			e.setPersistenceDelegate(SnifferClientConnectionType.class, new SnifferClientConnectionTypePD());
			e.setPersistenceDelegate(SNMPTrapType.class, new SNMPTrapTypePD());
			e.setPersistenceDelegate(TriggerType.class, new TriggerTypePD());
			e.writeObject(o);
			// Closing flushes the buffered XML, and encoding problems can still reach the listener
			// then, so the failure check comes after close.
			e.close();
			if (failure[0] != null) {
				// Rethrowing sends the recorded exception to the catch blocks below: an
				// IOException goes to the first branch, anything else to the second.
				throw failure[0];
			}
		} catch (IOException ice) {
			logger.error("IOException: Unable to write settings " + objName, ice);
			throw new RuntimeException("Unable to write settings " + objName, ice);
		} catch (Exception e) {
			logger.error("Exception: Unable to write settings " + objName, e);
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
		// Built outside the try so the error message below can name the file.
		String fullPathName = FileMgr.getTemporaryPath() + File.separator + "xml"
				+ File.separator + objName + ".xml";
		try {
			logger.info("Loading settings from " + fullPathName);

			FileInputStream in = new FileInputStream(fullPathName);
			XMLDecoder d = new XMLDecoder(new BufferedInputStream(in));
			// Only the first object in the file is read; the file is closed also when it fails.
			try {
				return d.readObject();
			} finally {
				d.close();
			}
		} catch (Exception e) {
			// The message carries both the path and the original exception text.
			throw new IOException("Problem reading from " + fullPathName + ": " + e, e);
		}
	}
}
