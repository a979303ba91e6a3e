package com.talnetix.base.audio.streaming;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A packet of an audio stream; one packet travels in one UDP datagram. Big-endian wire format:
 * u8 packet type, then the body of the type (see the subclasses).
 */
public abstract class StreamPacket {
	public static final int CONTROL = 1;
	public static final int MEDIA = 2;

	public abstract int getPacketType();

	abstract void writeBody(DataOutputStream out) throws IOException;

	public byte[] encode() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream(64);
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			out.writeByte(getPacketType());
			writeBody(out);
			out.flush();
		} catch (IOException e) {
			throw new IllegalStateException("Can not encode stream packet: " + e.getMessage());
		}
		return bytes.toByteArray();
	}

	/**
	 * @throws IOException when the bytes are not exactly one packet
	 */
	public static StreamPacket decode(byte[] buf, int off, int len) throws IOException {
		ByteArrayInputStream bytes = new ByteArrayInputStream(buf, off, len);
		DataInputStream in = new DataInputStream(bytes);
		StreamPacket packet;
		int type = in.readUnsignedByte();
		switch (type) {
			case CONTROL:
				packet = StreamControlPacket.readBody(in);
				break;
			case MEDIA:
				packet = StreamMediaPacket.readBody(in);
				break;
			default:
				throw new IOException("Unknown stream packet type " + type);
		}
		if (bytes.available() != 0) {
			throw new IOException("Extra bytes after stream packet");
		}
		return packet;
	}
}
