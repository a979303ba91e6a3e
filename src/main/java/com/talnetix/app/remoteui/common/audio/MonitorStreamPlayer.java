/*
 * Receives audio stream packets on a local socket address and plays them on a HostMediaDevice. The
 * constructor starts the device and then a StreamPacketReceiver that calls handlePacket for each
 * packet. Control packets add, change or remove a stream by id and codec name, and media packets
 * are rendered unless the player is paused. pause and unPause stop and restart the device, and
 * stop also ends packet processing.
 */
package com.talnetix.app.remoteui.common.audio;

import com.talnetix.base.audio.HostMediaDevice;
import com.talnetix.base.audio.HostMediaDeviceException;
import com.talnetix.base.audio.streaming.StreamControlPacket;
import com.talnetix.base.audio.streaming.StreamMediaPacket;
import com.talnetix.base.audio.streaming.StreamPacket;
import com.talnetix.base.audio.streaming.StreamPacketListener;
import com.talnetix.base.audio.streaming.StreamPacketReceiver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

public class MonitorStreamPlayer implements StreamPacketListener {
	private HostMediaDevice hostDevice;
	private StreamPacketReceiver packetReceiver;
	private static Logger logger = Logger.getLogger("com.talnetix.app.remoteui.common.audio");

	public MonitorStreamPlayer(String name, InetAddress localAddress, int port) throws IOException, HostMediaDeviceException {
		logger.info("Monitor Stream Player starting on " + localAddress + ":" + port);
		hostDevice = new HostMediaDevice();

		hostDevice.setActiveStreamId(0);
		hostDevice.start();

		InetSocketAddress address = new InetSocketAddress(localAddress, port);
		// If the receiver cannot be created or started, the device already started is stopped
		// again before the IOException is rethrown. A HostMediaDeviceException from start
		// propagates before any receiver exists.
		try {
			packetReceiver = new StreamPacketReceiver(address);
			packetReceiver.setPacketListener(this);
			packetReceiver.startProcessing();
		} catch (IOException e) {
			hostDevice.stop();
			hostDevice = null;
			packetReceiver = null;
			logger.error("Can not start a Monitor Stream Player.");
			throw e;
		}
		logger.info("Monitor Stream Player ready.");
	}

	public void handlePacket(StreamPacket packet) {
		switch(packet.getPacketType()) {
			// control packet
			case StreamPacket.CONTROL:
				StreamControlPacket scp = (StreamControlPacket) packet;
				// Control actions other than these three are ignored without logging.
				switch(scp.getStreamAction()) {
					case StreamControlPacket.START:
						hostDevice.addStream(scp.getStreamId(), scp.getCodecName());
						break;
					case StreamControlPacket.FORMAT_CHANGE:
						hostDevice.changeStream(scp.getStreamId(), scp.getCodecName());
						break;
					case StreamControlPacket.STOP:
						hostDevice.removeStream(scp.getStreamId());
						break;
				}
				break;

			// media packet
			case StreamPacket.MEDIA:
				// Do not process media if we're paused.
				if (isPaused()) {
					// Media arriving while paused is dropped, not buffered, so that audio is lost.
					return;
				}
				StreamMediaPacket smp = (StreamMediaPacket) packet;
				hostDevice.renderMedia(smp.getStreamId(), smp.getMediaSamples());
				break;

			default:
				logger.error("Unknown streaming packet.");
				break;
		}
	}

	public void pause() {
		// The flag is set before the device stops, so packets that arrive during the stop are
		// dropped.
		paused = true;
		hostDevice.stop();
	}

	public void unPause() {
		// If the device cannot restart, the error is logged and the player stays paused; the
		// caller is not told.
		try {
			hostDevice.start();
		} catch (HostMediaDeviceException e) {
			logger.error("Can not restart monitoring - audio device in use.");
			return;
		}
		paused = false;
	}

	public boolean isPaused() {
		return paused;
	}

	public void stop() {
		paused = true;
		hostDevice.stop();
		packetReceiver.stopProcessing();
	}

	/**
	 * Defaults to false, so media is rendered as soon as the constructor returns.
	 */
	private boolean paused = false;
}
