/*
 * Each session owns a daemon thread running Session.run, which ticks every 20 ms and sends what
 * nextPacket returns. That is a START or FORMAT_CHANGE control packet before the first frame of
 * each codec, then media frames, then a STOP after the last file. The public methods find a
 * session by its key and change its state or position under the session's lock, which run also
 * holds while building a packet. endSession only marks the session closed; the session's own
 * thread sends any final STOP and closes the socket and files.
 */
package com.talnetix.dom.player;

import com.talnetix.app.bom.Recording;
import com.talnetix.base.audio.codec.SpeexDecoder;
import com.talnetix.base.audio.streaming.StreamControlPacket;
import com.talnetix.base.audio.streaming.StreamMediaPacket;
import com.talnetix.base.audio.streaming.StreamPacket;
import com.talnetix.base.exception.TooManySessionsException;
import com.talnetix.base.recordings.FileHeader;
import com.talnetix.base.settings.db.EmbeddedDB;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.UUID;

import org.apache.log4j.Logger;

/**
 * Playback sessions: each streams recording files, one after the other, as stream packets to
 * a client address in real time, one 20 ms frame per packet. Times are absolute: the start of a recording
 * plus the position in it, in ms.
 */
public class PlaybackClientManager
{
	private static Logger logger = Logger.getLogger("com.talnetix.dom.player");
	private static PlaybackClientManager sInstance = null;
	private static final int STREAM_ID = 0;
	private static final int STOPPED = 0;
	private static final int PLAYING = 1;
	private static final int PAUSED = 2;
	/** Frames the end of a stream waits: a client drops what it has not played at the end. */
	private static final int TAIL_FRAMES = 60;

	private Hashtable sessions = new Hashtable();

	/** One recording file of a session. */
	private static class Part
	{
		RandomAccessFile file;
		/**
		 * Start of the recording in ms since the epoch, from its header; offset is where audio
		 * begins after the header, length the audio bytes, frameBytes the bytes of one 20 ms
		 * frame.
		 */
		long start;
		long offset;
		long length;
		String codec;
		int frameBytes;

		long getDuration()
		{
			// Example: 32,000 bytes at 320 bytes a frame give 100 frames, 2,000 ms; a trailing
			// partial frame does not count.
			return length * 20 / frameBytes;
		}
	}

	private class Session implements Runnable
	{
		InetSocketAddress address;
		DatagramSocket socket;
		Part[] parts;
		/**
		 * Index into parts and byte position within that part; streamCodec is the codec of the
		 * stream the client has open, null when none.
		 */
		int part = 0;
		long pos = 0;
		int state = STOPPED;
		String streamCodec = null;
		boolean closed = false;
		int tail = 0;

		public void run()
		{
			long next = System.nanoTime();
			while (true)
			{
				StreamPacket packet;
				synchronized (this)
				{
					while (!closed && state != PLAYING)
					{
						try
						{
							wait();
						}
						catch (InterruptedException e)
						{
							closed = true;
						}
						// The deadline restarts after a wait, so a pause or stop is not made up
						// afterwards by a burst of packets.
						next = System.nanoTime();
					}
					if (closed)
					{
						break;
					}
					packet = nextPacket();
				}
				if (packet != null)
				{
					// Sent outside the lock so a slow send does not hold up the control methods.
					send(this, packet);
				}
				next += 20000000L;
				long sleep = next - System.nanoTime();
				// When behind schedule the loop goes on without sleeping, so late ticks catch up
				// to the 20 ms rhythm.
				if (sleep > 0)
				{
					try
					{
						Thread.sleep(sleep / 1000000, (int) (sleep % 1000000));
					}
					catch (InterruptedException e)
					{
						break;
					}
				}
			}
			close();
		}

