package com.talnetix.tech.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * File helpers. The "temporary path" is the program's data folder: system property tr.data
 * (default /tmp/), always ending with '/'.
 */
public class FileMgr {

	public static final String DATA_PROPERTY = "tr.data";

	private FileMgr() {
	}

	public static String getTemporaryPath() {
		String path = System.getProperty(DATA_PROPERTY, "/tmp/");
		return path.endsWith("/") ? path : path + "/";
	}

	public static String getFullTempPath(String name) {
		return getTemporaryPath() + name;
	}

	/** A relative name is taken as relative to the data folder. */
	public static String makeFullPath(String name) {
		return new File(name).isAbsolute() ? name : getFullTempPath(name);
	}

	public static boolean fileExists(String fileName) {
		return new File(fileName).exists();
	}

	public static void createFile(String fileName) throws IOException {
		File f = new File(fileName);
		File dir = f.getAbsoluteFile().getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("Cannot create folder " + dir);
		}
		if (!f.createNewFile() && !f.isFile()) {
			throw new IOException("Cannot create file " + fileName);
		}
	}

	public static boolean deleteFile(String fileName) {
		return new File(fileName).delete();
	}

	public static void copyBinaryFile(String from, String to) throws IOException {
		File dest = new File(to);
		File dir = dest.getAbsoluteFile().getParentFile();
		if (dir != null) {
			dir.mkdirs();
		}
		Files.copy(new File(from).toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Returns the last maxLines lines of the file that match the pattern (all lines if it is
	 * null), oldest first.
	 */
	public static Vector readLastLines(String fileName, int maxLines, Pattern pattern) throws IOException {
		LinkedList lines = new LinkedList();
		BufferedReader in = new BufferedReader(new FileReader(fileName));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				if (pattern != null && !pattern.matcher(line).matches()) {
					continue;
				}
				lines.add(line);
				if (lines.size() > maxLines) {
					lines.removeFirst();
				}
			}
		} finally {
			in.close();
		}
		return new Vector(lines);
	}
}
