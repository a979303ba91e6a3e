/*
 * Sends three datagrams over loopback to a StreamPacketReceiver and checks what its listener gets.
 * A START control packet and a media packet arrive decoded with their fields intact and in send
 * order. A three-byte datagram sent between them produces nothing. The listener only queues
 * packets, so the test thread can wait for each one with a timeout.
 */
package com.talnetix.base.audio.streaming;

import static org.junit.Assert.*;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class StreamPacketReceiverTest {

	@Test
	public void packetsSentOverLoopbackReachTheListenerAndJunkIsDropped() throws Exception {
		InetAddress lo = InetAddress.getByName("127.0.0.1");
		int port;
		// Binding a throwaway socket to port 0 finds a free port, which is released before the
		// receiver binds it.
		try (DatagramSocket probe = new DatagramSocket(0, lo)) {
			port = probe.getLocalPort();
		}
		final LinkedBlockingQueue received = new LinkedBlockingQueue();
		StreamPacketReceiver receiver = new StreamPacketReceiver(new InetSocketAddress(lo, port));
		receiver.setPacketListener(new StreamPacketListener() {
			public void handlePacket(StreamPacket packet) {
				received.add(packet);
			}
		});
		receiver.startProcessing();
		try (DatagramSocket sender = new DatagramSocket(0, lo)) {
			byte[] samples = new byte[160];
			for (int i = 0; i < samples.length; i++) {
				samples[i] = (byte) (i * 7);
			}
			byte[][] datagrams = {
				new StreamControlPacket(StreamControlPacket.START, 1, "ULAW").encode(),
				{ 9, 1, 2 },
				new StreamMediaPacket(1, 1234567890123L, samples).encode() };
			for (int i = 0; i < datagrams.length; i++) {
				sender.send(new DatagramPacket(datagrams[i], datagrams[i].length, lo, port));
			}
			// poll waits up to five seconds for the receiver's thread; a missing packet gives
			// null, and the next assertion then throws.
			StreamControlPacket scp = (StreamControlPacket) received.poll(5, TimeUnit.SECONDS);
			assertEquals(StreamPacket.CONTROL, scp.getPacketType());
			assertEquals(StreamControlPacket.START, scp.getStreamAction());
			assertEquals(1, scp.getStreamId());
			assertEquals("ULAW", scp.getCodecName());
			StreamMediaPacket smp = (StreamMediaPacket) received.poll(5, TimeUnit.SECONDS);
			assertEquals(StreamPacket.MEDIA, smp.getPacketType());
			assertEquals(1, smp.getStreamId());
			assertEquals(1234567890123L, smp.getTime());
			assertArrayEquals(samples, smp.getMediaSamples());
			// Nothing else may arrive: the three-byte datagram between the two valid packets is
			// dropped instead of being passed on.
			assertNull(received.poll(200, TimeUnit.MILLISECONDS));
		} finally {
			// Stopping in finally means the receiver is stopped even when an assertion fails.
			receiver.stopProcessing();
		}
	}
}
