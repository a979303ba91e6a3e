/*
 * Before each test, starts an SNMP4J manager on a free loopback UDP port that queues every PDU it
 * receives, points the SNMP settings at it and initialises the OAM providers; after each test the
 * settings are reset and the providers shut down. Tests trigger a broadcast or extension events,
 * take traps off the queue, and use a short empty poll to show no extra trap followed.
 */
package com.talnetix.dom.oam;

import static org.junit.Assert.*;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.settings.ExtensionEventSettings;
import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.net.InetAddress;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/** Notifications reach an SNMP manager listening on loopback as v2c traps. */
public class OAMNotificationTest {

	private final BlockingQueue traps = new LinkedBlockingQueue();
	private Snmp manager;
	private SNMPSettings snmp;

	@Before
	public void startManager() throws Exception {
		// Port 0 lets the system pick a free port; the chosen one is read back for the trap
		// address.
		DefaultUdpTransportMapping transport = new DefaultUdpTransportMapping(
				new UdpAddress(InetAddress.getLoopbackAddress(), 0));
		manager = new Snmp(transport);
		manager.addCommandResponder(new CommandResponder() {
			public void processPdu(CommandResponderEvent e) {
				traps.add(e.getPDU());
			}
		});
		manager.listen();
		// Changes go into the settings object returned here with no call to write them back, and
		// stopManager undoes them; providers are initialised only after they are made.
		snmp = EmbeddedDB.getInstance().getSnmpSettings();
		snmp.setEnabled(true);
		snmp.setTrapAddress("127.0.0.1:" + transport.getListenAddress().getPort());
		OAMProviderManager.getInstance().initialiseProviders();
	}

	@After
	public void stopManager() throws Exception {
		snmp.setEnabled(false);
		snmp.setTrapAddress(null);
		snmp.setExtensionEvents(null);
		OAMProviderManager.getInstance().shutdownProviders();
		manager.close();
	}

	private PDU nextTrap() throws InterruptedException {
		// Waits up to five seconds for a trap so a slow delivery does not fail the test.
		PDU pdu = (PDU) traps.poll(5, TimeUnit.SECONDS);
		assertNotNull("no trap", pdu);
		return pdu;
	}

	@Test
	public void broadcastReachesTrapListener() throws Exception {
		NotificationUtility.broadcast(NotificationUtility.ARCHIVE_STARTED);
		PDU pdu = nextTrap();
		assertEquals(PDU.TRAP, pdu.getType());
		assertEquals(10, pdu.getVariable(SNMPTrapProvider.CODE).toInt());
		assertEquals("archiveStarted", pdu.getVariable(SNMPTrapProvider.NAME).toString());
	}

	/** Only the call whose extension matches the pattern raises a call-start event. */
	@Test
	public void callStartEventOnlyForMatchingExtension() throws Exception {
		// Only the second recording has a side matching the pattern 1..; its ended event comes
		// before its start and must raise no trap of its own.
		snmp.setExtensionEvents(new ExtensionEventSettings[] { new ExtensionEventSettings("1..", true, false, false, 1) });
		Recording other = new Recording("1", 1, new Date());
		other.setFromExtension("1234");
		other.setToExtension("555");
		Recording match = new Recording("1", 2, new Date());
		match.setFromExtension("555");
		match.setToExtension("123");
		ExtensionEventNotifier.getInstance().recordingStarted(other);
		ExtensionEventNotifier.getInstance().recordingEnded(match);
		ExtensionEventNotifier.getInstance().recordingStarted(match);
		PDU pdu = nextTrap();
		assertEquals(NotificationUtility.CALL_STARTED, pdu.getVariable(SNMPTrapProvider.CODE).toInt());
		// The trap detail carries the matching extension.
		assertEquals("123", pdu.getVariable(SNMPTrapProvider.DETAIL).toString());
		// No second trap within 300 ms: neither the other call nor the ended event raised one.
		assertNull(traps.poll(300, TimeUnit.MILLISECONDS));
	}

	/** Numbers told only in an update raise the call start once. */
	@Test
	public void callStartEventWhenNumbersComeInAnUpdate() throws Exception {
		snmp.setExtensionEvents(new ExtensionEventSettings[] { new ExtensionEventSettings("1..", true, false, false, 1) });
		// The recording starts with no numbers; the from-extension 123 is given only in the
		// updates.
		Recording rec = new Recording("1", 3, new Date());
		ExtensionEventNotifier.getInstance().recordingStarted(rec);
		rec.setFromExtension("123");
		ExtensionEventNotifier.getInstance().recordingUpdated(rec);
		// A second update with the same numbers must not raise a second trap.
		ExtensionEventNotifier.getInstance().recordingUpdated(rec);
		assertEquals(NotificationUtility.CALL_STARTED, nextTrap().getVariable(SNMPTrapProvider.CODE).toInt());
		assertNull(traps.poll(300, TimeUnit.MILLISECONDS));
	}
}
