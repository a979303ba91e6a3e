// Stand-in for the host's sound card (Java Sound mixer with an output line), for machines
// without one. While system property tr.soundout names a file, it offers one mixer whose
// SourceDataLines play 16-bit signed little-endian PCM in real time and append what they play,
// raw, to that file (a second line open at the same time writes to <file>.1, and so on).
package com.talnetix.stubs.sound;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

import org.apache.log4j.Logger;

public class FileMixerProvider extends MixerProvider {
	static final String PROPERTY = "tr.soundout";
	private static final FileMixer MIXER = new FileMixer();

	public Mixer.Info[] getMixerInfo() {
		if (System.getProperty(PROPERTY) == null) {
			return new Mixer.Info[0];
		}
		return new Mixer.Info[] { FileMixer.INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if ((info == null || info == FileMixer.INFO) && System.getProperty(PROPERTY) != null) {
			return MIXER;
		}
		throw new IllegalArgumentException("Mixer not offered: " + info);
	}

	static class FileMixer implements Mixer {
		static final Mixer.Info INFO = new Mixer.Info("File sound out", "stubs",
			"Writes played audio to the file named by " + PROPERTY, "1.0") {};
		private static final AudioFormat PCM16 = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
			AudioSystem.NOT_SPECIFIED, 16, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED,
			AudioSystem.NOT_SPECIFIED, false);
		private static final DataLine.Info LINE_INFO = new DataLine.Info(SourceDataLine.class,
			new AudioFormat[] { PCM16 }, AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED);
		private final ArrayList slots = new ArrayList(); // open FileLine or null; index = file suffix
		private boolean open;

		public Mixer.Info getMixerInfo() {
			return INFO;
		}

		public Line.Info[] getSourceLineInfo() {
			return new Line.Info[] { LINE_INFO };
		}

		public Line.Info[] getTargetLineInfo() {
			return new Line.Info[0];
		}

		public Line.Info[] getSourceLineInfo(Line.Info info) {
			return isLineSupported(info) ? getSourceLineInfo() : new Line.Info[0];
		}

		public Line.Info[] getTargetLineInfo(Line.Info info) {
			return new Line.Info[0];
		}

		public boolean isLineSupported(Line.Info info) {
			return info.matches(LINE_INFO);
		}

		public Line getLine(Line.Info info) throws LineUnavailableException {
			if (!isLineSupported(info)) {
				throw new IllegalArgumentException("Line not supported: " + info);
			}
			AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
			if (info instanceof DataLine.Info && ((DataLine.Info) info).getFormats().length > 0) {
				AudioFormat f = ((DataLine.Info) info).getFormats()[0];
				if (f.getSampleRate() != AudioSystem.NOT_SPECIFIED && f.getChannels() != AudioSystem.NOT_SPECIFIED) {
					format = f;
				}
			}
			return new FileLine(this, format);
		}

		public int getMaxLines(Line.Info info) {
			return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0;
		}

		public synchronized Line[] getSourceLines() {
			ArrayList lines = new ArrayList(slots);
			lines.removeIf(l -> l == null);
			return (Line[]) lines.toArray(new Line[lines.size()]);
		}

		public Line[] getTargetLines() {
			return new Line[0];
		}

		public void synchronize(Line[] lines, boolean maintainSync) {
			throw new IllegalArgumentException("Synchronization not supported");
		}

		public void unsynchronize(Line[] lines) {
			throw new IllegalArgumentException("Synchronization not supported");
		}

		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) {
			return false;
		}

		public Line.Info getLineInfo() {
			return new Line.Info(Mixer.class);
		}

		public synchronized void open() {
			open = true;
		}

		public void close() {
			Line[] lines = getSourceLines();
			for (int i = 0; i < lines.length; i++) {
				lines[i].close();
			}
			synchronized (this) {
				open = false;
			}
		}

