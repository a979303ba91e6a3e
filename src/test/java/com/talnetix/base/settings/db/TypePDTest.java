/*
 * Writes an extension configuration with one record-on-demand extension to the embedded settings
 * database, loads it back, and checks the loaded mode against the shared mode constants.
 */
package com.talnetix.base.settings.db;

import static org.junit.Assert.*;

import com.talnetix.base.settings.ExtensionConfiguration;
import com.talnetix.base.settings.ExtensionRecordingSettings;
import com.talnetix.base.settings.RODModeType;

import org.junit.Test;

public class TypePDTest
{
	/** A type property differing from its default is written as its own object: no constant is changed. */
	@Test
	public void typePropertiesLeaveTheSharedConstantsAlone() throws Exception
	{
		ExtensionConfiguration ec = new ExtensionConfiguration();
		ec.getExtensionSettings().add(new ExtensionRecordingSettings("300", true, RODModeType.RECORD_ON_DEMAND, true, "*11", "*22", null));
		EmbeddedDB db = EmbeddedDB.getInstance();
		db.writeSettings("TypePDTest", ec);
		// Checked after the write and again after the load, so a change to the shared constant
		// made by either step shows up.
		assertEquals(0, RODModeType.RECORD_BY_DEFAULT.getType());
		ExtensionConfiguration loaded = (ExtensionConfiguration) db.loadSettings("TypePDTest", ExtensionConfiguration.class);
		assertEquals(0, RODModeType.RECORD_BY_DEFAULT.getType());
		assertEquals(1, loaded.getSettings("300").getRodMode().getType());
		// A freshly built settings object must still start from type 0, the same as the unchanged
		// constant.
		assertEquals(0, new ExtensionRecordingSettings().getRodMode().getType());
	}
}
