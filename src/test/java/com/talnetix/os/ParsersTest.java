/*
 * Feeds captured command output to each parser through parseInputStream and checks the process
 * objects they fill. The cases are df rows and a df row wrapped over two lines, then old and new
 * ifconfig output for the device lists and for one interface, then media details and media space.
 * The last part calls parseLine directly on an empty MediaInfoProcessObject, with null and with a
 * no-media message.
 */
package com.talnetix.os;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import com.talnetix.base.settings.InetInterface;

/** The parsers on captured command output. */
public class ParsersTest {
	/**
	 * Parses the text as if it were a command's standard output, encoded with the platform
	 * charset.
	 */
	private static ProcessObject parse(SimpleProcessParser p, String out) throws Exception {
		return p.parseInputStream(new ByteArrayInputStream(out.getBytes()));
	}

	@Test
	public void dfRowsAndNetworkShare() throws Exception {
		// The header line yields no row, so two rows remain, and the mount point containing a
		// space is kept whole.
		DiskInfoProcessObject df = (DiskInfoProcessObject) parse(new DiskInfoParser(),
				"Filesystem     Type  1024-blocks     Used Available Capacity Mounted on\n"
				+ "/dev/vda       ext4    264212084 22659684  83731228      22% /\n"
				+ "//nas/calls    cifs      1000000   250000    750000      25% /mnt/my share\n");
		assertEquals(2, df.getFileSystemInfos().size());
		FileSystemInfo root = (FileSystemInfo) df.getFileSystemInfos().get(0);
		FileSystemInfo share = (FileSystemInfo) df.getFileSystemInfos().get(1);
		assertTrue(root.isLocal());
		// Capacity is the percent column without its sign: 22 for 22%.
		assertEquals(22, root.getCapacity());
		assertFalse(share.isLocal());
		assertEquals("/mnt/my share", share.getMountPoint());

		// The source name is too long for its column, so its figures sit on the next line. The
		// parser must join the two lines into one share.
		NetworkShareProcessObject wrapped = (NetworkShareProcessObject) parse(new NetworkShareInfoParser(),
				"Filesystem           1K-blocks      Used Available Use% Mounted on\n"
				+ "//fileserver.example/recordings\n"
				+ "                       1000000    250000    750000  25% /mnt/archiver\n");
		assertEquals("//fileserver.example/recordings", wrapped.getSource());
		// The available figure is kept in KB as printed: 750000.
		assertEquals(750000, wrapped.getAvailableKB());
		assertEquals("/mnt/archiver", wrapped.getMountPoint());
	}

	@Test
	public void ifconfigOldFormat() throws Exception {
		// The alias eth0:1 and the loopback lo are left out of both lists, while the dotted name
		// eth0.5 goes only to the VLAN list.
		NetworkDevicesProcessObject devices = (NetworkDevicesProcessObject) parse(new NetworkDevicesParser(),
				"eth0      Link encap:Ethernet  HWaddr 00:D0:C9:93:6A:16\n"
				+ "          inet addr:192.168.3.25  Bcast:192.168.3.255  Mask:255.255.255.0\n\n"
				+ "eth0:1    Link encap:Ethernet  HWaddr 00:D0:C9:93:6A:16\n\n"
				+ "eth0.5    Link encap:Ethernet  HWaddr 00:D0:C9:93:6A:16\n\n"
				+ "eth1      Link encap:Ethernet  HWaddr 00:D0:C9:93:6A:17\n\n"
				+ "lo        Link encap:Local Loopback\n");
		assertEquals("eth0 eth1", devices.getInetDevices());
		assertEquals("eth0.5", devices.getVlanDevices());

		// The VLAN id is the part of the name after the dot, 5 for eth0.5.
		InetInterface eth = ((NetworkInfoProcessObject) parse(new NetworkInterfaceParser("eth0.5"),
				"eth0.5    Link encap:Ethernet  HWaddr 00:D0:C9:93:6A:16\n"
				+ "          inet addr:192.168.3.25  Bcast:192.168.3.255  Mask:255.255.255.0\n"
				+ "          inet6 addr: fe80::2d0:c9ff:fe93:6a16/64 Scope:Link\n")).getInetInterface();
		assertEquals("192.168.3.25", eth.getIpAddress());
		assertEquals("255.255.255.0", eth.getNetmask());
		assertEquals("00:D0:C9:93:6A:16", eth.getHardwareAddress());
		assertEquals("5", eth.getVlanId());
	}