		/** The next frame; at the end of the last file the stream stops and rewinds. */
		private StreamPacket nextPacket()
		{
			// Skips exhausted parts, empty ones included, but never past the last, so parts[part]
			// stays valid.
			while (pos >= parts[part].length && part < parts.length - 1)
			{
				part++;
				pos = 0;
			}
			Part p = parts[part];
			if (pos >= p.length)
			{
				// Waits only after a stream that was started; a run that sent nothing ends at
				// once.
				if (streamCodec != null && tail++ < TAIL_FRAMES)
				{
					return null;
				}
				tail = 0;
				state = STOPPED;
				part = 0;
				pos = 0;
				return endStream();
			}
			// The control packet takes this tick without moving pos, so the frame goes out on the
			// next one.
			if (!p.codec.equals(streamCodec))
			{
				int action = streamCodec == null ? StreamControlPacket.START : StreamControlPacket.FORMAT_CHANGE;
				streamCodec = p.codec;
				return new StreamControlPacket(action, STREAM_ID, p.codec);
			}
			// The last frame of a file may be shorter than frameBytes.
			byte[] frame = new byte[(int) Math.min(p.frameBytes, p.length - pos)];
			// Taken before pos advances, so it stamps the frame's own start.
			long time = getTime();
			try
			{
				p.file.seek(p.offset + pos);
				p.file.readFully(frame);
			}
			catch (IOException e)
			{
				logger.error("Cannot read recording for playback", e);
				frame = new byte[0];
				// Setting pos to the end makes the next tick move on to the next file.
				pos = p.length;
			}
			pos += frame.length;
			return new StreamMediaPacket(STREAM_ID, time, frame);
		}

		private StreamPacket endStream()
		{
			if (streamCodec == null)
			{
				return null;
			}
			streamCodec = null;
			return new StreamControlPacket(StreamControlPacket.STOP, STREAM_ID, null);
		}

		synchronized long getTime()
		{
			// Example: start S and pos 640 in a part of 320-byte frames give S + 40.
			return parts[part].start + pos * 20 / parts[part].frameBytes;
		}

		/** Moves to the time, or to the next recording when it falls between two. */
		synchronized void jump(long time)
		{
			// A time past every recording leaves the position at the end, so playing runs straight
			// into the end of the stream.
			part = parts.length - 1;
			pos = parts[part].length;
			tail = 0;
			for (int i = 0; i < parts.length; i++)
			{
				if (time < parts[i].start + parts[i].getDuration())
				{
					part = i;
					long ms = Math.max(0, time - parts[i].start);
					// Rounded down to a whole frame: 1,234 ms into a part of 320-byte frames gives
					// 61 frames, byte 19,520; a time in the gap before a part gives its byte 0.
					pos = ms / 20 * parts[i].frameBytes;
					break;
				}
			}
		}

		synchronized void setState(int newState)
		{
			state = newState;
			// Wakes run from its wait so the new state takes effect at once.
			notifyAll();
		}

		/** Asks the session's thread to end. */
		synchronized void end()
		{
			closed = true;
			notifyAll();
		}

		/** Run by the session's thread as it ends: stops the stream, releases files and socket. */
		private synchronized void close()
		{
			StreamPacket stop = endStream();
			if (stop != null)
			{
				send(this, stop);
			}
			socket.close();
			for (int i = 0; i < parts.length; i++)
			{
				try
				{
					parts[i].file.close();
				}
				catch (IOException e)
				{
					logger.warn("Cannot close recording", e);
				}
			}
		}
	}

	public static synchronized PlaybackClientManager getInstance()
	{
		if (sInstance == null)
		{
			sInstance = new PlaybackClientManager();
		}
		return sInstance;
	}

	private PlaybackClientManager()
	{
	}

	/** Opens a session over the recording files and returns its key; playing starts with play. */
	public synchronized String startSession(InetSocketAddress address, String[] fileNames)
			throws TooManySessionsException, IOException
	{
		int max = EmbeddedDB.getInstance().getRemoteManagerSettings().getMaxRemoteSessions();
		if (sessions.size() >= max)
		{
			throw new TooManySessionsException("Already " + sessions.size() + " playback sessions");
		}
		if (fileNames == null || fileNames.length == 0)
		{
			throw new IOException("No recording to play");
		}
		Session s = new Session();
		s.address = address;
		s.parts = new Part[fileNames.length];
		try
		{
			for (int i = 0; i < fileNames.length; i++)
			{
				s.parts[i] = open(fileNames[i]);
			}
		}
		catch (IOException e)
		{
			// Closes the files opened so far; the first null marks where opening failed.
			for (int i = 0; i < s.parts.length && s.parts[i] != null; i++)
			{
				s.parts[i].file.close();
			}
			throw e;
		}
		s.socket = new DatagramSocket();
		String key = UUID.randomUUID().toString();
		sessions.put(key, s);
		// The thread starts out waiting, since a session begins STOPPED.
		Thread t = new Thread(s, "Playback-" + address);
		t.setDaemon(true);
		t.start();
		logger.info("Playback session " + key + " to " + address);
		return key;
	}

