package com.talnetix.base.audio.streaming;

/**
 * Gets each stream packet a StreamPacketReceiver receives, on the receiver's thread.
 */
public interface StreamPacketListener {

	public void handlePacket(StreamPacket packet);
}
