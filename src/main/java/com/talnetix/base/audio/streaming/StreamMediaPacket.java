package com.talnetix.base.audio.streaming;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One encoded frame of a stream. Body: i32 stream id, i64 time in ms, u16 length, the samples.
 */
public class StreamMediaPacket extends StreamPacket {
	private int streamId;
	private long time;
	private byte[] mediaSamples;

	public StreamMediaPacket(int streamId, long time, byte[] mediaSamples) {
		if (mediaSamples.length > 0xFFFF) {
			throw new IllegalArgumentException("Too many media samples: " + mediaSamples.length);
		}
		this.streamId = streamId;
		this.time = time;
		this.mediaSamples = mediaSamples;
	}

	public int getPacketType() {
		return MEDIA;
	}

	public int getStreamId() {
		return streamId;
	}

	/**
	 * Time of the frame in ms: the playback position, or the capture time when monitoring.
	 */
	public long getTime() {
		return time;
	}

	public byte[] getMediaSamples() {
		return mediaSamples;
	}

	void writeBody(DataOutputStream out) throws IOException {
		out.writeInt(streamId);
		out.writeLong(time);
		out.writeShort(mediaSamples.length);
		out.write(mediaSamples);
	}

	static StreamMediaPacket readBody(DataInputStream in) throws IOException {
		int id = in.readInt();
		long t = in.readLong();
		byte[] samples = new byte[in.readUnsignedShort()];
		in.readFully(samples);
		return new StreamMediaPacket(id, t, samples);
	}
}