	@Test
	public void ifconfigNewFormat() throws Exception {
		String eth0 = "eth0: flags=4163<UP,BROADCAST,RUNNING,MULTICAST>  mtu 1400\n"
				+ "        inet 192.0.2.2  netmask 255.255.255.0  broadcast 192.0.2.255\n"
				+ "        inet6 fe80::fc:ff:fe00:1  prefixlen 64  scopeid 0x20<link>\n"
				+ "        ether 02:fc:00:00:00:01  txqueuelen 1000  (Ethernet)\n\n";
		NetworkDevicesProcessObject devices = (NetworkDevicesProcessObject) parse(new NetworkDevicesParser(),
				eth0 + "ifb0: flags=130<BROADCAST,NOARP>  mtu 1500\n\n"
				+ "lo: flags=73<UP,LOOPBACK,RUNNING>  mtu 65536\n        inet 127.0.0.1  netmask 255.0.0.0\n");
		// In the new format ifb0 is listed even without UP, lo is left out, and with no dotted
		// name the VLAN list is an empty string.
		assertEquals("eth0 ifb0", devices.getInetDevices());
		assertEquals("", devices.getVlanDevices());

		InetInterface eth = ((NetworkInfoProcessObject) parse(new NetworkInterfaceParser("eth0"), eth0)).getInetInterface();
		assertEquals("eth0", eth.getName());
		assertEquals("192.0.2.2", eth.getIpAddress());
		assertEquals("255.255.255.0", eth.getNetmask());
		// The hardware address comes back upper-cased, although ifconfig printed it in lower case.
		assertEquals("02:FC:00:00:00:01", eth.getHardwareAddress());
		// A name without a dot gives a null VLAN id, not an empty string.
		assertNull(eth.getVlanId());
	}

	@Test
	public void mediaInfo() throws Exception {
		// An appendable DVD+R: mounted, not a CD, a supported format and not blank.
		MediaInfoProcessObject dvd = (MediaInfoProcessObject) parse(new MediaInfoParser(),
				"INQUIRY:                [_NEC    ][DVD_RW ND-3540A ][1.01]\n"
				+ "GET [CURRENT] CONFIGURATION:\n Mounted Media:         1Bh, DVD+R\n"
				+ "READ DISC INFORMATION:\n Disc status:           appendable\n"
				+ "READ TRACK INFORMATION[#1]:\n Free Blocks:           0*2KB\n"
				+ "READ TRACK INFORMATION[#2]:\n Free Blocks:           2195104*2KB\n"
				+ "READ CAPACITY:          100000*2048=204800000\n");
		assertTrue(dvd.isMediaMounted());
		assertFalse(dvd.isCD());
		assertTrue(dvd.isSupportedFormat());
		assertFalse(dvd.isBlank());
		// Max space is the free blocks of both tracks plus the blocks already used, in 2 KB
		// blocks: (0 + 2195104 + 100000) * 2048 = 2295104 * 2048.
		assertEquals(2295104L * 2048, dvd.getMaxSpace());
		// Used space is the byte total after the equals sign on the READ CAPACITY line.
		assertEquals(204800000L, dvd.getSpaceUsedInBytes());

		// a 4 TB volume in 1K blocks
		MediaSpaceProcessObject space = (MediaSpaceProcessObject) parse(new MediaSpaceParser(),
				"USB 3000000000 1000000000 4000000000\n");
		// The counts are above Integer.MAX_VALUE, so they must come back as longs: used 3, free 1
		// and total 4 billion blocks.
		assertEquals(3000000000L, space.getUsedBlocks());
		assertEquals(1000000000L, space.getFreeBlocks());
		assertEquals(4000000000L, space.getTotalBlocks());

		MediaInfoParser parser = new MediaInfoParser();
		MediaInfoProcessObject none = new MediaInfoProcessObject();
		// A null line must not throw.
		parser.parseLine(null, none);
		// The no-media message leaves the media marked as not mounted.
		parser.parseLine("INQUIRY: [x]\n:-( no media mounted, exiting...", none);
		assertFalse(none.isMediaMounted());
		// A CD-ROM media type is not a supported format.
		none.setMediaType("CD-ROM");
		assertFalse(none.isSupportedFormat());
	}
}
