/*
 * Plays audio stream packets received on a local socket address through a HostMediaDevice, as
 * MonitorStreamPlayer does. It also reports to one PlaybackTimeListener: the timestamp of each
 * rendered media packet, and end of file when a stream stops. The constructor starts the device
 * and then the receiver that feeds handlePacket. pause, unPause and stop control the device, and
 * stop also ends receiving.
 */
package com.talnetix.app.remoteui.common.audio;

import com.talnetix.base.audio.HostMediaDevice;
import com.talnetix.base.audio.HostMediaDeviceException;
import com.talnetix.base.audio.PlaybackTimeListener;
import com.talnetix.base.audio.streaming.StreamControlPacket;
import com.talnetix.base.audio.streaming.StreamMediaPacket;
import com.talnetix.base.audio.streaming.StreamPacket;
import com.talnetix.base.audio.streaming.StreamPacketListener;
import com.talnetix.base.audio.streaming.StreamPacketReceiver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.apache.log4j.Logger;

public class PlaybackStreamPlayer implements StreamPacketListener {
	private HostMediaDevice hostDevice;
	private StreamPacketReceiver packetReceiver;
	private static Logger logger = Logger.getLogger("com.talnetix.app.remoteui.common.audio");
	/**
	 * Holds one listener; addPlaybackTimeListener replaces it rather than adding another.
	 */
	private PlaybackTimeListener listener;
	private boolean paused;

	public PlaybackStreamPlayer(String name, InetAddress localAddress, int port) throws IOException, HostMediaDeviceException {
		logger.info("Playback Stream Player starting on " + localAddress + ":" + port);
		hostDevice = new HostMediaDevice();

		hostDevice.setActiveStreamId(0);
		hostDevice.start();

		InetSocketAddress address = new InetSocketAddress(localAddress, port);
		// If receiving cannot start, the running device is stopped and the IOException is
		// rethrown, so a failed constructor leaves no device playing.
		try {
			packetReceiver = new StreamPacketReceiver(address);
			packetReceiver.setPacketListener(this);
			packetReceiver.startProcessing();
		} catch (IOException e) {
			hostDevice.stop();
			hostDevice = null;
			packetReceiver = null;
			logger.error("Can not start a Playback Stream Player.");
			throw e;
		}
		logger.info("Playback Stream Player ready.");
	}

	public void addPlaybackTimeListener(PlaybackTimeListener listener) {
		this.listener = listener;
	}

	public void handlePacket(StreamPacket packet) {
		switch(packet.getPacketType()) {
			// control packet
			case StreamPacket.CONTROL:
				StreamControlPacket scp = (StreamControlPacket) packet;
				switch(scp.getStreamAction()) {
					case StreamControlPacket.START:
						hostDevice.addStream(scp.getStreamId(), scp.getCodecName());
						break;
					case StreamControlPacket.FORMAT_CHANGE:
						hostDevice.changeStream(scp.getStreamId(), scp.getCodecName());
						break;
					case StreamControlPacket.STOP:
						hostDevice.removeStream(scp.getStreamId());
						// A STOP control packet counts as end of file; the listener is told after
						// the stream is removed.
						if (listener != null) {
							listener.handleEndOfFile();
						}
						break;
				}
				break;

			// media packet
			case StreamPacket.MEDIA:
				// Do not process media if we're paused.
				if (isPaused()) {
					// Dropped packets are neither rendered nor reported, so the reported time
					// stops advancing during a pause.
					return;
				}
				StreamMediaPacket smp = (StreamMediaPacket) packet;
				hostDevice.renderMedia(smp.getStreamId(), smp.getMediaSamples());
				if (listener != null) {
					// The time comes from the packet and is reported only after its samples have
					// been handed to the device.
					listener.currentPlaybackTime(smp.getTime());
				}
				break;

			default:
				logger.error("Unknown streaming packet.");
				break;
		}
	}

	public void pause() {
		paused = true;
		hostDevice.stop();
	}

	/**
	 * On failure the player stays paused and the error is only logged.
	 */
	public void unPause() {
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

	/**
	 * Marks the player paused before stopping, so packets still arriving are ignored.
	 */
	public void stop() {
		paused = true;
		hostDevice.stop();
		packetReceiver.stopProcessing();
	}
}
