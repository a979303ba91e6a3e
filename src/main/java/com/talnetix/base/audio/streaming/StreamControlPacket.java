package com.talnetix.base.audio.streaming;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Starts, changes the codec of, or stops a stream. Body: u8 action, i32 stream id, UTF codec name.
 */
public class StreamControlPacket extends StreamPacket {
	public static final int START = 1;
	public static final int FORMAT_CHANGE = 2;
	public static final int STOP = 3;

	private int streamAction;
	private int streamId;
	private String codecName;

	public StreamControlPacket(int streamAction, int streamId, String codecName) {
		if (streamAction < START || streamAction > STOP) {
			throw new IllegalArgumentException("Unknown stream action " + streamAction);
		}
		this.streamAction = streamAction;
		this.streamId = streamId;
		this.codecName = (codecName == null) ? "" : codecName;
	}

	public int getPacketType() {
		return CONTROL;
	}

	public int getStreamAction() {
		return streamAction;
	}

	public int getStreamId() {
		return streamId;
	}

	/**
	 * The codec name, for example "PCM" or "ULAW"; empty on a stop packet.
	 */
	public String getCodecName() {
		return codecName;
	}

	void writeBody(DataOutputStream out) throws IOException {
		out.writeByte(streamAction);
		out.writeInt(streamId);
		out.writeUTF(codecName);
	}

	static StreamControlPacket readBody(DataInputStream in) throws IOException {
		int action = in.readUnsignedByte();
		int id = in.readInt();
		String codec = in.readUTF();
		if (action < START || action > STOP) {
			throw new IOException("Unknown stream action " + action);
		}
		return new StreamControlPacket(action, id, codec);
	}
}
