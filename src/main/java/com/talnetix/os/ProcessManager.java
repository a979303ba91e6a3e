package com.talnetix.os;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Runs an OS command and hands its stdout to a parser. It always returns the parser's own
 * ProcessObject type: status is the exit code (or -1 when the command cannot run or the parse
 * fails, or the parser's own non-zero status), errorMessage the stderr text (null when empty).
 * A command "./name" is looked up in the folder of system property scripts.dir when it is set,
 * and so is any other command when that folder holds a stand-in of its name.
 */
public class ProcessManager {
	private static Logger _log = Logger.getLogger("com.talnetix.os");

	// system properties handed to the scripts as environment variables
	private static final String[][] SCRIPT_ENV = {{"tr.data", "TR_DATA"}, {"tr.calls", "TR_CALLS"},
		{"dvd.mountpoint", "TR_DISC"}, {"usb.mountpoint", "TR_USB"}, {"archiver.image", "TR_IMAGE"}};

	public static ProcessObject executeProcess(String command, SimpleProcessParser p) {
		StringTokenizer st = new StringTokenizer(command);
		String[] cmdLine = new String[st.countTokens()];
		for (int i = 0; i < cmdLine.length; i++) {
			cmdLine[i] = st.nextToken();
		}
		return executeProcess(cmdLine, p);
	}

	public static ProcessObject executeProcess(String[] cmdLine, SimpleProcessParser p) {
		String[] cmd = cmdLine.clone();
		String scriptsDir = System.getProperty("scripts.dir");
		if (scriptsDir != null && cmd.length > 0) {
			File standIn = new File(scriptsDir, new File(cmd[0]).getName());
			if (cmd[0].startsWith("." + File.separator) || standIn.exists()) {
				cmd[0] = standIn.getPath();
			}
		}
		ProcessObject po;
		Process process = null;
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd);
			Map env = pb.environment();
			for (int i = 0; i < SCRIPT_ENV.length; i++) {
				String value = System.getProperty(SCRIPT_ENV[i][0]);
				if (value != null) {
					env.put(SCRIPT_ENV[i][1], value);
				}
			}
			process = pb.start();
			process.getOutputStream().close();
			StreamDrain stderr = new StreamDrain(process.getErrorStream());
			stderr.start();
			InputStream stdout = process.getInputStream();
			try {
				po = p.parseInputStream(stdout);
			} catch (RuntimeException e) {
				po = failed(p, "cannot parse the output of " + cmd[0] + ": " + e);
			}
			while (stdout.read() != -1) {
				// the parser stopped early: drain the rest so the command can end
			}
			int exit = process.waitFor();
			stderr.join();
			if (po.getStatus() == 0) {
				po.setStatus(exit);
			}
			String err = stderr.text().trim();
			if (po.getErrorMessage() == null && err.length() > 0) {
				po.setErrorMessage(err);
			}
		} catch (IOException e) {
			po = failed(p, e.getMessage());
		} catch (RuntimeException e) {
			po = failed(p, e.toString());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			po = failed(p, "interrupted: " + cmd[0]);
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		if (po.getStatus() != 0) {
			_log.debug(java.util.Arrays.asList(cmd) + " status " + po.getStatus() + ": " + po.getErrorMessage());
		}
		return po;
	}

	private static ProcessObject failed(SimpleProcessParser p, String message) {
		ProcessObject po = p.createProcessObject();
		po.setStatus(-1);
		po.setErrorMessage(message);
		return po;
	}

	/** Reads a stream to its end on its own thread. */
	private static class StreamDrain extends Thread {
		private final InputStream in;
		private final ByteArrayOutputStream data = new ByteArrayOutputStream();

		StreamDrain(InputStream in) {
			this.in = in;
			setDaemon(true);
		}

		public void run() {
			byte[] buf = new byte[1024];
			try {
				int n;
				while ((n = in.read(buf)) > 0) {
					data.write(buf, 0, n);
				}
			} catch (IOException e) {
				_log.debug("stderr read failed", e);
			}
		}

		String text() {
			return data.toString();
		}
	}
}
