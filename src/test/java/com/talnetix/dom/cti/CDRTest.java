/*
 * Exercises the CDR side against parser files written into the parser folder. Removing a parser
 * must drop it from the settings and from disk. For collection, a stored recording is placed in
 * the CDR cache, the collector is set up as a TCP server on a loopback port found free, the test
 * connects as the PBX and sends one SMDR line, then polls the recording's row until the parsed
 * caller number appears.
 */
package com.talnetix.dom.cti;

import static org.junit.Assert.*;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.pmodel.DBManager;
import com.talnetix.base.recordings.CallDirection;
import com.talnetix.base.settings.SMDRCollectorSettings;
import com.talnetix.base.settings.SMDRCollectorType;
import com.talnetix.base.settings.db.EmbeddedDB;
import com.talnetix.dom.StoredRecordings;
import com.talnetix.tech.util.FileMgr;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.Test;

public class CDRTest {

	/**
	 * The file holds a comment line and then the one regex line; writing again under the same name
	 * overwrites it.
	 */
	private static File parser(String name, String regex) throws IOException {
		File dir = new File(FileMgr.getFullTempPath(CDRStringProcessor.PARSER_DIR));
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), ("# test parser\n" + regex + "\n").getBytes(StandardCharsets.UTF_8));
		return f;
	}

	@Test
	public void removeParserDropsItFromSettingsAndFolder() throws Exception {
		File a = parser("pbxA", ".*");
		parser("pbxB", ".*");
		SMDRCollectorSettings s = EmbeddedDB.getInstance().getCDRSettings();
		s.setParserNames(new String[] { "pbxA", "pbxB" });
		s.setParserName("pbxA");
		CDRStringProcessor.getInstance().removeParser("pbxA");
		s = EmbeddedDB.getInstance().getCDRSettings();
		assertEquals(Arrays.asList(new String[] { "pbxB" }), Arrays.asList(s.getParserNames()));
		// Removing the selected parser also leaves no parser selected.
		assertNull(s.getParserName());
		assertFalse(a.exists());
	}

	/** An SMDR line fed to the collector on loopback puts the caller's number on the cached recording. */
	@Test
	public void smdrLineSetsCallerOfMatchingRecording() throws Exception {
		// The named groups ext and number take 201 and 5550123 from the line sent below; 201 is
		// the stored recording's to-extension.
		parser("pbxC", "(?<ext>\\d+)\\s+(?<number>\\d+)\\s+.*");
		Recording rec = StoredRecordings.store(new GregorianCalendar(1993, 0, 1).getTime(), 5, null, "201",
				new byte[1600]);
		rec.setCallDirection(CallDirection.INCOMING.getType());
		CDRManager mgr = CDRManager.getInstance();
		mgr.getCache().recordingStored(rec);
		int port;
		// Binding port 0 and closing at once yields a port that was free a moment ago for the
		// collector to take.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		SMDRCollectorSettings s = new SMDRCollectorSettings();
		s.setEnabled(true);
		s.setCollectorType(SMDRCollectorType.TCP_SERVER.getType());
		s.setAddress("127.0.0.1");
		s.setPort(port);
		s.setParserName("pbxC");
		EmbeddedDB.getInstance().setCDRSettings(s);
		String cli = null;
		try {
			Socket pbx = null;
			// Retries every 100 ms until the collector accepts, failing after 50 refused tries.
			for (int i = 0; pbx == null; i++) {
				try {
					pbx = new Socket("127.0.0.1", port);
				} catch (IOException e) {
					assertTrue(i < 50);
					Thread.sleep(100);
				}
			}
			try (OutputStream out = pbx.getOutputStream()) {
				out.write("201 5550123 00:01:10\r\n".getBytes(StandardCharsets.ISO_8859_1));
				// Polls for up to about five seconds while mapFromCli still reads null.
				for (int i = 0; i < 50 && cli == null; i++) {
					Thread.sleep(100);
					cli = DBManager.getMainDB().getRecordingTable().executeQuery("TEST",
							"SELECT mapFromCli FROM Recording WHERE dbKey = " + rec.getDbKey());
				}
			}
		} finally {
			// Puts default collector settings back even when an assertion above fails.
			EmbeddedDB.getInstance().setCDRSettings(new SMDRCollectorSettings());
		}
		assertEquals("5550123", cli);
	}
}
