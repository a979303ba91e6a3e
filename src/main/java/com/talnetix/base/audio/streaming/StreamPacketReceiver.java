/*
 * Receives UDP datagrams on one local address on a daemon thread, decodes each with
 * StreamPacket.decode and hands it to the current listener. startProcessing binds the socket and
 * starts the thread, and only works once while running. stopProcessing closes the socket, which
 * ends the blocking receive and the loop, then waits up to two seconds for the thread. Datagrams
 * that fail to decode are logged and dropped, and packets that arrive while no listener is set are
 * skipped.
 */
package com.talnetix.base.audio.streaming;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

/**
 * Receives stream packets, one per UDP datagram, on a local address and hands each to its
 * listener from its own thread. Malformed datagrams are dropped.
 */
public class StreamPacketReceiver implements Runnable {
	private static Logger logger = Logger.getLogger("com.talnetix.base.audio.streaming");
	private static final int BUFFER_SIZE = 65536;

	private InetSocketAddress localAddress;
	private StreamPacketListener listener;
	private DatagramSocket socket;
	private Thread thread;

	public StreamPacketReceiver(InetSocketAddress localAddress) {
		this.localAddress = localAddress;
	}

	public void setPacketListener(StreamPacketListener listener) {
		this.listener = listener;
	}

	/**
	 * Binds the local address and starts receiving.
	 */
	public synchronized void startProcessing() throws IOException {
		if (thread != null) {
			throw new IOException("Stream packet receiver already started on " + localAddress);
		}
		socket = new DatagramSocket(localAddress);
		thread = new Thread(this, "Stream Packet Receiver " + localAddress);
		thread.setDaemon(true);
		thread.start();
		logger.debug("Receiving stream packets on " + localAddress);
	}

	/**
	 * Closes the socket and waits for the receiving thread to end.
	 */
	public void stopProcessing() {
		Thread t;
		synchronized (this) {
			t = thread;
			thread = null;
			if (socket != null) {
				socket.close();
			}
		}
		// The join is skipped when a listener calls stop on the receiving thread itself, since
		// that thread would only wait out the timeout on itself.
		if (t != null && t != Thread.currentThread()) {
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public void run() {
		// Holds this thread's own socket, so a later startProcessing that replaces the field
		// cannot keep this loop alive.
		DatagramSocket s = socket;
		DatagramPacket datagram = new DatagramPacket(new byte[BUFFER_SIZE], BUFFER_SIZE);
		while (!s.isClosed()) {
			try {
				// receive shrinks the length to the last datagram's size, so resetting it gives
				// the next datagram the whole buffer.
				datagram.setLength(BUFFER_SIZE);
				s.receive(datagram);
			} catch (IOException e) {
				// An exception after the socket has been closed is the normal way the loop stops,
				// so it is not logged.
				if (!s.isClosed()) {
					logger.error("Stream packet receive failed: " + e.getMessage());
				}
				continue;
			}
			StreamPacket packet;
			try {
				packet = StreamPacket.decode(datagram.getData(), datagram.getOffset(), datagram.getLength());
			} catch (IOException e) {
				logger.warn("Dropped malformed stream packet from " + datagram.getSocketAddress() + ": " + e.getMessage());
				continue;
			}
			StreamPacketListener l = listener;
			if (l == null) {
				continue;
			}
			try {
				l.handlePacket(packet);
			} catch (RuntimeException e) {
				logger.error("Stream packet listener failed", e);
			}
		}
		logger.debug("Stream packet receiver on " + localAddress + " stopped.");
	}
}