	public void play(String key)
	{
		getSession(key).setState(PLAYING);
	}

	public void play(String key, long timeMillis)
	{
		Session s = getSession(key);
		s.jump(timeMillis);
		s.setState(PLAYING);
	}

	public void pause(String key)
	{
		getSession(key).setState(PAUSED);
	}

	/** Stops the stream and goes back to the start. */
	public void stop(String key)
	{
		Session s = getSession(key);
		// Holding the session's lock keeps run from building a packet between the reset and the
		// STOP.
		synchronized (s)
		{
			s.setState(STOPPED);
			s.part = 0;
			s.pos = 0;
			StreamPacket stop = s.endStream();
			if (stop != null)
			{
				send(s, stop);
			}
		}
	}

	public void jumpToAbsoluteTime(String key, long timeMillis)
	{
		getSession(key).jump(timeMillis);
	}

	public long getCurrentAbsoluteTime(String key)
	{
		return getSession(key).getTime();
	}

	public long getOverallDuration(String key)
	{
		// Sum of the recordings alone; gaps between them are not counted.
		Part[] parts = getSession(key).parts;
		long ms = 0;
		for (int i = 0; i < parts.length; i++)
		{
			ms += parts[i].getDuration();
		}
		return ms;
	}

	public synchronized void endSession(String key)
	{
		Session s = (Session) sessions.remove(key);
		if (s != null)
		{
			s.end();
		}
	}

	public synchronized void shutdown()
	{
		// Keys are copied first because endSession removes entries from the map.
		Object[] keys = sessions.keySet().toArray();
		for (int i = 0; i < keys.length; i++)
		{
			endSession((String) keys[i]);
		}
	}

	// Implementation

	private synchronized Session getSession(String key)
	{
		Session s = (Session) sessions.get(key);
		if (s == null)
		{
			// Also reached after endSession, since that removes the key.
			throw new IllegalArgumentException("No playback session " + key);
		}
		return s;
	}

	private static Part open(String fileName) throws IOException
	{
		Part p = new Part();
		p.file = new RandomAccessFile(fileName, "r");
		try
		{
			Recording rec = new FileHeader().readRecording(p.file);
			// A header without codec is taken as PCM; names are compared in upper case.
			p.codec = rec.getCodec() == null ? "PCM" : rec.getCodec().toUpperCase();
			p.frameBytes = p.codec.equals("PCM") ? 320 : p.codec.equals("ALAW") || p.codec.equals("ULAW") ? 160
					: p.codec.equals(SpeexDecoder.NAME) ? SpeexDecoder.FRAME_BYTES : 0;
			if (p.frameBytes == 0)
			{
				throw new IOException("Cannot play " + p.codec + " recording " + fileName);
			}
			p.start = rec.getStartDateTime().getTime();
			// The header has just been read, so the file pointer marks where the audio starts.
			p.offset = p.file.getFilePointer();
			p.length = p.file.length() - p.offset;
		}
		catch (IOException e)
		{
			p.file.close();
			throw e;
		}
		return p;
	}

	private static void send(Session s, StreamPacket packet)
	{
		try
		{
			byte[] b = packet.encode();
			s.socket.send(new DatagramPacket(b, b.length, s.address));
		}
		catch (IOException e)
		{
			// A lost packet is only logged; playback goes on.
			logger.warn("Cannot send playback packet to " + s.address + ": " + e.getMessage());
		}
	}
}
