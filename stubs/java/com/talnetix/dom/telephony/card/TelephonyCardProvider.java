// Stand-in for the telephony cards (analog, ISDN) and the VoIP sniffer: each WAV file dropped into
// the folder named by system property tr.callsource becomes one call. File name:
// <channel>_<from>_<to>[_in|_out][_anything].wav (from/to may be empty). Audio is fed as 20 ms
// frames of 16-bit 8 kHz mono PCM in real time, DTMF keys in it are reported as digits, and the
// call ends at the end of the file, which is then renamed to <name>.done.
package com.talnetix.dom.telephony.card;

import com.talnetix.base.recordings.CallDirection;
import com.talnetix.dom.telephony.TelephonyListener;
import com.talnetix.dom.telephony.TelephonyProvider;
import com.talnetix.dom.telephony.TelephonyProviderException;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.log4j.Logger;

/**
 * Polls the call source folder every 200 ms on one daemon thread, and that thread also runs each
 * Call every 20 ms. Each scan sorts the files by name and skips any file whose channel cannot be
 * parsed, is not a channel of this provider, or is already busy. Otherwise it starts one Call for
 * that channel. A Call ends when it reads less than a full frame. The calls map, keyed by channel,
 * is shared by scan, end and shutdown, which are all synchronized on the provider. end removes the
 * entry first, so each call is ended once. While holding is set, scan starts no new call.
 */
public class TelephonyCardProvider extends TelephonyProvider
{
	public static final int ANALOG = 0;
	public static final int ISDN = 1;
	public static final int VOIP = 2;
	private static final String[] NAMES = { "Analog", "ISDN", "VoIP" };
	private static final AudioFormat PCM = new AudioFormat(8000, 16, 1, true, false);
	private static final int FRAME = 320;
	private static final int[] DTMF_HZ = { 697, 770, 852, 941, 1209, 1336, 1477, 1633 };
	private static final String DTMF_KEYS = "123A456B789C*0#D";

	private static Logger logger = Logger.getLogger("com.talnetix.dom.telephony.card");

	private int kind;
	private File folder;
	private ScheduledExecutorService executor;
	private Hashtable calls = new Hashtable();
	private Set reported = new HashSet();
	private volatile boolean holding = false;

	private class Call implements Runnable
	{
		int channel;
		File file;
		AudioInputStream in;
		ScheduledFuture future;
		char lastKey = 0;

		public void run()
		{
			byte[] frame = new byte[FRAME];
			int n = 0;
			try
			{
				for (int r = 0; n < FRAME && (r = in.read(frame, n, FRAME - n)) > 0;)
				{
					n += r;
				}
			}
			catch (IOException e)
			{
				logger.error("Cannot read " + file, e);
			}
			TelephonyListener l = getListener();
			if (n > 0 && l != null)
			{
				l.audioReceived(channel, n == FRAME ? frame : Arrays.copyOf(frame, n));
				char key = detectKey(frame, n);
				if (key != 0 && key != lastKey)
				{
					l.digitReceived(channel, key);
				}
				lastKey = key;
			}
			if (n < FRAME)
			{
				end(this);
			}
		}
	}

	public TelephonyCardProvider(int kind, int startChannel, int channelCount)
	{
		super(startChannel, channelCount);
		this.kind = kind;
	}

	public String getChannelDescription()
	{
		return NAMES[kind] + " (WAV folder stand-in)";
	}