		public synchronized boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("No controls");
		}

		// The mixer itself sends no events; its lines do.
		public void addLineListener(LineListener listener) {
		}

		public void removeLineListener(LineListener listener) {
		}

		synchronized String lineOpened(FileLine line) throws LineUnavailableException {
			String file = System.getProperty(PROPERTY);
			if (file == null) {
				throw new LineUnavailableException(PROPERTY + " is not set");
			}
			int slot = slots.indexOf(null);
			if (slot < 0) {
				slot = slots.size();
				slots.add(line);
			} else {
				slots.set(slot, line);
			}
			return slot == 0 ? file : file + "." + slot;
		}

		synchronized void lineClosed(FileLine line) {
			int slot = slots.indexOf(line);
			if (slot >= 0) {
				slots.set(slot, null);
			}
		}
	}

	static class FileLine implements SourceDataLine, Runnable {
		private static Logger logger = Logger.getLogger("com.talnetix.stubs.sound");
		private final FileMixer mixer;
		private final Vector listeners = new Vector();
		private AudioFormat format;
		private int frameSize;
		private long bytesPerSecond;
		private byte[] buffer = new byte[0];
		private int fill; // bytes waiting in buffer[0..fill)
		private long framesPlayed;
		private long lastPump; // System.nanoTime() up to which audio has been played
		private boolean open;
		private boolean running;
		private FileOutputStream out;

		FileLine(FileMixer mixer, AudioFormat format) {
			this.mixer = mixer;
			this.format = format;
		}

		public void open(AudioFormat fmt, int bufferSize) throws LineUnavailableException {
			if (!AudioFormat.Encoding.PCM_SIGNED.equals(fmt.getEncoding()) || fmt.getSampleSizeInBits() != 16
				|| fmt.isBigEndian() || fmt.getChannels() < 1 || fmt.getSampleRate() <= 0) {
				throw new IllegalArgumentException("Format not supported: " + fmt);
			}
			synchronized (this) {
				if (open) {
					throw new IllegalStateException("Line already open");
				}
				format = new AudioFormat(fmt.getSampleRate(), 16, fmt.getChannels(), true, false);
				frameSize = format.getFrameSize();
				bytesPerSecond = (long) format.getFrameRate() * frameSize;
				if (bufferSize <= 0) {
					bufferSize = (int) (bytesPerSecond / 2);
				}
				buffer = new byte[Math.max(frameSize, bufferSize - bufferSize % frameSize)];
				String file = mixer.lineOpened(this);
				try {
					out = new FileOutputStream(file, true);
				} catch (IOException e) {
					mixer.lineClosed(this);
					throw new LineUnavailableException("Can not open " + file + ": " + e.getMessage());
				}
				fill = 0;
				framesPlayed = 0;
				open = true;
				logger.debug("Sound out line open: " + format + " buffer " + buffer.length + " to " + file);
			}
			Thread player = new Thread(this, "File sound out line");
			player.setDaemon(true);
			player.start();
			fire(LineEvent.Type.OPEN);
		}

		public void open(AudioFormat fmt) throws LineUnavailableException {
			open(fmt, AudioSystem.NOT_SPECIFIED);
		}

		public void open() throws LineUnavailableException {
			open(format, AudioSystem.NOT_SPECIFIED);
		}

		/**
		 * Plays in real time: while the line runs, the buffered audio whose time has come goes
		 * to the file.
		 */
		public synchronized void run() {
			while (open) {
				pump();
				try {
					wait(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		private void pump() {
			long now = System.nanoTime();
			if (!open || !running || fill == 0) {
				lastPump = now;
				return;
			}
			long due = (now - lastPump) * bytesPerSecond / 1000000000L;
			int n = (int) Math.min(fill, due - due % frameSize);
			if (n == 0) {
				return;
			}
			try {
				out.write(buffer, 0, n);
			} catch (IOException e) {
				logger.error("Sound out write failed: " + e.getMessage());
			}
			lastPump = (n == fill) ? now : lastPump + n * 1000000000L / bytesPerSecond;
			System.arraycopy(buffer, n, buffer, 0, fill - n);
			fill -= n;
			framesPlayed += n / frameSize;
			notifyAll();
		}

		public synchronized int write(byte[] b, int off, int len) {
			if (!open) {
				return 0;
			}
			if (len % frameSize != 0) {
				throw new IllegalArgumentException("Not a whole number of frames: " + len);
			}
			int written = 0;
			while (open && written < len) {
				pump();
				int n = Math.min(len - written, buffer.length - fill);
				System.arraycopy(b, off + written, buffer, fill, n);
				fill += n;
				written += n;
				if (written == len || !running) {
					break;
				}
				try {
					wait(Math.max(1, (len - written) * 1000L / bytesPerSecond));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					break;
				}
			}
			return written;
		}

		/**
		 * Returns at once on a stopped line, even with audio buffered; Java Sound's drain on a
		 * stopped line with queued data blocks until the line runs and the queue empties.
		 */
		public synchronized void drain() {
			while (open && running && fill > 0) {
				pump();
				try {
					wait(Math.max(1, fill * 1000L / bytesPerSecond));
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}

		public synchronized void flush() {
			fill = 0;
			notifyAll();
		}

		public void start() {
			synchronized (this) {
				if (!open || running) {
					return;
				}
				running = true;
				lastPump = System.nanoTime();
			}
			fire(LineEvent.Type.START);
		}

		public void stop() {
			synchronized (this) {
				if (!running) {
					return;
				}
				pump();
				running = false;
				notifyAll();
			}
			fire(LineEvent.Type.STOP);
		}

		public synchronized boolean isRunning() {
			return running;
		}

		/**
		 * Reports the line as active whenever it has been started, even with an empty buffer,
		 * whereas a Java Sound line is active only while data actually moves.
		 */
		public synchronized boolean isActive() {
			return running;
		}

		public synchronized AudioFormat getFormat() {
			return format;
		}

		public synchronized int getBufferSize() {
			return buffer.length;
		}

		public synchronized int available() {
			pump();
			return open ? buffer.length - fill : 0;
		}

		public int getFramePosition() {
			return (int) getLongFramePosition();
		}

		public synchronized long getLongFramePosition() {
			pump();
			return framesPlayed;
		}

		public long getMicrosecondPosition() {
			return (long) (getLongFramePosition() * 1000000.0 / getFormat().getFrameRate());
		}

		public float getLevel() {
			return AudioSystem.NOT_SPECIFIED;
		}

		public Line.Info getLineInfo() {
			return new DataLine.Info(SourceDataLine.class, getFormat(), getBufferSize());
		}

		/**
		 * Audio still buffered when the line closes is not played.
		 */
		public void close() {
			synchronized (this) {
				if (!open) {
					return;
				}
				pump();
				running = false;
				open = false;
				fill = 0;
				try {
					out.close();
				} catch (IOException e) {
					logger.error("Sound out close failed: " + e.getMessage());
				}
				mixer.lineClosed(this);
				notifyAll();
			}
			fire(LineEvent.Type.CLOSE);
		}

		public synchronized boolean isOpen() {
			return open;
		}

		public Control[] getControls() {
			return new Control[0];
		}

		public boolean isControlSupported(Control.Type control) {
			return false;
		}

		public Control getControl(Control.Type control) {
			throw new IllegalArgumentException("No controls");
		}

		public void addLineListener(LineListener listener) {
			listeners.add(listener);
		}

		public void removeLineListener(LineListener listener) {
			listeners.remove(listener);
		}

		private void fire(LineEvent.Type type) {
			LineEvent event = new LineEvent(this, type, getLongFramePosition());
			Object[] l = listeners.toArray();
			for (int i = 0; i < l.length; i++) {
				((LineListener) l[i]).update(event);
			}
		}
	}
}
