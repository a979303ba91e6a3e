package com.talnetix.tech.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Finds the files under a folder whose names end with an extension (case ignored), writes their
 * paths to a list file, one a line, and returns how many were found.
 */
public class FileFinder {

	public FileFinder() {
	}

	public int findFiles(String dir, String ext, String listFile) throws IOException {
		File root = new File(dir);
		if (!root.isDirectory()) {
			throw new IOException("Not a folder: " + dir);
		}
		PrintWriter out = new PrintWriter(new FileWriter(listFile));
		try {
			int count = walk(root, ext.toLowerCase(), out);
			if (out.checkError()) {
				throw new IOException("Cannot write " + listFile);
			}
			return count;
		} finally {
			out.close();
		}
	}

	private int walk(File dir, String ext, PrintWriter out) {
		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isDirectory()) {
				count += walk(files[i], ext, out);
			} else if (files[i].getName().toLowerCase().endsWith(ext)) {
				out.println(files[i].getPath());
				count++;
			}
		}
		return count;
	}
}