	public void initialise() throws TelephonyProviderException
	{
		String dir = System.getProperty("tr.callsource");
		if (dir == null)
		{
			logger.info(NAMES[kind] + " stand-in: no tr.callsource folder, no calls will come");
			return;
		}
		folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs())
		{
			throw new TelephonyProviderException("Call source " + dir + " is not a folder");
		}
		executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory()
		{
			public Thread newThread(Runnable r)
			{
				Thread t = new Thread(r, "TelephonyCardProvider-" + NAMES[kind]);
				t.setDaemon(true);
				return t;
			}
		});
		executor.scheduleWithFixedDelay(new Runnable()
		{
			public void run()
			{
				scan();
			}
		}, 0, 200, TimeUnit.MILLISECONDS);
	}

	public synchronized void shutdown()
	{
		Object[] active = calls.values().toArray();
		for (int i = 0; i < active.length; i++)
		{
			end((Call) active[i]);
		}
		if (executor != null)
		{
			executor.shutdownNow();
		}
	}

	/** New calls wait until the clock has been set; calls in progress go on. */
	public void timeAboutToChange()
	{
		holding = true;
	}

	public void timeChanged()
	{
		holding = false;
	}

	private synchronized void scan()
	{
		TelephonyListener l = getListener();
		File[] files = folder.listFiles();
		if (l == null || holding || files == null)
		{
			return;
		}
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i].getName();
			if (!name.toLowerCase().endsWith(".wav"))
			{
				continue;
			}
			String[] p = (name.substring(0, name.length() - 4) + "_ _ _ ").split("_");
			int channel;
			try
			{
				channel = Integer.parseInt(p[0].trim());
			}
			catch (NumberFormatException e)
			{
				channel = -1;
			}
			if (!hasChannel(channel) || calls.containsKey(Integer.valueOf(channel)))
			{
				if (channel < 0 && reported.add(name))
				{
					logger.warn("Call source file without a channel: " + name);
				}
				continue;
			}
			Call call = new Call();
			call.channel = channel;
			call.file = files[i];
			try
			{
				call.in = AudioSystem.getAudioInputStream(PCM, AudioSystem.getAudioInputStream(files[i]));
			}
			catch (Exception e)
			{
				logger.error("Cannot read call source " + name, e);
				files[i].renameTo(new File(files[i].getPath() + ".bad"));
				continue;
			}
			int direction = p[3].equals("in") ? CallDirection.INCOMING.getType()
					: p[3].equals("out") ? CallDirection.OUTGOING.getType()
							: CallDirection.UNKNOWN.getType();
			calls.put(Integer.valueOf(channel), call);
			l.callStarted(channel, direction, null, null, "PCM");
			String from = p[1].trim().length() == 0 ? null : p[1];
			String to = p[2].trim().length() == 0 ? null : p[2];
			if (from != null || to != null)
			{
				l.callInfo(channel, from, to);
			}
			call.future = executor.scheduleAtFixedRate(call, 20, 20, TimeUnit.MILLISECONDS);
		}
	}

	private synchronized void end(Call call)
	{
		if (calls.remove(Integer.valueOf(call.channel)) == null)
		{
			return;
		}
		call.future.cancel(false);
		try
		{
			call.in.close();
		}
		catch (IOException e)
		{
			logger.warn("Cannot close " + call.file, e);
		}
		call.file.renameTo(new File(call.file.getPath() + ".done"));
		TelephonyListener l = getListener();
		if (l != null)
		{
			l.callEnded(call.channel);
		}
	}

	/** Goertzel over the frame: a key when one row and one column tone carry the energy. */
	private static char detectKey(byte[] frame, int n)
	{
		int samples = n / 2;
		double energy = 0;
		double[] x = new double[samples];
		for (int i = 0; i < samples; i++)
		{
			x[i] = (short) ((frame[2 * i] & 0xff) | (frame[2 * i + 1] << 8));
			energy += x[i] * x[i];
		}
		if (samples < 80 || energy / samples < 10000)
		{
			return 0;
		}
		double[] power = new double[DTMF_HZ.length];
		for (int k = 0; k < DTMF_HZ.length; k++)
		{
			double c = 2 * Math.cos(2 * Math.PI * DTMF_HZ[k] / 8000.0), q1 = 0, q2 = 0;
			for (int i = 0; i < samples; i++)
			{
				double q0 = c * q1 - q2 + x[i];
				q2 = q1;
				q1 = q0;
			}
			power[k] = (q1 * q1 + q2 * q2 - c * q1 * q2) / (energy * samples / 2);
		}
		int row = 0, col = 4;
		for (int k = 1; k < 4; k++)
		{
			row = power[k] > power[row] ? k : row;
			col = power[k + 4] > power[col] ? k + 4 : col;
		}
		return power[row] > 0.2 && power[col] > 0.2 ? DTMF_KEYS.charAt(row * 4 + col - 4) : 0;
	}
}
