package com.talnetix.base.recordings;

import com.talnetix.app.bom.Recording;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

/**
 * Header of a .TRC recording file: magic "TRC1", the header block length (where the audio
 * starts), the data length, then every Recording field the database holds. The audio follows
 * (16-bit PCM LE mono 8 kHz unless the codec field names another codec).
 */
public class FileHeader {

	private static final byte[] MAGIC = { 'T', 'R', 'C', '1' };
	private static final int FIXED = 12;
	private static final int MIN_BLOCK = 1024;
	private static final int ROUND = 512;

	public FileHeader() {
	}

	/**
	 * Writes the header at the start of the file and leaves the file pointer where the audio
	 * starts. Audio already behind a shorter old header is moved back.
	 */
	public void writeRecording(Recording rec, RandomAccessFile file) throws IOException {
		byte[] data = encode(rec);
		int old = getHeaderLength(file);
		int block = old;
		if (old < FIXED + data.length) {
			block = Math.max(MIN_BLOCK, (FIXED + data.length + ROUND - 1) / ROUND * ROUND);
			if (old > 0) {
				moveAudio(file, old, block);
			}
		}
		file.seek(0);
		file.write(MAGIC);
		file.writeInt(block);
		file.writeInt(data.length);
		file.write(data);
		file.write(new byte[block - FIXED - data.length]);
	}

	/** Reads the header and leaves the file pointer where the audio starts. */
	public Recording readRecording(RandomAccessFile file) throws IOException {
		int block = getHeaderLength(file);
		if (block == 0) {
			throw new IOException("Not a recording file");
		}
		file.seek(8);
		int len = file.readInt();
		if (len < 0 || FIXED + len > block) {
			throw new IOException("Corrupt recording header");
		}
		byte[] data = new byte[len];
		file.readFully(data);
		Recording rec = decode(data);
		file.seek(block);
		return rec;
	}

	/** Offset of the audio, or 0 when the file has no recording header. */
	public static int getHeaderLength(RandomAccessFile file) throws IOException {
		if (file.length() < FIXED) {
			return 0;
		}
		byte[] magic = new byte[MAGIC.length];
		file.seek(0);
		file.readFully(magic);
		int block = file.readInt();
		if (!Arrays.equals(magic, MAGIC) || block < FIXED || block > file.length()) {
			return 0;
		}
		return block;
	}

	private static void moveAudio(RandomAccessFile file, long from, long to) throws IOException {
		long end = file.length();
		byte[] buf = new byte[65536];
		for (long pos = end; pos > from;) {
			int n = (int) Math.min(buf.length, pos - from);
			pos -= n;
			file.seek(pos);
			file.readFully(buf, 0, n);
			file.seek(pos + to - from);
			file.write(buf, 0, n);
		}
	}

	private static byte[] encode(Recording rec) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeLong(rec.getDbKey());
		writeString(out, rec.getRecorderID());
		out.writeInt(rec.getChannelNumber());
		out.writeLong(rec.getStartDateTime().getTime());
		out.writeInt(rec.getCallLength());
		out.writeInt(rec.getCallDirection());
		writeString(out, rec.getFromExtension());
		writeString(out, rec.getToExtension());
		writeString(out, rec.getMapFromCli());
		writeString(out, rec.getMapToCli());
		writeString(out, rec.getNotes());
		writeString(out, rec.getAgentName());
		writeString(out, rec.getCodec());
		out.writeBoolean(rec.isTimedOut());
		out.writeBoolean(rec.isArchived());
		out.flush();
		return bytes.toByteArray();
	}

	private static Recording decode(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		long dbKey = in.readLong();
		String recorderId = readString(in);
		int channel = in.readInt();
		Recording rec = new Recording(recorderId, channel, new Date(in.readLong()));
		rec.setDbKey(dbKey);
		rec.setCallLength(in.readInt());
		rec.setCallDirection(in.readInt());
		rec.setFromExtension(readString(in));
		rec.setToExtension(readString(in));
		rec.setMapFromCli(readString(in));
		rec.setMapToCli(readString(in));
		rec.setNotes(readString(in));
		rec.setAgentName(readString(in));
		rec.setCodec(readString(in));
		rec.setTimedOut(in.readBoolean());
		rec.setArchived(in.readBoolean());
		return rec;
	}

	private static void writeString(DataOutputStream out, String s) throws IOException {
		if (s == null) {
			out.writeInt(-1);
			return;
		}
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.writeInt(b.length);
		out.write(b);
	}

	private static String readString(DataInputStream in) throws IOException {
		int len = in.readInt();
		if (len < 0) {
			return null;
		}
		byte[] b = new byte[len];
		in.readFully(b);
		return new String(b, StandardCharsets.UTF_8);
	}
}
