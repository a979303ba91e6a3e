/*
 * Built from the SNMP settings, it resolves the manager's address once and keeps one Snmp session
 * over a UDP transport. Each sendNotification becomes a single trap PDU, and shutdown closes that
 * transport.
 */
package com.talnetix.dom.oam;

import com.talnetix.base.settings.SNMPSettings;
import com.talnetix.base.settings.SNMPTrapType;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TimeTicks;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Sends each notification as an SNMP trap (v1 or v2c, per SNMPSettings) to the manager at the
 * trap address ("host" or "host:port", port 162 by default). The OIDs sit under the enterprise
 * number reserved for documentation (RFC 5612): the trap is BASE.0.code (v1: enterprise BASE,
 * specific trap code) with the code, name and detail (when any) as BASE.1.1-3.
 */
class SNMPTrapProvider {

	/**
	 * append changes the OID it is called on, so each OID below is built on a fresh copy and BASE
	 * stays as it is.
	 */
	static final OID BASE = new OID("1.3.6.1.4.1.32473.1");
	static final OID CODE = new OID(BASE).append("1.1");
	static final OID NAME = new OID(BASE).append("1.2");
	static final OID DETAIL = new OID(BASE).append("1.3");
	private static final int DEFAULT_PORT = 162;

	private final Snmp snmp;
	private final CommunityTarget target;
	private final boolean v1;

	SNMPTrapProvider(SNMPSettings settings) throws OAMProviderException {
		String address = settings.getTrapAddress();
		// The last colon splits host from port: "host:1162" gives port 1162, "host" alone 162, and
		// "host:x" fails with NumberFormatException.
		int colon = address.lastIndexOf(':');
		try {
			int port = colon < 0 ? DEFAULT_PORT : Integer.parseInt(address.substring(colon + 1));
			// An unknown host comes out of getByName as UnknownHostException, an IOException, and
			// so is reported as "Cannot reach".
			InetAddress host = InetAddress.getByName(colon < 0 ? address : address.substring(0, colon));
			target = new CommunityTarget(new UdpAddress(host, port), new OctetString(settings.getCommunity()));
			v1 = settings.getTrapType().getType() == SNMPTrapType.V1.getType();
			target.setVersion(v1 ? SnmpConstants.version1 : SnmpConstants.version2c);
			snmp = new Snmp(new DefaultUdpTransportMapping());
		} catch (IOException e) {
			throw new OAMProviderException("Cannot reach SNMP manager " + address, e);
		} catch (NumberFormatException e) {
			throw new OAMProviderException("Bad SNMP trap address " + address, e);
		}
	}

	void sendNotification(int code, String name, String detail) throws OAMProviderException {
		// The JVM's uptime in ms divided by 10 gives hundredths of a second, the unit of
		// TimeTicks: 12,345 ms gives 1,234.
		long upTicks = ManagementFactory.getRuntimeMXBean().getUptime() / 10;
		PDU pdu;
		if (v1) {
			PDUv1 trap = new PDUv1();
			trap.setType(PDU.V1TRAP);
			trap.setEnterprise(BASE);
			trap.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
			trap.setSpecificTrap(code);
			trap.setTimestamp(upTicks);
			// A v1 trap carries the sending agent's address; this sets the loopback address there.
			trap.setAgentAddress(new IpAddress(InetAddress.getLoopbackAddress()));
			pdu = trap;
		} else {
			pdu = new PDU();
			pdu.setType(PDU.TRAP);
			// SNMPv2c traps put sysUpTime and snmpTrapOID first among their bindings, so both go
			// in before the payload; code 20 gives trap OID BASE.0.20.
			pdu.add(new VariableBinding(SnmpConstants.sysUpTime, new TimeTicks(upTicks)));
			pdu.add(new VariableBinding(SnmpConstants.snmpTrapOID, new OID(BASE).append(0).append(code)));
		}
		pdu.add(new VariableBinding(CODE, new Integer32(code)));
		pdu.add(new VariableBinding(NAME, new OctetString(name)));
		// A notification raised without detail, such as through broadcast(code), carries only the
		// code and name bindings.
		if (detail != null) {
			pdu.add(new VariableBinding(DETAIL, new OctetString(detail)));
		}
		try {
			snmp.send(pdu, target);
		} catch (IOException e) {
			throw new OAMProviderException("Cannot send trap " + name, e);
		}
	}

	void shutdown() {
		try {
			snmp.close();
		} catch (IOException e) {
			// the transport is gone either way
		}
	}
}
